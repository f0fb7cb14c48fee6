/*
 * Drives swipe gestures on a list whose view holders are AppManagerSwipeAdapter.MainVH, moving
 * only each row's foreground layout so that what lies behind it shows during a swipe. A finished
 * swipe goes to the listener with the row's adapter position, and while the row is drawn its hand
 * icon switches with the swipe's direction. Every drawing and clearing method casts the view
 * holder to MainVH, so the list's adapter must produce only that type.
 */
package com.evmero.redgreen.appmanager_swipe_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.AppManagerSwipeAdapter;
import com.evmero.redgreen.applog.RedGreenLog;

public class RecyclerItemTouchHelperNew extends ItemTouchHelper.SimpleCallback {


    private RecyclerItemTouchHelperListener listener;
    private Context context;

    /**
     * dragDirs and swipeDirs go straight to SimpleCallback and fix which gestures are allowed.
     */
    public RecyclerItemTouchHelperNew(Context context, int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {

        super(dragDirs, swipeDirs);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports every move as accepted without reordering anything itself.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // The listener is told before the left-swipe icon is hidden.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());

        // A left swipe also hides the row's move icon.
        if (direction == ItemTouchHelper.LEFT) {
            AppManagerSwipeAdapter.MainVH customViewHolder = (AppManagerSwipeAdapter.MainVH) viewHolder;
            customViewHolder.moveicon.setVisibility(View.GONE);
        }
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Resets only the foreground layout, since that is the view moved in onChildDraw.
        final RelativeLayout foregroundView = ((AppManagerSwipeAdapter.MainVH) viewHolder).parentView;

        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The helper passes null when nothing is selected, and then there is no view to mark.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((AppManagerSwipeAdapter.MainVH) viewHolder).parentView;

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((AppManagerSwipeAdapter.MainVH) viewHolder).parentView;

        // Moves the foreground layout by dX and dY instead of the whole item view.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        final RelativeLayout foregroundView = ((AppManagerSwipeAdapter.MainVH) viewHolder).parentView;
        final View move_right_layout = ((AppManagerSwipeAdapter.MainVH) viewHolder).moveiconlayout;
        final ImageView swipeHandIcon = ((AppManagerSwipeAdapter.MainVH) viewHolder).handSwipeIv;


        // The icon follows the sign of dX: negative shows the left icon and hides the move layout,
        // positive shows the right icon, and zero shows the grey one, so dX of -40 picks
        // ic_swipe_left.
        if (dX < 0) {
            swipeHandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_swipe_left));
            move_right_layout.setVisibility(View.GONE);
        } else if (dX > 0) {
            swipeHandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_swipe_right));
        } else {
            swipeHandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_swipe_grey));
        }

        RedGreenLog.d("onSwiping","----dX----> "+dX+" ------dY----> "+dY+
                "---isCurrentlyActive---> "+isCurrentlyActive+" ----activeState---> "+actionState);

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Keeps the default mapping of relative directions to absolute ones.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
