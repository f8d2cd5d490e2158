/*
 * Builds DialogInfo objects for permission, privacy, storage-upgrade and ad prompts, and checks or
 * requests runtime permissions. Button actions are stored as deep-link strings under the gyhlzzx
 * scheme. Several dialogs choose their negative button by whether AppInfo.getUid() is empty. The
 * request methods use fixed request codes, 1000 for storage and 100 for the required set, which
 * the activity's permission-result handler has to match.
 */
package net.caltano.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import net.caltano.conf.AppConfig;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.stats.AppInfo;

public final class PermissionHelper {

    public static DialogInfo permissionDialog() {
        // The positive button requests permission again. With no uid, the negative button takes
        // the back action; once a uid exists, it re-requests too, and the dialog is not
        // cancelable.
        DialogInfo dialogInfo = new DialogInfo("安全提示", "gyhlzzx://action?target=request_permission", "设置");
        dialogInfo.setMessage("完成提现需要获取权限");

        dialogInfo.setCancelable(false);
        if (TextUtils.isEmpty(AppInfo.getUid())) {
            dialogInfo.setNegIntent("gyhlzzx://action?target=back");
            dialogInfo.setNegLabel("退出");
        } else {
            dialogInfo.setNegIntent("gyhlzzx://action?target=request_permission");
            dialogInfo.setNegLabel("取消");
        }
        return dialogInfo;
    }


    public static DialogInfo privacyDialog(boolean compel) {
        // The message is HTML with links to the privacy and user-agreement pages and includes
        // AppConfig.title. ViewHelper.setHtmlText can render it, turning the anchors into
        // LinkSpans that open these links.
        String privateMsg = "请充分阅读并理解：<br/><a href=\"gyhlzzx://action?target=privacy_page\">《隐私政策》</a>及<a href=\"gyhlzzx://action?target=user_agreement_page\">《用户许可协议》</a><br/><br/>" +
                "1、仅在浏览时，为保障服务所需，“" + AppConfig.title + "”会申请系统权限收集设备信息，日志信息，用于信息推送和安全风控；<br/>" +
                "2、所有敏感权限均不会默认开启，只有经过明确授权才会为实现功能或服务时使用，你均可以拒绝且不影响使用。";
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setMessage(privateMsg);
        dialogInfo.setPosLabel("同意");
        dialogInfo.setCancelable(false);
        dialogInfo.setPosIntent("gyhlzzx://action?target=top&action=agree");
        // Only compel adds a negative label; no negative intent is set either way.
        if (compel) {
            dialogInfo.setNegLabel("拒绝");
        }
        return dialogInfo;
    }

    public static void requestStoragePermission(Activity activity) {
        // Request code 1000 identifies this request in the activity's permission-result callback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
    }

    public static boolean isLegacyStorageMode(Context context) {
        // True on API 26 and below, or on API 27 and 28 when the app targets API 26 or lower.
        // Example: on an API 28 device, a target of 26 gives true and a target of 28 gives false.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.O);
    }

    public static DialogInfo storageUpgradeDialog() {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setTitle("温馨提示");
        dialogInfo.setMessage("升级需要读写SD卡的权限");
        dialogInfo.setPosLabel("立即设置");
        dialogInfo.setCancelable(false);
        dialogInfo.setPosIntent("gyhlzzx://action?target=request_storage_permission");
        return dialogInfo;
    }

    /**
     * Requested together by requestRequiredPermissions. INTERNET is a normal permission granted at
     * install, so only the others prompt the user.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public static void requestRequiredPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 100);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }


    public static DialogInfo adDisableDialog() {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setTitle("广告设置");
        dialogInfo.setMessage("开启广告打扰之后红包页面将不再有倒计时和广告，您可以更好地享受游戏的乐趣\n\n注意:开启此功能后会有影响收入");
        dialogInfo.setNegLabel("取消");
        dialogInfo.setPosLabel("免广告");
        dialogInfo.setCancelable(false);
        // The positive button's deep link sets the boolean account setting noad to true; the
        // negative button has a label but no intent.
        dialogInfo.setPosIntent("gyhlzzx://account/set?name=noad&type=bool&value=true");
        return dialogInfo;
    }

    public static DialogInfo gameIncomeDialog(Activity activity) {
        DialogInfo dialogInfo = new DialogInfo("安全提示", "gyhlzzx://action?target=request_permission", "设置");
        dialogInfo.setMessage("小游戏需要获得权限才能正确获得收入数据");
        // With a uid, both buttons re-request permission. Without one, the negative button carries
        // an intent URI string built from this app's package, the application-details settings
        // action and launch flags, which points at the app's own settings page.
        if (!TextUtils.isEmpty(AppInfo.getUid())) {
            dialogInfo.setNegIntent("gyhlzzx://action?target=request_permission");
            dialogInfo.setNegLabel("取消");
        } else {
            StringBuilder negAction = new StringBuilder();
            negAction.append("package:");
            negAction.append(activity.getPackageName());
            negAction.append("#Intent;");
            negAction.append("action=android.settings.APPLICATION_DETAILS_SETTINGS;");
            negAction.append("launchFlags=272629760;");
            negAction.append("end");
            dialogInfo.setNegIntent(negAction.toString());
            dialogInfo.setNegLabel("手动设置");
        }
        return dialogInfo;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestInstallPermission(Context context) {
        // canRequestPackageInstalls exists only from API 26, so older versions skip the check
        // entirely. When installs from this app are not allowed, the unknown-sources settings
        // screen for this package is opened.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                Intent installPermissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageUri);
                IntentUtil.startActivitySafe(context, installPermissionIntent);
            }
        }
    }


}
