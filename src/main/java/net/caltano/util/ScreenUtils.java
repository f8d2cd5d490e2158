/*
 * Gives display metrics and hides the soft keyboard for a view.
 */
package net.caltano.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class ScreenUtils {

    public static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics dm;
        // From API 17, the default display's real metrics are used, which include areas taken by
        // system decorations such as the navigation bar. Older versions fall back to the
        // resources' metrics, which may leave those areas out.
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager wManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            dm = new DisplayMetrics();
            wManager.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    public static void hideKeyboard(View v) {
        // Skipped for a view not attached to a window.
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // isActive guards the hide call, so nothing is sent when no view is active in the
            // input method.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
