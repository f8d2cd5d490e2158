/*
 * Base for dialog-style fragments. A back press or a click on ag or ah closes the dialog, and
 * subclasses extend onClick and onViewCreated through super calls. When the layout has an a5
 * container and UserContext enables banners, a "dialog" BannerAd loads there. A CountdownButton
 * then hides ag for a few seconds. onDestroy releases the banner and cancels the countdown,
 * checking each for null because both exist only in the banner case.
 */
package net.caltano.eliminate.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.caltano.conf.ad.BannerAd;
import net.caltano.conf.user.UserContext;
import net.caltano.hlzzx.R;
import net.caltano.ui.BaseFragment;

public abstract class BaseDialog extends BaseFragment implements View.OnClickListener {

    private BannerAd adBanner;
    private CountdownButton countdown;

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ag:
            case R.id.ah:
                close();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.release();
        }
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View closeView = view.findViewById(R.id.ag);
        closeView.setOnClickListener(this);
        view.findViewById(R.id.ah).setOnClickListener(this);
        ViewGroup bannerView = view.findViewById(R.id.a5);
        // bannerView is null when the layout has no a5 view, which skips the banner and countdown.
        if (bannerView != null && UserContext.obtainInstance(context).isBannerEnabled()) {
            adBanner = new BannerAd(bannerView, "dialog");
            adBanner.load();
            // ag stays hidden and disabled until the countdown ends. ah keeps its listener and can
            // still close the dialog meanwhile.
            countdown = new CountdownButton((ImageView) closeView);
        } else {
            view.findViewById(R.id.ag).setOnClickListener(this);
        }
    }
}
