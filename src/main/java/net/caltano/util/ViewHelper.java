/*
 * Provides small view helpers for layout sizes, dp conversion, resource lookup by name, status-bar
 * setup, margins, and text and image loading. setHtmlText renders limited HTML into a TextView. It
 * swaps each parsed URL span for the nested LinkSpan, so a tapped link goes to
 * DeepLinkRouter.openLink and is drawn in a fixed color without underline.
 */
package net.caltano.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loader.AsyncImageLoader;

import net.caltano.conf.link.DeepLinkRouter;

public final class ViewHelper {

    /**
     * Cached on the first dpToPx call and kept for the life of the process, so later calls ignore
     * their context's density.
     */
    private static float density;

    /**
     * Returns the width declared in the layout params, not the measured size, so it can be a
     * negative constant such as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
     */
    public static int getViewWidth(@Nullable View v) {
        if (v != null) {
            return v.getLayoutParams().width;
        }
        return 0;
    }

    public static int getViewHeight(@Nullable View v) {
        if (v != null) {
            return v.getLayoutParams().height;
        }
        return 0;
    }

    public static int dpToPx(Context context, float dpValue) {
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // The cast truncates toward zero: 1.3dp at density 1.5 is 1.95 and gives 1 px.
        return (int) (dpValue * density);
    }

    public static int getMipmapId(Context context, String name) {
        Resources res = context.getResources();
        // Returns 0 when no mipmap of that name exists in this package; loadImage relies on that
        // to fall back.
        return res.getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static View inflateLayout(ViewGroup group, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        // With attachToRoot false, the group supplies layout params for the root view without
        // adding it, so the caller adds the view itself.
        return inflater.inflate(layoutId, group, false);
    }

    /**
     * 设置透明状态栏
     *
     * @param aty activity
     */
    public static void setTransparentStatusBar(Activity aty) {
        Window win = aty.getWindow();
        // From API 21, the translucent flag is cleared and content is laid out behind the status
        // bar, whose background the window now draws as transparent. API 19 and 20 only set the
        // translucent flag, and older versions leave the bar unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.clearFlags(flag);

            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            win.getDecorView().setSystemUiVisibility(option);
            flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            win.addFlags(flag);
            win.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= 19) {
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.addFlags(flag);
        }
        // Applied on every version: the soft keyboard stays hidden when the window gets focus.
        int flag = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        win.setSoftInputMode(flag);
    }

    public static void setLeftMargin(View view, int leftMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only LinearLayout and FrameLayout params get the margin; other params are reapplied
        // unchanged.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).leftMargin = leftMargin;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).leftMargin = leftMargin;
        }
        // Setting the params back makes the view request a new layout so the margin change shows.
        view.setLayoutParams(params);
    }

    public static void setTextIfNotEmpty(View parent, @IdRes int resId, String text) {
        // Null or empty text leaves the view's current text as it was.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        View v = parent.findViewById(resId);
        ((TextView) v).setText(text);
    }

    public static void loadImage(ImageView imgView, String resName, @DrawableRes int defDrawId) {
        if (imgView == null || resName == null) {
            return;
        }
        // Any string starting with http, https included, is loaded from the network at the
        // declared width; anything else is treated as a mipmap name.
        if (resName.startsWith("http")) {
            AsyncImageLoader imageLoader = new AsyncImageLoader(imgView);
            imageLoader.load(resName, getViewWidth(imgView), defDrawId);
        } else {
            Context context = imgView.getContext();
            @DrawableRes int resId = getMipmapId(context, resName);
            // Falls back to the default drawable; if that is also 0, the image is left unchanged.
            if (resId == 0) {
                resId = defDrawId;
            }
            if (resId != 0) {
                imgView.setImageResource(resId);
            }
        }
    }

    public static void setHtmlText(TextView textView, String liteHtml) {
        // Text without '<' is set as plain text, and null passes straight through to setText.
        if (liteHtml == null || !liteHtml.contains("<")) {
            textView.setText(liteHtml);
            return;
        }
        // HTML with no anchor needs no link handling, so the parsed spans are set as they are.
        if (!liteHtml.contains("<a ")) {
            Spanned spanned = Html.fromHtml(liteHtml);
            textView.setText(spanned);
            return;
        }

        Spanned spanned = Html.fromHtml(liteHtml);
        textView.setText(spanned);
        // LinkMovementMethod makes ClickableSpans respond to taps, and it stays in effect after
        // the text is replaced below.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Replace each URLSpan with a LinkSpan so clicks go through the app's link handling
        URLSpan[] spans = spanned.getSpans(0, liteHtml.length(), URLSpan.class);
        // The builder copies the text and spans, so removals affect only the copy while the
        // original still gives each span's start and end.
        SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
        for (URLSpan span : spans) {
            span.getURL();
            sb.removeSpan(span);
            LinkSpan linkSpan = new LinkSpan(span.getURL());
            // EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the link, while text
            // inserted at its start does not.
            sb.setSpan(linkSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(sb);
    }

    /**
     * Takes the place of the default URL handling: the stored url is passed to
     * DeepLinkRouter.openLink with "html" as the third argument.
     */
    private static final class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public final void onClick(View widget) {
            DeepLinkRouter.openLink(widget.getContext(), url, "html");
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // super applies the link color and underline first; both are then overridden with a
            // fixed color and no underline.
            super.updateDrawState(ds);
            int color = Color.parseColor("#1e5494");
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
