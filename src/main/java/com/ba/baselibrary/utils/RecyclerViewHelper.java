/*
 * Attaches an ItemTouchHelper to a RecyclerView so items can be reordered by dragging, while
 * swiping is disabled. During a drag the callback swaps entries of the backing list in step with
 * the adapter. It also turns off the SwipeRefreshLayout so the gesture is not taken as a
 * pull-to-refresh, and vibrates once when a drag begins. The optional ItemTouchListener is told of
 * each move, of selection changes and of the drag ending, so the caller can persist the new order.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.os.Vibrator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.List;

/**
 * 说明: RecyclerView辅助类 主要用于拖动
 */
public class RecyclerViewHelper {
    public static void setItemTouchHelper(final Context context, final SwipeRefreshLayout swipeRefresh,
                                          RecyclerView recycleView, final List list, final RecyclerView.Adapter adapter,
                                          final ItemTouchListener listener) {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Grids may drag in all four directions and any other layout only vertically; the
                // swipe flags are zero, which is why onSwiped is left empty.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                            0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                // The item moves by adjacent swaps rather than one swap, so the items in between
                // each shift by one place. Dragging from 1 to 4 swaps (1,2), (2,3) and (3,4),
                // leaving the old item 1 at position 4 and the old items 2 to 4 at positions 1 to
                // 3.
                if (fromPosition < toPosition) {//分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                // The listener runs after the list is reordered but before the adapter is told,
                // and it may be called several times per drag, once for each step the item passes.
                if (listener != null) {
                    listener.onSaveList(fromPosition, toPosition);
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true tells ItemTouchHelper the move was accepted, so dragging
                // continues from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (listener != null) {
                    listener.clearView(recyclerView, viewHolder);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any non-idle state here means a drag has started; the idle state arrives when
                // the item is released, and that re-enables pull-to-refresh.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    swipeRefresh.setEnabled(false);
                    if (listener != null) {
                        listener.onSelectedChanged(viewHolder, actionState);
                    }
                    Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(70L);
                } else {
                    swipeRefresh.setEnabled(true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recycleView);
    }

    /**
     * 拖动监听接口
     */
    public interface ItemTouchListener {
        /**
         * Called when the dragged item's view is reset after the drag ends, after the default
         * reset has run.
         */
        void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

        /**
         * Called on each step of a drag, with the positions already applied to the list.
         */
        void onSaveList(int fromPosition, int toPosition);
    }
}
