package net.caltano.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/**
 * Starts the app in its host: Robolectric creates the launcher activity the manifest names, with
 * the server stand-in running on a loopback port, then delivers the links given in the system
 * property "links" (separated by spaces) as VIEW intents, one after another. After the launch and
 * after each link it prints the texts of the visible views and saves a screenshot under
 * target/start/. Activities the app starts are created in turn, as Android would.
 *
 * <pre>mvn -q test -Dtest=Start -Dlinks="gyhlzzx://action?target=skip"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int step;

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("stub.http.plain", "true");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            show(launcher, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
            report("launch");
            for (String link : System.getProperty("links", "").trim().split("\\s+")) {
                if (!link.isEmpty()) {
                    activities.peek().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    settle();
                    report(link);
                }
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, String className) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        activities.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    /**
     * Runs the main thread for about five seconds of the app's time, waiting for the server's
     * answers; starts the app's own activities it asked for, and drops the finished ones.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Activity top = activities.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            ComponentName component = next != null ? next.getComponent() : null;
            if (component != null && component.getPackageName().equals(top.getPackageName())) {
                show(next, component.getClassName());
                report(component.getShortClassName());
            }
            while (activities.size() > 1 && activities.peek().get().isFinishing()) {
                activities.pop().pause().stop().destroy();
                activities.peek().resume();
            }
        }
    }

    private void report(String what) throws Exception {
        Activity activity = activities.peek().get();
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + step + " " + what + " -> " + activity.getClass().getSimpleName());
        System.out.println(texts(root, new StringBuilder()));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                    (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/start/" + (step++) + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static String texts(View view, StringBuilder texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts.toString();
    }
}
