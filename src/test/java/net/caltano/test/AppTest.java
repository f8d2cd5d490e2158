package net.caltano.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.softmgr.net.HttpClient;

import net.caltano.eliminate.MainActivity;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

/**
 * Runs the app in Robolectric against the server stand-in on a loopback port, the way the start
 * command does: the JVM's proxy points the app's hosts at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app's singletons, reset between tests as a new process would. */
    private static final String[] SINGLETONS = {
            "net.caltano.conf.user.UserConfig", "net.caltano.conf.game.GameState",
            "net.caltano.conf.game.SoundManager", "net.caltano.ads.conf.AdConfig",
            "net.caltano.ads.AdManager", "net.caltano.ads.conf.AdLoader", "net.caltano.ui.BaseActivity",
            "net.caltano.stats.AppInfo", "net.caltano.stats.Logger", "net.caltano.openid.WechatLogin",
            "net.caltano.openid.QqLoginListener", "com.dorvalio.sdk.kuaishou.InitSdk"};

    protected GameServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        // the support library's FileProvider keeps the folders of the first test that used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new GameServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("stub.http.plain", "true");
        ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                if (Modifier.isFinal(modifiers)) {
                    Object value = field.get(null);
                    if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (value instanceof List) {
                        ((List<?>) value).clear();
                    }
                } else {
                    field.set(null, null);
                }
            }
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as Android does. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Delivers a link to the running activity as a VIEW intent, as Android does. */
    protected void open(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
    }

    /** Runs what is due on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on. */
    protected void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread until the condition holds (answers of the server arrive on it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread until no request is in flight and every answer has been handled. */
    protected void waitForAnswers() {
        waitFor(() -> {
            try {
                Field client = HttpClient.class.getDeclaredField("sharedClient");
                client.setAccessible(true);
                OkHttpClient shared = (OkHttpClient) client.get(null);
                return shared == null || shared.dispatcher().runningCallsCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        idle();
    }

    /**
     * A new user logs in as a guest and lands on the game, once the launch's loading (and its sync
     * with the server) is over.
     */
    protected void loginAsGuest() {
        launch();
        open("gyhlzzx://action?target=skip");
        waitFor(() -> top() instanceof GameFragment);
        idleFor(400);
        waitForAnswers();
    }

    /** Waits until the server has received a request to that path and the app has its answer. */
    protected GameServer.Request waitForRequest(String path) {
        waitFor(() -> server.lastRequest(path) != null);
        waitForAnswers();
        return server.lastRequest(path);
    }

    /** The fragment on top of the activity's fragment container. */
    protected Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The texts of the visible text views under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
