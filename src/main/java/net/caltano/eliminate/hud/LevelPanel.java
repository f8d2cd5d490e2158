/*
 * Holds the overlay that shows the level number and target. GameFragment.showLevelIntro fills its
 * texts, shows it and posts message 1 to this handler; half a second later the panel fades out,
 * the board is refilled and redrawn, and input is unblocked.
 */
package net.caltano.eliminate.hud;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.game.GameState;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.eliminate.board.BoardAdapter;
import net.caltano.hlzzx.R;

public final class LevelPanel implements Handler.Callback { // 显示关卡信息
    View view;
    Handler handler;
    TextView levelText;
    TextView targetText;
    GameState manager;
    private BoardAdapter board;

    public LevelPanel(View view, BoardAdapter board) {
        this.view = view;
        view.setVisibility(View.GONE);
        this.board = board;
        manager = GameState.getInstance(view.getContext());
        handler = new Handler(this);
        levelText = (TextView) view.findViewById(R.id.fy);
        targetText = (TextView) view.findViewById(R.id.fz);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 关卡动画
                ViewAnimations.fadeOut(view, 1000, 500);
                // The board refills while the overlay fades, and unblocking input here ends the
                // block set by showLevelIntro.
                manager.fillBoard();
                board.notifyDataSetChanged();
                manager.setInputBlocked(false);
                break;
        }
        return false;
    }
}
