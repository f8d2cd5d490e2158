/*
 * Runs a full-screen loading dialog driven by three Handler messages: 1 animates the progress bar,
 * 2 starts the logging and plugin setup and reports the launch, and 3 handles a failed report.
 * onStart schedules the first two, and the launch report calls back into onDataLoaded. dismiss
 * cancels pending work and may open the guide link. Every message runs on the thread that created
 * the handler in onCreate, so progress is read and written from that one thread.
 */
package net.caltano.eliminate.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.softmgr.plugin.PluginLoader;

import net.caltano.base.R;
import net.caltano.conf.AppConfig;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.game.GameState;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.stats.Logger;

public final class LoadingDialog extends Dialog
        implements Handler.Callback, DataLoadedListener {

    private ProgressBar progressBar;
    private TextView progressText;

    private Handler handler;
    /**
     * Next percentage to show. It grows by 3 per tick and is never reset, so onStart also uses it
     * to tell whether the animation has already run.
     */
    private int progress;

    private LoadingDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        String text = "正在努力加载（" + progress + "%）……";
        progressText.setText(text);
    }

    public static void showLoading(Activity activity) {
        new LoadingDialog(activity).show();
    }

    @Override
    public final void dismiss() {
        // Removing both pending messages stops the tick loop and the delayed setup from firing
        // after close. Players below level 2 are sent to the guide on every dismissal, including a
        // back press.
        super.dismiss();
        handler.removeMessages(1);
        handler.removeMessages(2);
        final GameState state = GameState.getInstance(getContext());
        if (state.level < 2) {
            DeepLinkRouter.openLink(getContext(), "guide");
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Steps 0, 3, ... 99 are shown, then the value 102 falls to the else branch, which
                // shows 100 and closes. The bar fills in about 34 ticks of 10 ms.
                if (progress <= 100) {
                    updateProgress(progress);
                    progress += 3;
                    handler.sendEmptyMessageDelayed(1, 10);
                } else {
                    updateProgress(100);
                    dismiss();
                }
                break;
            case 2:
                // Setup failures are swallowed so the launch report below is still sent.
                try {
                    Context context = getContext();
                    if (!UserContext.obtainInstance(context).isRestricted()) {
                        Logger.init(context);
                        PluginLoader.getInstance(context, true);
                    }
                } catch (Exception ignore) {
                }
                new UserApi(getContext(), this).reportLaunch();
                break;
            case 3:
                updateProgress(100);
                // The tick may have closed the dialog already; closing it again would repeat the
                // guide link.
                if (isShowing()) {
                    dismiss();
                }
                DeepLinkRouter.openLink(getContext(), "net_failed");
                break;
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(net.caltano.hlzzx.R.layout.az);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        handler = new Handler(this);
        // 设置加载进度条
        progressBar = (ProgressBar) findViewById(net.caltano.hlzzx.R.id.progress);
        progressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        progressText = (TextView) findViewById(net.caltano.hlzzx.R.id.gu);
        progressText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if ("hlzzx".equals(AppConfig.channel)) {
            ((ImageView) findViewById(net.caltano.hlzzx.R.id.gk)).setImageResource(net.caltano.hlzzx.R.mipmap.cq);
        }
    }

    @Override
    public final void onDataLoaded(int code) {
        // Only -1 counts as failure; any other code leaves the tick loop to finish and close
        // normally.
        if (code == -1) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // If the dialog is started again after the bar has passed 20, nothing is rescheduled.
        if (progress < 20) {
            handler.sendEmptyMessageDelayed(1, 10);
            handler.sendEmptyMessageDelayed(2, 100);
        }
    }

}
