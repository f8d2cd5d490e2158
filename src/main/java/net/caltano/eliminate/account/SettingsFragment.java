/*
 * Shows the settings dialog. The single tab gets the user's avatar, name and code plus music and
 * sound toggles. The side panel gets the policy, cancellation and contact links and a version
 * label. Each toggle flips a flag on the SoundManager from getInstance, saves it under
 * "enabled_bgm" or "enabled_sound" in UserContext and repaints its label. Taps on the version
 * label are counted: the first runs an immediate update check and every sixth shows a debug dialog
 * with channel and uid. Views are bound in onViewCreated, so onClick depends on it having run.
 */
package net.caltano.eliminate.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.game.SoundManager;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.update.UpdateManager;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.stats.AppInfo;
import net.caltano.util.PermissionHelper;
import net.caltano.util.ViewHelper;

/**
 * A single-title TabDialog, so its second tab is disabled. The settings rows go into tabContent and
 * the links and version label go into panel.
 */
public final class SettingsFragment extends TabDialog {

    /**
     * Its flags and player are read and written directly here rather than through methods.
     */
    private SoundManager audioSettings;
    private UserContext userContext;

    private TextView bgmToggle;
    private TextView soundToggle;

    public SettingsFragment() {
        super("设置");
    }

    /**
     * Sets both the text and the background from the flag. It is called at setup and after every
     * flip, so the label always matches the stored state.
     */
    private static void setToggleState(TextView v, boolean enabled) {
        if (enabled) {
            v.setText("开");
            v.setBackgroundResource(R.mipmap.a9);
        } else {
            v.setText("关");
            v.setBackgroundResource(R.mipmap.a8);
        }
    }

    @Override
    public final void onClick(View v) {
        // super.onClick first handles the close and tab-title ids. The ids below are then handled
        // by this class.
        super.onClick(v);
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.gn:
                DeepLinkRouter.openLink(context, "privacy");
                break;
            case R.id.gm:
                DeepLinkRouter.openLink(context, "user_agreement");
                break;
            case R.id.hh:
                // 申请注销
                DeepLinkRouter.openLink(context, "cancellation");
                break;
            case R.id.hi:
                DeepLinkRouter.openLink(context, "contact");
                break;
            case R.id.hf:
                {
                    // toggle and persist background music, applying it to the player when active
                    SoundManager sound = audioSettings;
                    sound.bgmEnabled = !sound.bgmEnabled;
                    UserContext.obtainInstance(sound.context).put("enabled_bgm", sound.bgmEnabled);
                    if (sound.active) {
                        if (sound.bgmEnabled) {
                            sound.bgmPlayer.start();
                        } else {
                            sound.bgmPlayer.pause();
                        }
                    }
                    setToggleState(bgmToggle, audioSettings.bgmEnabled);
                    break;
                }
            case R.id.hg:
                {
                    SoundManager sound = audioSettings;
                    // Only the flag and its saved value change here, and no player is touched.
                    sound.soundEnabled = !sound.soundEnabled;
                    UserContext.obtainInstance(sound.context).put("enabled_sound", sound.soundEnabled);
                    setToggleState(soundToggle, audioSettings.soundEnabled);
                    break;
                }
            case R.id.hj:
                // The count is read into a local and written back at the end of this case.
                int clickCount = this.clickCount;
                if (clickCount == 0) {
                    new UpdateManager(context).checkUpdateNow();
                }
                ++clickCount;
                // Example: taps 1 to 6 raise the count from 1 to 6. The update check runs only on
                // tap 1, when the count was still 0, and the dialog appears on taps 6, 12 and so
                // on.
                if (clickCount % 6 == 0) {
                    DialogInfo info = new DialogInfo("调试信息", null, "关闭");
                    StringBuilder msg = new StringBuilder();
                    msg.append("Channel:").append(AppInfo.getChannel()).append('\n');
                    msg.append("Uid:").append(AppInfo.getUid());
                    info.setMessage(msg.toString());
                    showDialog(info);
                }
                this.clickCount = clickCount;
                break;
        }
    }


    /**
     * Held per fragment instance, so a newly created settings screen starts counting from zero
     * again.
     */
    private int clickCount = 0;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        userContext = UserContext.obtainInstance(context);
        audioSettings = SoundManager.getInstance(context);
        // With a non-null root, View.inflate attaches the layout and returns the root itself.
        // settingsView is therefore tabContent, and lookups search all of it.
        View settingsView = View.inflate(context, R.layout.bo, tabContent);
        UserInfo userInfo = userContext.userInfo;
        // These lookups run on tabContent and so search all of its children.
        ImageView avatarView = settingsView.findViewById(R.id.gc);
        bgmToggle = settingsView.findViewById(R.id.hf);
        soundToggle = settingsView.findViewById(R.id.hg);
        setToggleState(bgmToggle, audioSettings.bgmEnabled);
        setToggleState(soundToggle, audioSettings.soundEnabled);
        ViewHelper.loadImage(avatarView, userInfo.getProfilePic(), 0);
        ViewHelper.setTextIfNotEmpty(settingsView, R.id.gd, userInfo.getUsername());
        ViewHelper.setTextIfNotEmpty(settingsView, R.id.g8, userInfo.getCode());
        bgmToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);
        settingsView.findViewById(R.id.hh).setOnClickListener(this);

        // The same rule applies here: privacyView is panel itself, with the second layout attached
        // to it.
        View privacyView = View.inflate(context, R.layout.bp, panel);
        privacyView.findViewById(R.id.gn).setOnClickListener(this);
        privacyView.findViewById(R.id.gm).setOnClickListener(this);

        privacyView.findViewById(R.id.hi).setOnClickListener(this);

        TextView versionLabel = privacyView.findViewById(R.id.hj);
        versionLabel.setText("v" + AppInfo.getVersionName());
        versionLabel.setOnClickListener(this);

        // The required permissions are requested again when the phone-state permission is missing.
        if (!PermissionHelper.hasPhoneStatePermission(context)) {
            PermissionHelper.requestRequiredPermissions(getActivity());
        }
    }

}
