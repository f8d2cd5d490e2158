/*
 * Launches an ad's intent URL as a browsable VIEW activity and reports the deep-link result. Both
 * methods return 1 when an activity was started, and 0 when there was no URL, no context or no
 * matching activity. They return -1 when parsing or starting threw.
 */
package com.kwad.sdk.core.download.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.List;

public final class IntentLauncher {
    public static int launchDownloadIntent(Context context, AdTemplate adTemplate) {
        int intentRes = 0;
        // A null template or context returns 0 with no report, and a result of 0 is never
        // reported.
        if (adTemplate != null && context != null) {
            AdInfo mAdInfo = AdInfoHelper.getAdInfo(adTemplate);
            intentRes = launchIntentUrl(context, mAdInfo.urlInfo.intentUrl);
            if (intentRes == 1) {
                AdReportManager.reportDeepLinkSuccess(adTemplate, 1);
            } else if (intentRes == -1) {
                AdReportManager.reportDeepLinkFailed(adTemplate, 1);
            }
        }
        return intentRes;

    }

    public static int launchIntentUrl(Context context, String intentUrl) {
        int launched = 0;
        if (!TextUtils.isEmpty(intentUrl) && context != null) {
            try {
                Intent intent = Intent.parseUri(intentUrl, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector drops any explicit target named in the URI,
                // so the activity is picked by intent matching on the forced VIEW action and
                // browsable category.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction("android.intent.action.VIEW");
                // NEW_TASK allows starting the activity from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities != null && activities.size() > 0) {
                    context.startActivity(intent);
                    launched = 1;
                }
            } catch (Exception e) {
                KsLogger.printStackTrace(e);
                launched = -1;
            }
        }
        return launched;
    }
}
