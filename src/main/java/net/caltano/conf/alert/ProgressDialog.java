package net.caltano.conf.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.base.R;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.util.ApkInstaller;
import net.caltano.util.PermissionHelper;
import net.caltano.util.ViewHelper;

public final class ProgressDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private DialogInfo info;

    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;

    public ProgressDialog(Activity activity, DialogInfo info) {
        super(activity, R.style.dialog_app);
        setOwnerActivity(activity);
        this.info = info;
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            ViewHelper.setHtmlText(textView, text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DeepLinkRouter.handleDeepLink(getOwnerActivity(), info.dismissIntent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DeepLinkRouter.handleDeepLink(getOwnerActivity(), info.negIntent);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getOwnerActivity();
        if (v.getId() == R.id.yes) {
            if ("update".equals(info.from)) {
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                ApkInstaller.downloadAndInstall(activity, info.resolvePosIntent(activity), progressBar);
            } else {
                DeepLinkRouter.handleDeepLink(activity, info.resolvePosIntent(activity));
                dismiss();
            }
        } else {
            DeepLinkRouter.handleDeepLink(activity, info.negIntent);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress);

        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        setTextOrHide(titleView, info.title);
        setTextOrHide(messageView, info.message);
        if (info.imageDrawable != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, info.imageDrawable, null, null);
        } else if (!TextUtils.isEmpty(info.image)) {
            // Show the named drawable above the title if it exists.
            int drawableId = ViewHelper.getMipmapId(titleView.getContext(), info.image);
            if (drawableId != 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            }
        }

        setTextOrHide(yesButton, info.posLabel);
        setTextOrHide(noButton, info.negLabel);
        if (TextUtils.isEmpty(info.negLabel)) {
            findViewById(R.id.split).setVisibility(View.GONE);
        }
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        setCanceledOnTouchOutside(info.cancelable);
        setOnCancelListener(this);

        if ("update".equals(info.from) && !PermissionHelper.hasStoragePermission(getContext())) {
            PermissionHelper.requestStoragePermission(getOwnerActivity());
        }
    }
}
