/*
 * Shows a reward result dialog for the RewardTask passed to newInstance. The title is the task
 * description or its formatted points, and the action button simply closes the dialog. When the
 * task has an interstitial and the user settings allow it, an AdLoader is created. showAd displays
 * at most one ad: either one already available or the first one returned after a load finishes.
 * Destroying the dialog raises the rewarded deep link, follows the task's own link if it has one,
 * and detaches from the loader and the ad.
 */
package net.caltano.eliminate.reward2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.ads.conf.AdLoader;
import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.hlzzx.R;
import net.caltano.ui.BaseFragment;
import net.caltano.util.PermissionHelper;
import net.caltano.util.ViewHelper;

public final class RewardAdDialog extends BaseFragment implements View.OnClickListener, AdLoader.AdListener {

    private TextView actionButton;
    private AdLoader adLoader;
    private IAdInfo adInfo;
    private RewardTask rewardTask;

    public static RewardAdDialog newInstance(RewardTask rewardTask) {
        RewardAdDialog instance = new RewardAdDialog();
        instance.rewardTask = rewardTask;
        return instance;
    }

    /**
     * Synchronized so two load callbacks cannot both pass the null check. The first non-null ad is
     * kept and later ones are ignored.
     */
    private synchronized void showAd(IAdInfo adInfo) {
        if (this.adInfo == null && adInfo != null) {
            this.adInfo = adInfo;
            this.adInfo.show(actionButton);
        }
    }

    @Override
    public final void onLoadFinished(String adCode, boolean success) {
        // Ignores adCode and success and simply asks the loader for an ad, passing false where
        // onViewCreated passes true.
        if (this.adInfo == null) showAd(adLoader.getAd(false));
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.at;
    }

    @Override
    public final boolean onBackPressed() {
        // Back is always consumed and treated like a tap on the action button.
        close();
        return true;
    }

    @Override
    public final void onClick(View v) {
        close();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        DeepLinkRouter.handleDeepLink(context, "gyhlzzx://action?target=top&action=rewarded");

        // With no task deep link, users whose points are below 0.7 are asked for the required
        // permissions instead.
        if (!TextUtils.isEmpty(rewardTask.getDeeplink())) {
            DeepLinkRouter.handleDeepLink(context, rewardTask.getDeeplink());
        } else {
            if (UserContext.obtainInstance(context).userInfo.getPoints() < 0.7f) {
                PermissionHelper.requestRequiredPermissions(getActivity());
            }
        }
        if (adLoader != null) adLoader.removeListener(this);
        if (adInfo != null) adInfo.onRemove();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View coffer = view.findViewById(R.id.ex);
        ViewAnimations.startLinearAnimation(coffer);

        if (!TextUtils.isEmpty(rewardTask.getDesc())) {
            ViewHelper.setTextIfNotEmpty(view, R.id.title, rewardTask.getDesc());
        } else {
            ViewHelper.setTextIfNotEmpty(view, R.id.title, NumberFormatUtil.formatMultiplier(rewardTask.getPoints()));
        }

        actionButton = view.findViewById(R.id.f0);
        String button = rewardTask.getButton();
        if (!TextUtils.isEmpty(button)) {
            actionButton.setText(button);
        }
        actionButton.setOnClickListener(this);

        if (rewardTask.hasInterstitialAd()) {
            UserContext userContext = UserContext.obtainInstance(context);
            // inter_enable defaults to true, and ad-free users never get an interstitial.
            if (userContext.getBoolean("inter_enable", true) && !userContext.isAdFree()) {
                adLoader = AdLoader.create(context, "inter", "result");
                adLoader.addListener(this);
                showAd(adLoader.getAd(true));
            }
        }

    }

}
