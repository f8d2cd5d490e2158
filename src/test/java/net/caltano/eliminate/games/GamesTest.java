package net.caltano.eliminate.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.caltano.conf.ApiUrls;
import net.caltano.eliminate.earn.GamesFragment;
import net.caltano.eliminate.history.HistoryFragment;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.stats.AppInfo;
import net.caltano.test.AppTest;
import net.caltano.util.ApkInstaller;

import org.junit.Before;
import org.junit.Test;

public class GamesTest extends AppTest {

    private WebView webView;

    @Before
    public void deviceWithIds() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setImei("860000000000001");
        loginAsGuest();
    }

    @Test
    public void gamesPageListsTheServersGamesAndATapOpensThatGame() {
        open("gyhlzzx://action?target=games_page");
        assertTrue(top() instanceof GamesFragment);
        RecyclerView list = top().getView().findViewById(R.id.ft);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        idle();
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("方块拼图", "+0.20元", "接水果")));
        assertTrue(server.lastRequest("api/fast_earn").get("user_id").endsWith("_" + AppInfo.getUid()));

        list.getChildAt(1).performClick();
        idle();
        assertTrue(top() instanceof GameCenterFragment);
        webView = top().getView().findViewById(R.id.f9);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.ads66.com/v2/tasks.html?device_ids=")
                && url.contains("860000000000001") && url.endsWith("&task_id=g102"));
        TextView tips = top().getView().findViewById(R.id.f7);
        waitFor(() -> tips.getText().toString().contains("8款游戏可试玩"));
    }

    @Test
    public void bridgeAnswersInstalledAppsAndReportsDownloadProgress() {
        open("gyhlzzx://action?target=games");
        webView = top().getView().findViewById(R.id.f9);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://h5.ads66.com/v2/home?"));
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("dysdk");

        ComponentName game = new ComponentName("com.example.trial1", "com.example.trial1.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertEquals(1, bridge.checkAppInstalled("com.example.trial1"));
        assertEquals(0, bridge.checkAppInstalled("com.example.trial2"));

        server.setLatestVersion(2, "1.1.0");
        String apk = ApiUrls.UPDATE_BASE.replace("https:", "http:") + "apk/2.apk";
        bridge.downloadAndInstall(apk, "com.example.trial2");
        waitFor(() -> ("javascript:onProgress('" + apk + "',2,100)").equals(shadowOf(webView).getLastLoadedUrl()));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(ApkInstaller.getApkFile(app(), apk).length() > 0);

        // a drag from the left edge closes the game center
        View page = top().getView();
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 600, 0));
        }
        idle();
        assertTrue(top() instanceof GameFragment);
    }

    @Test
    public void thePageMadeAgainAfterAReplaceHoldsOneLayout() {
        open("gyhlzzx://action?target=games");
        Fragment games = top();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment, new HistoryFragment()).addToBackStack(null).commit();
        idle();
        manager.popBackStack();
        idle();
        assertEquals(games, top());
        assertEquals(1, ((ViewGroup) games.getView()).getChildCount());
    }
}
