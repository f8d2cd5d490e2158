/*
 * Base for pages hosted by BaseActivity. It inflates the layout named by getLayoutResId and keeps
 * an adding flag that BaseActivity.showFragment checks. onAdd sets the flag when the page is
 * pushed, and close or onBackPressed clears it. Toast and dialog requests are forwarded to
 * BaseActivity's static helpers, two of them under the JsonProperty names dialog and toast.
 */
package net.caltano.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.ToastInfo;
import net.caltano.json.JsonProperty;
import net.caltano.stats.Logger;
import net.caltano.util.ScreenUtils;

/**
 * Fragment基类
 */
public abstract class BaseFragment
        extends Fragment {
    private static final String TAG = "BaseFragment";
    public boolean mAdding = false;
    private String mTitle;
    /**
     * Filled during construction by calling the abstract getLayoutResId. The subclass
     * implementation therefore runs before its own fields are initialised and must not depend on
     * them.
     */
    private final int mLayoutResId = getLayoutResId();

    /**
     * 关闭页面
     */
    public boolean close() {
        // Pops the back stack and hides the keyboard. Any error, for example from a detached
        // fragment, is ignored, and the result is always true.
        mAdding = false;
        try {
            getActivity().getSupportFragmentManager()
                    .popBackStack();
            ScreenUtils.hideKeyboard(getActivity()
                    .getCurrentFocus());
        } catch (Exception e) { // ignore
        }
        return true;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) super.getActivity();
    }

    /**
     * 获取页面标题
     */
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * 是否正在添加
     */
    public boolean isAdding() {
        return this.mAdding;
    }

    public void onAdd() {
        this.mAdding = true;
    }

    /**
     * Returning false lets BaseActivity continue its own back handling: dialog, then exit hint.
     */
    public boolean onBackPressed() {
        this.mAdding = false;
        return false;
    }

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View view;
        try {
            view = inflater.inflate(mLayoutResId,
                    container, false);
        } catch (Exception e) {
            // If inflation fails, this falls back to the framework view, closes the page and logs
            // the cause.
            view = super.onCreateView(inflater, container, bundle);
            close();
            Logger.error(e);
        }
        return view;
    }

    public void onDeeplink(Uri uri, String from) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing by transaction does not itself trigger pause or resume, so this calls
        // the fragment's own onPause and onResume directly.
        if (!hidden) {
            onResume();
        } else {
            onPause();
        }
    }

    public void openFragment(BaseFragment fragment) {
        ((BaseActivity) getActivity()).showFragment(fragment, 2);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @JsonProperty("dialog")
    public void showDialog(DialogInfo info) {
        BaseActivity.showDialog(info);
    }

    /**
     * Clears any current toast, then goes through showToastInfo, which does nothing while the
     * activity is finishing. No background is set, so the plain text style is used.
     */
    public void showShortToast(String msg) {
        BaseActivity.clearToast();
        ToastInfo info = new ToastInfo();
        info.setMessage(msg);
        info.setDuration(false);
        BaseActivity.showToastInfo(info);
    }

    @JsonProperty("toast")
    public void showToast(String msg) {
        BaseActivity.showToast(msg);
    }
}
