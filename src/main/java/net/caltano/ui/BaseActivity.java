/*
 * Hosts every page as a BaseFragment stacked in one container and exposes static helpers that send
 * toasts, dialogs, deeplinks and fragment pushes to the latest instance. Links arrive through the
 * launch intent, through onNewIntent or through the static helpers. handleDeeplink then either
 * hands them to the top fragment or acts on the activity itself. A back press goes first to the
 * top fragment, then closes an open dialog, then asks for a second press before the default back
 * handling runs. Touch events are counted, loaded from prefs in onResume and written back in
 * onPause and onDestroy.
 */
package net.caltano.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.caltano.base.MainApplication;
import net.caltano.base.R;
import net.caltano.check.touch.TouchRecorder;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.ProgressDialog;
import net.caltano.conf.alert.ToastInfo;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserConfig;
import net.caltano.stats.Logger;
import net.caltano.util.PermissionHelper;
import net.caltano.util.TimeUtils;
import net.caltano.util.ViewHelper;

/**
 * 主Activity
 */
public abstract class
        BaseActivity<T extends UserConfig>
        extends AppCompatActivity {
    /**
     * Holds the most recently created activity. It is set in onCreate and cleared in its own
     * onDestroy and finishInstance, and every static helper below does nothing while it is null.
     */
    protected static BaseActivity instance;
    /**
     * Settings store typed by the subclass. It must be set by the time onResume runs, since
     * onResume reads from it and onPause and onDestroy write to it.
     */
    public T prefs;
    /**
     * Last dialog opened by showDialogInfo. Opening another one replaces this reference, and
     * onBackPressed dismisses it while it is showing.
     */
    private Dialog dialog;
    /**
     * Time of the back press that showed the exit hint. It is zero until the first such press.
     */
    private long lastBackTime;
    private Toast toast;
    /**
     * downCount counts ACTION_DOWN events, while moveCount counts every other action, including up
     * and cancel.
     */
    private int downCount;
    private int moveCount;

    /**
     * 跳转到指定Deeplink
     */
    public static boolean dispatchDeeplink(Uri uri, String from) {
        // Returns true whether or not an instance exists and whether or not handleDeeplink
        // accepted the link.
        if (instance != null) {
            instance.handleDeeplink(uri, from);
        }
        return true;
    }

    /**
     * Cancels and forgets the current toast so that a new one replaces it rather than queueing
     * behind it.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 清理Toast
     */
    public static void clearToast() {
        if (instance != null) {
            instance.cancelToast();
        }
    }

    /**
     * 获取当前Activity实例
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 打开Fragment
     */
    public static void pushFragment(BaseFragment fragment) {
        if (instance != null) {
            // Code 2 selects the horizontal enter and pop-exit animations in showFragment.
            instance.showFragment(fragment,
                    2);
        }
    }

    /**
     * 显示屏幕提示
     */
    public static void showAnimatedToast(int resId) {
        // Shows only an image. It is padded down by an offset of 80 passed through
        // ViewHelper.dpToPx, then slid up by that same offset over 750 ms and made invisible at
        // the end, so it does not stay at its final position.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        instance.cancelToast();
        int offset = ViewHelper.dpToPx(instance, 80);
        Toast toast = Toast.makeText(instance, "", Toast.LENGTH_SHORT);
        final ImageView imageView = new ImageView(
                instance.getApplicationContext());
        imageView.setImageResource(resId);
        imageView.setPadding(0, offset, 0, 0);
        // The cast relies on the toast's default view being a LinearLayout. Its default children
        // are removed, so only the image shows on a transparent background.
        LinearLayout view = (LinearLayout) toast.getView();
        view.removeAllViews();
        view.addView(imageView, 0);
        view.setBackgroundColor(0);
        TranslateAnimation animation = new TranslateAnimation(
                0, 0, 0, -offset);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(750);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // 动画结束后隐藏图标
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A hardware layer lets the translation be drawn from a cached layer instead of redrawing
        // the image each frame.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageView.clearAnimation();
        imageView.startAnimation(animation);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Stored so that the next toast call cancels this one.
        instance.toast = toast;
    }

    /**
     * 显示对话框
     */
    public static void showDialog(DialogInfo info) {
        if (instance != null) {
            instance.showDialogInfo(info);
        }
    }

    /**
     * 打开Fragment，渐变动画
     */
    public static void showFragmentAlpha(BaseFragment fragment) {
        if (instance != null) {
            // Code 5 selects the alpha fade enter and pop-exit animations.
            instance.showFragment(fragment, 5);
        }
    }

    /**
     * 打开Fragment(无动画）
     */
    public static void showFragmentNoAnim(BaseFragment fragment) {
        if (instance != null) {
            // Code 4 sets no_anim for all four transitions.
            instance.showFragment(fragment, 4);
        }
    }

    /**
     * 显示屏幕提示
     */
    public static void showToast(String text) {
        if (instance != null) {
            // A null icon takes the plain text style with the bg_toast background.
            instance.showToastMessage(text, null,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示屏幕提示
     */
    public static void showToastInfo(ToastInfo info) {
        // Unlike showToast, this does nothing while the activity is finishing.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        instance.showToastMessage(info.message, info.background,
                info.duration);
    }

    public static void openUri(String uri, String from) {
        if (instance != null) {
            instance.handleDeeplink(Uri.parse(uri), from);
        }
    }

    /**
     * 强制关闭
     */
    public static void finishInstance() {
        // Clearing the static field makes every later static helper a no-op until a new activity
        // is created.
        BaseActivity instance = BaseActivity.instance;
        if (instance != null) {
            instance.finish();
            BaseActivity.instance = null;
        }
    }

    /**
     * Only intents that carry a data URI are routed, and they go through DeepLinkRouter with
     * "intent" as the source.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        DeepLinkRouter.handleUri(this, data, "intent");
    }

    private BaseFragment getTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns whatever occupies the fragment container, or null when it is empty. Any other
        // fragment type there fails the cast.
        return (BaseFragment) fragmentManager.findFragmentById(R.id.fragment);
    }

    /**
     * Swaps the container content, tagged by simple class name, without adding a back stack entry,
     * so back does not restore the previous page.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment, fragment
                .getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Adds the fragment on top of the container and records a back stack entry named after its
     * class, so a back press pops it. Pushing a fragment of the same class as the current top is
     * ignored, so a repeated tap cannot stack two copies. Anim codes: 1 vertical, 2 horizontal, 4
     * none, 5 fade; any other code animates only the pop exit.
     */
    public final synchronized void showFragment(BaseFragment fragment, int anim) {
        if (fragment == null || isFinishing() || fragment.isAdding() || fragment.isAdded()) {
            new StringBuilder("Fragment already added: ")
                    .append(fragment.getClass());
            return;
        }
        String fragmentName = fragment.getClass().getSimpleName();
        FragmentManager manager = getSupportFragmentManager();
        Fragment topFragment = manager.findFragmentById(R.id.fragment);
        if (topFragment != null) {
            Class<? extends Fragment> cls = fragment.getClass();
            if (cls.equals(topFragment.getClass())) {
                return;
            }
        }
        // mAdding is set before the commit runs, so a second call made before the transaction
        // executes is rejected by the isAdding check.
        fragment.onAdd();
        FragmentTransaction transaction = manager.beginTransaction();
        // Arguments are enter, exit, popEnter and popExit. The exit and popEnter slots are always
        // no_anim, so the page beneath stays still.
        if (anim == 1) {
            transaction.setCustomAnimations(R.anim.fragment_vertical_enter,
                    R.anim.no_anim, R.anim.no_anim,
                    R.anim.fragment_vertical_pop_exit);
        } else if (anim == 2) {
            transaction.setCustomAnimations(R.anim.fragment_enter,
                    R.anim.no_anim, R.anim.no_anim, R.anim.fragment_pop_exit);
        } else if (anim == 4) {
            transaction.setCustomAnimations(R.anim.no_anim,
                    R.anim.no_anim, R.anim.no_anim, R.anim.no_anim);
        } else if (anim == 5) {
            transaction.setCustomAnimations(R.anim.alpha_enter,
                    R.anim.no_anim, R.anim.no_anim, R.anim.alpha_exit);
        } else {
            transaction.setCustomAnimations(R.anim.no_anim, R.anim.no_anim,
                    R.anim.no_anim, R.anim.fragment_pop_exit);
        }
        transaction.add(R.id.fragment, fragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        // Allows the push after the state has been saved, accepting that the transaction may be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Accepts only links with one fixed scheme and a non-empty target query parameter, and returns
     * true only when the target is handled. For example, target=back calls onBackPressed and
     * returns true, while target=foo returns false.
     */
    protected boolean handleDeeplink(Uri uri, String from) {
        String target = uri.getQueryParameter("target");
        if (!"gyhlzzx".equals(uri.getScheme())) {
            return false;
        }
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        switch (target) {
            case "top":
                BaseFragment fragment = getTopFragment();
                if (fragment != null) {
                    fragment.onDeeplink(uri, from);
                }
                break;
            case "request_permission":
                PermissionHelper.requestRequiredPermissions(this);
                break;
            case "request_storage_permission":
                PermissionHelper.requestStoragePermission(this);
                break;
            // Both exit and finish end the whole process through exitApp.
            case "exit":
            case "finish":
                this.exitApp();
                break;
            case "back":
                this.onBackPressed();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Opens a ProgressDialog built from info and keeps it so that back can dismiss it. Non-empty
     * messages are logged as a dialog event.
     */
    public final void showDialogInfo(DialogInfo info) {
        dialog = new ProgressDialog(this, info);
        dialog.show();
        if (!TextUtils.isEmpty(info.message)) {
            Logger.event("dialog", info.message);
        }
    }

    /**
     * An icon name starting with i_ is looked up as a mipmap. If it is found, the text is 12sp
     * over that image on a transparent toast. If it is not found, no size or background is set.
     * Any other icon, including null or empty, gives 16sp text with padding on bg_toast.
     */
    private void showToastMessage(String message, String icon, int duration) {
        cancelToast();
        Toast toast = Toast.makeText(this, message, duration);
        TextView textView = new TextView(
                getApplicationContext());
        LinearLayout view = (LinearLayout) toast.getView();
        if (!TextUtils.isEmpty(icon) && icon.startsWith("i_")) {
            int resId = getResources().getIdentifier(icon, "mipmap",
                    getPackageName());
            if (resId != 0) {
                textView.setTextSize(12);
                textView.setBackgroundResource(resId);
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            textView.setTextSize(16);
            textView.setPadding(40, 8, 40, 8);
            view.setBackgroundResource(R.drawable.bg_toast);
        }
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        view.removeAllViews();
        view.addView(textView, 0);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        this.toast = toast;
    }

    /**
     * 退出应用
     */
    public final void exitApp() {
        // finish is followed at once by System.exit(0), which ends the process before the normal
        // destroy callbacks can run.
        this.finish();
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is passed to TouchRecorder before counting, and normal dispatch always
        // continues afterwards.
        TouchRecorder.getInstance(this).onTouch(null, event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downCount++;
        } else {
            moveCount++;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        try {
            // Order matters: the top fragment may consume the press, then an open dialog is
            // closed, and only then is the exit hint considered.
            if (getTopFragment().onBackPressed()) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                return;
            }
            // When TimeUtils.isExpired reports the 2200 ms window since lastBackTime as passed,
            // this press only records the time and shows the "press again to exit" hint. A press
            // inside the window falls through to super.
            if (TimeUtils.isExpired(lastBackTime, 2200L)) {
                lastBackTime = System.currentTimeMillis();
                showToast("再按一次退出");
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            // Any exception is logged, and that back press then has no effect.
            Logger.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so the static helpers reach this activity during
        // setup.
        instance = this;
        setContentView(R.layout.activity_main);
        ViewHelper.setTransparentStatusBar(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The launch link is routed once the subclass has set itself up in onCreate.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveEventCounts();
        // An older activity destroyed after a newer one was created leaves the newer one in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveEventCounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores both counters from prefs, defaulting to 0 on first run.
        downCount = prefs.getInt("event_down", 0);
        moveCount = prefs.getInt("event_move", 0);
    }

    /**
     * 启动Activity
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            // Lets the application rewrite the intent first. Any failure there is swallowed and
            // the launch still proceeds with the intent as it stands.
            MainApplication.getInstance()
                    .redirectIntent(intent);
        } catch (Exception e) {
            e.getMessage();
        }
        super.startActivity(intent);
    }

    /**
     * Writes both counters under the same keys that onResume reads.
     */
    private void saveEventCounts() {
        T prefs = this.prefs;
        prefs.put("event_down", downCount);
        prefs.put("event_move", moveCount);
    }
}
