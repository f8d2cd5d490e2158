/*
 * ViewHolder for one board cell, plus the static resources all cells share. loadResources sizes
 * cells from the screen's short side and loads one drawable per icon type. It must run before
 * holders are built or bound, since constructors read cellSize and binding reads drawables. A
 * click checks for a same-type neighbour, blocks input, gathers the whole connected group and
 * passes it to every match listener in GameState.
 */
package net.caltano.eliminate.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.game.GameState;
import net.caltano.hlzzx.R;
import net.caltano.util.ScreenUtils;
import net.caltano.util.ViewHelper;

public final class CellHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static int cellSize;

    ImageView icon;
    ImageView selectedIcon;
    static Drawable selectedDrawable;
    static Drawable[] drawables = new Drawable[GameState.ICONS.length];

    int position;
    Cell cell;

    public CellHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.b3));
        View itemView = this.itemView;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Layout params are rewritten only when their height differs from the shared cell size.
        if (params.height != cellSize) {
            params.height = cellSize;
            itemView.setLayoutParams(params);
        }
        itemView.setOnClickListener(this);
        icon = (ImageView) itemView.findViewById(R.id.gy);
        selectedIcon = (ImageView) itemView.findViewById(R.id.f5);
    }

    /**
     * 加载资源
     */
    public static void loadResources(Context context) {
        DisplayMetrics metrics = ScreenUtils.getScreenMetrics(context);
        int width, height;
        // The smaller dimension is used as width, so cell size is the same in portrait and
        // landscape.
        if (metrics.heightPixels > metrics.widthPixels) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            width = metrics.heightPixels;
            height = metrics.widthPixels;
        }
        // Example: a 1080-pixel short side with 6 dp equal to 18 pixels gives (1080 - 18) / 10 =
        // 106 pixels, rounded down.
        cellSize = (width - ViewHelper.dpToPx(context, 6)) / 10;
        Resources resources = context.getResources();
        // Index 0 is skipped; type 0 counts as empty in Cell.isEmpty and is never drawn.
        for (int i = 1; i < GameState.ICONS.length; i++) {
            drawables[i] = resources.getDrawable(GameState.ICONS[i]);
        }
        selectedDrawable = resources.getDrawable(R.mipmap.z);
    }

    public static void clearResources() {
        for (int i = 0; i < GameState.ICONS.length; i++) {
            drawables[i] = null;
        }
    }

    @Override
    public void onClick(View v) {
        GameState state = GameState.getInstance(v.getContext());
        // Clicks are ignored while input is blocked.
        if (state.isInputBlocked()) return;

        int row = position / 10, column = position % 10;

        Cell clickedCell = state.getCube(row, column);
        // isSameType is false when either cell is null, so a click on a lone cell or on no cell
        // produces no match.
        boolean hasNeighbor = Cell.isSameType(clickedCell, state.getCube(row - 1, column)) ||
                Cell.isSameType(clickedCell, state.getCube(row + 1, column)) ||
                Cell.isSameType(clickedCell, state.getCube(row, column - 1)) ||
                Cell.isSameType(clickedCell, state.getCube(row, column + 1));
        if (!hasNeighbor) return;

        // Input is blocked from the first click that produces a match until the match is done.
        state.setInputBlocked(true);
        // 收集所有相连的同类方块
        List<Cell> matchedCells = new ArrayList<>();
        matchedCells.add(state.getCube(row, column));
        // The loop reads size() on every pass, so cells that collectNeighbors appends are expanded
        // too. The group floods outward until the list stops growing.
        for (int i = 0; i < matchedCells.size(); i++) {
            Cell cell = matchedCells.get(i);
            state.collectNeighbors(matchedCells, cell.row, cell.column, cell.type);
        }
        for (int i = 0; i < state.matchListeners.size(); i++) {
            state.matchListeners.get(i).onMatch(matchedCells);
        }
    }
}
