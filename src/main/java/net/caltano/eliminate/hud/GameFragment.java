/*
 * Runs the board's clear cycle as a chain of Handler messages. A match reported by GameState
 * empties its cells (7), pops them one by one with particle smashes and score (0), drops and
 * compacts the remaining cubes (1), and then checks for another match (2). When no match is left,
 * the remaining cubes pop under a shrinking bonus (4, 5), and the next level is set and posted
 * (3). Both popping phases share cells as the queue and step as the cursor. A 5 s hint timer (6)
 * highlights one matching group while no hint is shown, and the fragment builds the HUD panels and
 * unregisters them on destroy.
 */
package net.caltano.eliminate.hud;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fadai.particlesmasher.ParticleSmasher;
import com.fadai.particlesmasher.ShakeUpdateListener;
import com.fadai.particlesmasher.SmashAnimator;
import com.fadai.particlesmasher.SmashLifecycleListener;
import com.fadai.particlesmasher.a.DropParticle;
import com.fadai.particlesmasher.a.ExplosionParticle;
import com.fadai.particlesmasher.a.FloatParticle;
import com.fadai.particlesmasher.a.Particle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.game.GameState;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.MainActivity;
import net.caltano.eliminate.anim.ParticleSmashAdapter;
import net.caltano.eliminate.board.BoardAdapter;
import net.caltano.eliminate.board.Cell;
import net.caltano.ui.BaseFragment;
import net.caltano.ui.BaseActivity;
import net.caltano.util.ViewHelper;

public final class GameFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener, GameState.MatchListener,
        GameState.LevelListener, DataLoadedListener {
    /**
     * Last level handled by onLevelChanged, used to tell a real change apart from a repeat;
     * message 3 increments it before passing it to setLevel.
     */
    private int level;
    /**
     * Cursor into cells: the index of the next cube popCell takes, and so also how many cubes of
     * the current queue are already popped.
     */
    private int step;
    public MainPanel panel;
    private LevelPanel levelPanel;
    /**
     * Current pop queue: the matched group from onMatch or, after the last match, the board's
     * remaining cubes collected in message 2.
     */
    private List<Cell> cells;
    /**
     * Group highlighted by showHint; while it is non-null, scheduleHint queues no new hint, and
     * onMatch clears it.
     */
    private List<Cell> hintCells;
    private BoardAdapter board;
    private SoundManager sound;
    private BonusPanel bonusPanel;
    private RewardPanel rewardPanel;
    private Handler handler;
    private GameState manager;
    /**
     * Stays null until the first pop, which is why message 1 checks it before ending animations.
     */
    private ParticleSmasher smasher;

    @Override
    protected final int getLayoutResId() {
        return net.caltano.hlzzx.R.layout.fragment_main;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // pop一个
                // Each pass pops one cube and requeues itself until step reaches the queue size.
                if (step < cells.size()) {
                    popCell();
                    // The delay shrinks as step grows: 59 ms after the first pop, down to a floor
                    // of 20 ms once 40 cubes are gone.
                    handler.sendEmptyMessageDelayed(0, 60 - ( step > 40 ? 40 : step ) );
                    // With step already advanced by popCell, the score is (step - 1) * 20 - 10,
                    // floored at 0; the first cube gives 0, the second 10, the third 30, so each
                    // cube is worth 20 more than the one before.
                    manager.addScore(  ( step - 1) * 20 - 10 < 0 ? 0 : ( step - 1) * 20 - 10 );
                } else {
                    // When the queue is done, step equals the group size, which picks the toast
                    // and sound: 7 or more, exactly 6, or exactly 5; smaller groups get neither.
                    if (step >= 7) {
                        BaseActivity.showAnimatedToast(net.caltano.hlzzx.R.mipmap.d0);
                    } else if (step == 6) {
                        BaseActivity.showAnimatedToast(net.caltano.hlzzx.R.mipmap.d3);
                    } else if (step == 5) {
                        BaseActivity.showAnimatedToast(net.caltano.hlzzx.R.mipmap.cz);
                    }
                    if (step >= 7) {
                        sound.playEffect(sound.swapPlayer);
                    } else if (step == 6) {
                        sound.playEffect(sound.failPlayer);
                    } else if (step == 5) {
                        sound.playEffect(sound.clearPlayer);
                    }
                    handler.sendEmptyMessageDelayed(1, 400);
                }
                break;
            case 1: // 下落填充空格
                {
                    GameState gameState = manager;
                    // In each column, source climbs from the bottom (row 9) to the next non-empty
                    // cube and row takes its type, so cubes settle downward in order; for example,
                    // A at row 7, an empty row 8 and B at row 9 become B at 9, A at 8 and empty at
                    // 7.
                    for (int column = 0; column < 10; column++) {
                        int source = 10;
                        for (int row = 9; row >= 0; row--) {
                            // skip empty cubes above to find the next one that falls into this row
                            if (--source > 0) {
                                while (gameState.cubes[source][column].type == 0 && --source >= 0) {}
                            }
                            if (source >= 0) {
                                // source never passes below row, so copying in place never
                                // overwrites a cube that is still to be read; when source stops at
                                // exactly 0 its type is copied unchecked, and an empty type still
                                // copies as 0.
                                gameState.cubes[row][column].type = gameState.cubes[source][column].type;
                            } else {
                                // Once source runs past row 0, no cubes remain above, so every row
                                // left is emptied.
                                gameState.cubes[row][column].type = 0;
                            }
                        }
                    }
                    // shift columns left over empty ones
                    for (int column = 9; column >= 0; column--) {
                        // The scan stops at the first cube from the bottom up, so a column counts
                        // as empty only when it holds no cube at all.
                        int row = 9;
                        boolean emptyColumn;
                        while (true) {
                            if (row < 0) {
                                emptyColumn = true;
                                break;
                            }
                            if (gameState.cubes[row][column].type != 0) {
                                emptyColumn = false;
                                break;
                            }
                            row--;
                        }
                        if (emptyColumn) {
                            // Columns to the right move one step left and column 9 is cleared.
                            // Going from column 9 down to 0 means every column that slides into
                            // place was already checked, so a run of empty columns collapses in
                            // one pass; for example, empty columns 3 and 4 are removed at column 4
                            // and then again at column 3.
                            for (int col = column; col < 9; col++) {
                                for (int r = 0; r < 10; r++) {
                                    gameState.cubes[r][col].type = gameState.cubes[r][col + 1].type;
                                }
                            }
                            for (int r = 0; r < 10; r++) {
                                gameState.cubes[r][9].type = 0;
                            }
                        }
                    }
                    // Smashes still running end before the board is bound again: their end hides
                    // their view, which may by then show a cube of another cell.
                    if (smasher != null) {
                        // Iterating a copy keeps the loop unaffected by any change the end
                        // callbacks make to smasher.animators.
                        for (SmashAnimator animator : new ArrayList<>(smasher.animators)) {
                            animator.valueAnimator.end();
                        }
                    }
                    board.notifyDataSetChanged();
                    // The match check follows 300 ms after the rebind.
                    handler.sendEmptyMessageDelayed(2, 300);
                    break;
                }
            case 2: // 检查所有地图单元
            {
                // The elimination is reported to the server when video_enable is set. Any result
                // but -1 keeps the level going; a -1 starts the end-of-level clear.
                boolean finished = manager.findFirstMatch() == -1;
                UserApi userApi = new UserApi(getContext());
                // cells still holds the group that was just popped, so length is the size of that
                // cleared group.
                int length = cells.size();
                if (userApi.userContext.getBoolean("video_enable", true)) {
                    Map params = userApi.userContext.getCommonParams();
                    params.put("length", String.valueOf(length));
                    params.put("finish", String.valueOf(finished));
                    params.put("score_level", "" + userApi.gameInfo.score);
                    if (!finished) {
                        userApi.addAdInfo(params);
                    }
                    userApi.post(ApiUrls.GAME_ELIMINATE_URL, params);
                }
                if (!finished) {
                    // With another match possible, input is released for the next move.
                    manager.setInputBlocked(false);
                } else {
                    manager.setInputBlocked(true);
                    GameState gameState = manager;
                    // Remaining cubes are gathered column by column, top row first, and become the
                    // new queue, so the clear sweeps the board from left to right.
                    List<Cell> remainingCells = new ArrayList<>();
                    for (int column = 0; column < 10; column++) {
                        for (int row = 0; row < 10; row++) {
                            if (!Cell.isEmpty(gameState.cubes[row][column])) {
                                remainingCells.add(gameState.cubes[row][column]);
                            }
                        }
                    }
                    cells = remainingCells;
                    step = 0;
                    handler.sendEmptyMessageDelayed(4, 300);
                    // remaining fixes the count at the start of the clear, and message 5 scores
                    // from it. The shown text starts at REWARDS[0], and popCell lowers it as step
                    // grows.
                    int remaining = rewardPanel.remaining = cells.size();
                    rewardPanel.rewardText.setText("\u5956\u52b1" + RewardPanel.REWARDS[0]);
                    rewardPanel.remainText.setText("\u5269\u4f59" + remaining + "\u4e2a\u65b9\u5757");
                    rewardPanel.view.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: // 进入下一关
                {
                    // level is advanced before setLevel, so if setLevel reports the new level back
                    // through onLevelChanged, the inequality test there finds no change.
                    level++;
                    manager.setLevel(level);
                    // The fragment is passed as the DataLoadedListener, and onDataLoaded shows the
                    // level intro on a negative count.
                    UserApi userApi = new UserApi(getContext(), this);
                    int currentLevel = manager.level;
                    Map params = userApi.userContext.getCommonParams();
                    params.put("level", String.valueOf(currentLevel));
                    params.put("score_level", "" + userApi.gameInfo.score);
                    userApi.post(ApiUrls.GAME_LEVEL_URL, params);
                    break;
                }
            case 4: // 批量pop
                // The step > 10 test comes before each pop, so steps 0 through 10 pop singly, 11
                // cubes at most, and from step 11 the rest pop in one pass.
                if (step > 10) {
                    while (step < cells.size()) {
                        popCell();
                    }
                    handler.sendEmptyMessageDelayed(5, 400);
                } else if (step < cells.size()) {
                    popCell();
                    // The gap shrinks with step: 190 ms after the first pop, 100 ms after the
                    // tenth.
                    handler.sendEmptyMessageDelayed(4, 200 - step * 10);
                } else {
                    // An empty queue goes straight to the reward.
                    handler.sendEmptyMessageDelayed(5, 400);
                }
                break;
            case 5: // 完成 返回奖励
                rewardPanel.view.setVisibility(View.GONE);
                // Example: 3 cubes left at the start of the clear give 910 points, and 10 or more
                // give 0.
                int reward = RewardPanel.rewardFor(rewardPanel.remaining);
                manager.addScore(reward);
                if (sound.soundEnabled && sound.prepared) {
                    sound.comboPlayer.start();
                }
                BaseActivity.showAnimatedToast(net.caltano.hlzzx.R.mipmap.d2);
                // The next level follows 300 ms after the reward.
                handler.sendEmptyMessageDelayed(3, 300);
                break;
            case 6: // 闪烁寻找
                // While input is blocked, the hint is requeued for another 5 s instead of shown.
                if (!manager.isInputBlocked()) {
                    showHint();
                } else {
                    scheduleHint();
                }
                break;
            case 7: // 干掉找到的
                // The whole group is emptied at once, and the one-by-one pops in message 0 then
                // animate its views.
                for (int i = 0; i < cells.size(); i++) {
                    cells.get(i).type = 0;
                }
                handler.sendEmptyMessage(0);
                break;
        }
        return false;
    }

    /**
     * Pops cells.get(step): empties the cell, smashes its view into particles, plays the next pop
     * sound and advances step. Callers check step < cells.size() first.
     */
    private void popCell() {
        Cell cell = cells.get(step);
        cell.type = 0;
        View view = cell.view;
        try {
            // One smasher (and so one overlay view) serves every pop of this fragment.
            if (smasher == null) {
                smasher = new ParticleSmasher(MainActivity.getInstance());
            }
            SmashAnimator animator = new SmashAnimator(smasher, view);
            smasher.animators.add(animator);
            // The radius is 3 dp in pixels, for example 6 px where one dp is 2 px, which puts
            // particles on a 12 px grid.
            animator.radius = ViewHelper.dpToPx(view.getContext(), 3.0F);
            // Style 1 selects ExplosionParticle in the switch below; the other cases build drop or
            // float particles.
            animator.style = 1;
            animator.duration = 600L;
            animator.startDelay = 0L;
            animator.horizontalMultiple = 3.0F;
            animator.verticalMultiple = 3.0F;
            animator.listener = new ParticleSmashAdapter(view, smasher);
            animator.valueAnimator.setDuration(animator.duration);
            animator.valueAnimator.setStartDelay(animator.startDelay);
            animator.valueAnimator.addListener(new SmashLifecycleListener(animator));
            Bitmap bitmap = animator.bitmap;
            // The bitmap is cut into squares 2r wide; with r = 6, a 120 by 90 px bitmap gives 10
            // columns and 7 rows, and the leftover pixels go unused.
            int columns = bitmap.getWidth() / (animator.radius * 2);
            int rows = bitmap.getHeight() / (animator.radius * 2);
            Random random = new Random(System.currentTimeMillis());
            int[] dimensions = {rows, columns};
            animator.particles = (Particle[][]) Array.newInstance(Particle.class, dimensions);
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    // Each particle takes the colour at the centre of its square, (2c + 1) r
                    // across and (2row + 1) r down; point adds the rect offset for the styles that
                    // take it.
                    int x = animator.radius * column * 2 + animator.radius;
                    int top = animator.radius * row * 2;
                    int y = animator.radius + top;
                    int pixel = bitmap.getPixel(x, y);
                    Point point = new Point(x + animator.rect.left, y + animator.rect.top);
                    switch (animator.style) {
                        case 1:
                            animator.particles[row][column] = new ExplosionParticle(pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        case 2:
                            animator.particles[row][column] = new DropParticle(point, pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        case 3:
                            animator.particles[row][column] = new FloatParticle(1, point, pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        case 4:
                            animator.particles[row][column] = new FloatParticle(2, point, pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        case 5:
                            animator.particles[row][column] = new FloatParticle(3, point, pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        case 6:
                            animator.particles[row][column] = new FloatParticle(4, point, pixel, animator.radius,
                                    animator.rect, animator.endValue, random, animator.horizontalMultiple,
                                    animator.verticalMultiple);
                            break;
                        default:
                            break;
                    }
                }
            }
            // The particles keep only the sampled colours, so the bitmap can be recycled once
            // sampling ends.
            animator.bitmap.recycle();
            animator.bitmap = null;
            View target = animator.animatorView;
            long delay = animator.startDelay;
            // The view shakes for 50 ms plus the start delay and shrinks and fades to nothing over
            // 260 ms, while the particle animation runs alongside; invalidating the container
            // draws it.
            ValueAnimator shakeAnimator = new ValueAnimator();
            shakeAnimator.setDuration(50L + delay).setFloatValues(0.0F, 1.0F);
            shakeAnimator.addUpdateListener(new ShakeUpdateListener(animator, target));
            shakeAnimator.start();
            target.animate().setDuration(260L).setStartDelay(delay).scaleX(0.0F).scaleY(0.0F).alpha(0.0F).start();
            animator.valueAnimator.start();
            animator.container.invalidate();
        } catch (Exception e) {
            e.getMessage();
        }
        // This runs after the try block, so a cube whose smash fails is still counted and sounded;
        // popIndex cycles through popPlayers.
        sound.playEffect(sound.popPlayers[sound.popIndex++ % sound.popPlayers.length]);
        step++;
        // The reward text follows step: 840 after four pops, 0 after ten or more.
        rewardPanel.rewardText.setText("\u5956\u52b1" + RewardPanel.rewardFor(step));
    }

    /**
     * Clearing message 6 first keeps at most one hint queued, and no new timer is set while a hint
     * is already shown.
     */
    private void scheduleHint() { // 延迟自动寻找
        handler.removeMessages(6);
        if (hintCells == null) {
            handler.sendEmptyMessageDelayed(6, 5000);
        }
    }

    @Override
    public final void onClick(View view) { // 用户点击
        switch (view.getId()) {
            case net.caltano.hlzzx.R.id.gp:
                manager.isInputBlocked();
                break;
        }
    }

    /**
     * Acts only when GameState reports no cubes in the first column. The target is level * 1000,
     * for example 3000 for level 3. Input is blocked here, and LevelPanel message 1 fills the
     * board and unblocks it 500 ms later.
     */
    public final void showLevelIntro() { // 进入此关
        if (!manager.hasCubesInFirstColumn()) {
            LevelPanel levelPanel = this.levelPanel;
            levelPanel.levelText.setText("\u7b2c" + levelPanel.manager.level + "\u5173");
            levelPanel.targetText.setText("\u76ee\u6807\uff1a" + levelPanel.manager.level * 1000);
            levelPanel.view.setVisibility(View.VISIBLE);
            levelPanel.manager.setInputBlocked(true);
            levelPanel.handler.sendEmptyMessageDelayed(1, 500L);
            scheduleHint();
        }
    }

    public final void  showHint() { // 闪烁寻找一处
        GameState gameState = manager;
        List<Cell> cells = null;
        // Scans from the bottom row up and stops at the first cube that matches its upper or right
        // neighbour.
        for (int row = 9; row >= 0; row--) {
            if (cells != null)
                break;
            for (int column = 0; column < 10; column++) {
                if (cells != null)
                    break;
                Cell cur = gameState.getCube(row, column);
                if (Cell.isEmpty(cur)) {
                    continue;
                }
                // Comparing only the upper and right neighbours is enough, because the bottom-up,
                // left-to-right scan reaches every adjacent pair from its lower or left cube.
                boolean match = Cell.isSameType(cur, gameState.getCube(row - 1, column))
                        || Cell.isSameType(cur, gameState.getCube(row, column + 1));
                if (match) {
                    cells = new ArrayList<>();
                    cells.add(gameState.getCube(row, column));
                    // The loop rereads cells.size(), so cubes that collectNeighbors appends are
                    // expanded in turn and the group grows outward from the first cube.
                    for (int i = 0; i < cells.size(); i++) {
                        Cell res = cells.get(i);
                        gameState.collectNeighbors(cells, res.row, res.column, res.type);
                    }
                }
            }
        }
        // The rebind draws the marked cells as selected, and storing them in hintCells stops
        // further hint timers until onMatch clears it; when nothing matches, no new timer is set.
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                cells.get(i).selected = true;
            }
            board.notifyDataSetChanged();
            hintCells = cells;
        }
    }

    @Override
    public final void onMatch(List<Cell> cells) {
        List<Cell> hintCells = this.hintCells;
        if (hintCells != null) {
            for (int i = 0; i < hintCells.size(); i++) {
                Cell cell = hintCells.get(i);
                if (cell.selected) {
                    cell.selected = false;
                }
            }
            board.notifyDataSetChanged();
            this.hintCells = null;
        }
        this.cells = cells;
        step = 0;
        scheduleHint();
        handler.sendEmptyMessageDelayed(7, 100);
    }

    @Override
    public final void onLevelChanged(int level) {
        // Acts only on a change from the level last seen. With no cubes in the first column the
        // intro shows and LevelPanel fills the board later; otherwise the board is filled and
        // redrawn at once. On a fresh fragment level is 0, so any nonzero current level takes this
        // branch.
        if (this.level != level) {
            if (!manager.hasCubesInFirstColumn()) {
                showLevelIntro();
            } else {
                manager.fillBoard();
                board.notifyDataSetChanged();
                scheduleHint();
            }
        }
        this.level = level;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The handler and shared singletons are set up before the panels and onLevelChanged use
        // them.
        handler = new Handler(this);
        Context context = getContext();
        board = new BoardAdapter(context);
        sound = SoundManager.getInstance(context);
        manager = GameState.getInstance(context);
        bonusPanel = new BonusPanel(view.findViewById(net.caltano.hlzzx.R.id.g0));
        panel = new MainPanel(view);
        rewardPanel = new RewardPanel(view.findViewById(net.caltano.hlzzx.R.id.fu));
        levelPanel = new LevelPanel(view.findViewById(net.caltano.hlzzx.R.id.fx), board);
        RecyclerView boardView = (RecyclerView) view.findViewById(net.caltano.hlzzx.R.id.ft);
        // The grid has one span per board column, as given by GameState.getBoardSize().
        boardView.setLayoutManager(new GridLayoutManager(context,
                GameState.getBoardSize(), GridLayoutManager.VERTICAL, false));
        boardView.setAdapter(board);
        boardView.setOnClickListener(this);
        manager.addMatchListener(this);
        manager.addLevelListener(this);
        // Listeners are registered last, then the callback is called by hand to bring the board in
        // line with the current level.
        onLevelChanged(manager.level);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A queued hint would mark cells of the shared board that the next screen does not clear.
        // The match and level messages still run, to bring the shared board and level to their end.
        handler.removeMessages(6);
        // Each panel's registrations are removed through the panel's own fields.
        manager.removeMatchListener(this);
        manager.removeLevelListener(this);
        MainPanel panel = this.panel;
        panel.userContext.removePointsListener(panel);
        panel.userContext.removeRewardCounterListener(panel);
        panel.gameState.removeMatchListener(panel);
        panel.gameState.removeLevelListener(panel);
        panel.gameState.scoreListeners.remove(panel);
        BonusPanel bonusPanel = this.bonusPanel;
        bonusPanel.userContext.removeRewardCounterListener(bonusPanel);
        bonusPanel.manager.removeLevelListener(bonusPanel);
    }

    @Override
    public final void onDataLoaded(int count) {
        // Handed to UserApi in message 3; a negative count shows the next level's intro.
        if (count < 0) {
            showLevelIntro();
        }
    }

}
