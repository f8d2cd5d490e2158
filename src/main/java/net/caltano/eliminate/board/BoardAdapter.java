/*
 * RecyclerView adapter that draws the game board from GameState with one item per cell. It links
 * each bound cell to its icon view, so the cell can reach its on-screen icon.
 */
package net.caltano.eliminate.board;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.game.GameState;

public final class BoardAdapter extends RecyclerView.Adapter {
    private GameState boardModel;

    public BoardAdapter(Context context) {
        boardModel = GameState.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(parent);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final CellHolder cellViewHolder = (CellHolder) holder;
        super.onViewRecycled(holder);
        // Drops the cell's reference to an icon that is about to be reused for another position.
        if (cellViewHolder.cell != null) {
            cellViewHolder.cell.view = null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellHolder cellViewHolder = (CellHolder) holder;
        // Positions run row by row, ten per row: position 37 maps to row 3, column 7.
        Cell item = boardModel.getCube(position / 10, position % 10);
        cellViewHolder.cell = item;
        cellViewHolder.position = position;
        //不为空
        if (!Cell.isEmpty(item)) {
            cellViewHolder.icon.setImageDrawable(CellHolder.drawables[item.type]);
            // The cell holds this icon only while bound; onViewRecycled clears it.
            cellViewHolder.cell.view = cellViewHolder.icon;
            cellViewHolder.icon.setVisibility(View.VISIBLE);
            cellViewHolder.itemView.setVisibility(View.VISIBLE);
            if (item.selected) {
                cellViewHolder.selectedIcon.setImageDrawable(CellHolder.selectedDrawable);
            } else {
                // The overlay is cleared explicitly because a reused holder may still show the
                // selection of its previous cell.
                cellViewHolder.selectedIcon.setImageDrawable(null);
            }
        } else {
            cellViewHolder.selectedIcon.setImageDrawable(null);
            // INVISIBLE hides an empty cell while keeping its measured size.
            cellViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return GameState.getBoardSize() * GameState.getBoardSize();
    }
}
