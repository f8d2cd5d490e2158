package net.caltano.conf.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.image.ImageLoader;
import com.dorvalio.sdk.IAdInfo;

import net.caltano.ads.conf.AdLoader;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class FeedAd implements AdLoader.AdListener {

    protected ViewGroup container;
    protected String slot;
    protected AdLoader adHelper;
    protected boolean shown;

    public FeedAd(ViewGroup container, String slot) {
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
                FeedHolder holder = new FeedHolder(container);
                if (ad != null) {
                    holder.ad = ad;
                    holder.titleView.setText(ad.getTitle());
                    holder.descView.setText(ad.getDesc());
                    if (!TextUtils.isEmpty(ad.getSource())) {
                        holder.source.setText(ad.getSource()+"广告");
                    } else {
                        holder.source.setText("广告");
                    }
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

    public final void load() {
        container.removeAllViews();
        shown = false;
        if (adHelper == null) {
            adHelper = AdLoader.create(container.getContext(), "feed", slot);
            adHelper.addListener(this);
        }
        if (adHelper != null) {
            showAd(adHelper.getAd(true));
        }
    }
}
