package net.caltano.conf.ad;

import android.view.View;
import android.view.ViewGroup;

import com.image.ImageLoader;
import com.dorvalio.sdk.IAdInfo;

import net.caltano.ads.conf.AdLoader;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class BannerAd implements AdLoader.AdListener {

    protected ViewGroup container;
    protected String slot;
    protected AdLoader adHelper;
    protected boolean shown;

    public BannerAd(ViewGroup container, String slot) {
        this.container = container;
        this.slot = slot;
    }

    private void showAd(IAdInfo ad) {
        if (ad != null) {
            shown = true;
            container.setVisibility(View.VISIBLE);
            if (ad.getAdLayout() != null) {
                container.addView(ad.getAdLayout());
                ad.show(container);
            } else {
                BannerHolder holder = new BannerHolder(container);
                if (ad != null) {
                    holder.ad = ad;
                    holder.titleView.setText(ad.getTitle());
                    holder.descView.setText(ad.getDesc());
                    ViewHelper.loadImage(holder.logo,
                            "ic_logo_ad_" + ad.getSdkBrand(),
                            R.mipmap.ah);
                    new ImageLoader(holder.image).load(ad.getImgUrl(), ViewHelper.getViewWidth(holder.image), 0);
                    holder.ad.show(holder.root);
                }
            }
        }
    }

    public final void release() {
        if (adHelper != null) {
            adHelper.removeListener(this);
        }
    }

    @Override
    public final void onLoadFinished(String path, boolean allLoaded) {
        if (!shown) {
            showAd(adHelper.getAd(false));
        }
    }

    // Creates the loader and shows the first ad one second later.
    public final void load() {
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                adHelper = AdLoader.create(container.getContext(), "banner", slot);
                if (adHelper != null) {
                    adHelper.addListener(BannerAd.this);
                    showAd(adHelper.getAd(true));
                }
            }
        }, 1000);
    }
}
