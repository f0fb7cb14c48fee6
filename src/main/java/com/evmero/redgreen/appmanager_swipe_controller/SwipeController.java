package com.evmero.redgreen.appmanager_swipe_controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenLog;

/**
 * Swipe callback that holds a row partly open with a button revealed instead of finishing the
 * swipe. It moves between states by swapping touch listeners on the RecyclerView; onSwiped does
 * nothing.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Set when the finger lifts during a swipe. convertToAbsoluteDirection reads it to stop
     * ItemTouchHelper completing the swipe.
     */
    private boolean touchReleased = false;

    private SwipeState swipeState = SwipeState.GONE;
    SwipeControllerActions actions = null;

    // holds the view holder last drawn by onChildDraw
    RecyclerView.ViewHolder currentViewHolder = null;

    /**
     * This is non-null only after drawButtons ran while a side was visible. The reset listener
     * fires actions only in that case.
     */
    private ImageView activeIcon = null;
    // the button drawn for the visible side; a tap on it fires that side's action
    private RectF activeRect = null;
    // set when the release of the swipe has fired the visible side's action
    private boolean firedOnRelease = false;
    SwipeControllerListener swipeListener;

    public SwipeController(SwipeControllerActions actions) {
        this.actions = actions;
    }



    private void drawIcon(Bitmap bitmap, Canvas canvas, RectF buttonInstance, Paint p) {
        float middleX = buttonInstance.centerX();

        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(60);

        // This centres the bitmap on the button. For example, centre 40 with a 24px-wide bitmap
        // gives x = 28.
        float x = middleX - bitmap.getWidth() / 2;
        canvas.drawBitmap(bitmap, x, buttonInstance.centerY() - bitmap.getHeight() / 2, p);
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder, Context context) {

        View itemView = viewHolder.itemView;
        Paint p = new Paint();


        // An 80px-wide strip with corner radius 16 is drawn at each edge of the row.
        RectF leftDragRect = new RectF(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + 80, itemView.getBottom());
        p.setColor(context.getResources().getColor(R.color.appManager_move_greenColor));
        c.drawRoundRect(leftDragRect, 16, 16, p);
        drawIcon(
                drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_delete_black_24dp)),
                c,
                leftDragRect,
                p);

        // These views are never attached to a layout. They serve only as the non-null marker
        // stored in activeIcon.
        ImageView leftIcon = new ImageView(context);
        leftIcon.setImageDrawable(
                context.getResources().getDrawable(R.drawable.ic_delete_black_24dp));


        ImageView rightIcon = new ImageView(context);
        rightIcon.setImageDrawable(
                context.getResources().getDrawable(R.drawable.ic_delete_black_24dp)
        );


        RectF rightRect = new RectF(itemView.getRight() - 80, itemView.getTop(),
                itemView.getRight(),
                itemView.getBottom());
        p.setColor(context.getResources().getColor(R.color.appManager_uninstall_redColor));
        c.drawRoundRect(rightRect, 16, 16, p);
        drawIcon(drawableToBitmap(context.getResources()
                        .getDrawable(R.drawable.ic_delete_black_24dp)),
                c,
                rightRect,
                p);


        // This is reset on every draw so activeIcon always matches the current swipeState.
        activeIcon = null;

        if (swipeState == SwipeState.LEFT_VISIBLE) {
            activeIcon = leftIcon;
            activeRect = leftDragRect;
        } else if (swipeState == SwipeState.RIGHT_VISIBLE) {
            activeIcon = rightIcon;
            activeRect = rightRect;
        }
    }





    /**
     * Sets the clickable state of every child of the RecyclerView.
     */
    private void setChildrenClickable(RecyclerView recyclerView, boolean clickable) {
        // Only the children currently attached are affected, not rows scrolled out of view.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.setClickable(clickable);
        }
    }

    /**
     * Attaches a touch listener to the RecyclerView which, on the next
     * touch down, replaces itself with the reset listener.
     */
    private void attachTouchDownListener(Canvas c,
                                         RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                         float dX, float dY, int actionState, boolean isActive) {
        // Returning false lets the RecyclerView still handle the touch normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    attachResetListener(c, recyclerView, viewHolder,
                            dX, dY, actionState, isActive);
                }
                return false;
            }
        });
    }

    /**
     * Attaches a touch listener to the RecyclerView which, when the touch is
     * released, updates the swipe state from the horizontal displacement and
     * notifies the actions.
     */
    private void attachSwipeListener(Canvas c,
                                     RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder,
                                     float dX, float dY, int actionState, boolean isActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // update state of touchReleased based on action
                touchReleased = (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP);

                if (touchReleased) {
                    // A 100px threshold applies each way. dX below -100 reveals the right button
                    // and dX above 100 reveals the left; anything between leaves the state GONE.
                    // dX is the value from the frame that attached this listener.
                    if (dX < -100) {
                        swipeState = SwipeState.RIGHT_VISIBLE;
                        actions.onRightClicked(viewHolder.getAdapterPosition());
                    } else if (dX> 100) {
                        swipeState = SwipeState.LEFT_VISIBLE;
                        actions.onLeftClicked(viewHolder.getAdapterPosition());
                    }

                    // a side is visible: wait for the next touch and make the children clickable again
                    if (swipeState != SwipeState.GONE) {
                        attachTouchDownListener(
                                c,recyclerView, viewHolder, dX,
                                dY, actionState, isActive);

                        setChildrenClickable(recyclerView, true);
                        firedOnRelease = true;
                        RedGreenLog.d("--------------> ", "---oooooooo-------> ");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Attaches a touch listener to the RecyclerView which, on touch up,
     * redraws the item at its original position, notifies the actions for the
     * visible side unless the release already did and resets the swipe state.
     */
    private void attachResetListener(Canvas c,
                                     RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder,
                                     float dX, float dY, int actionState, boolean isActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The row is redrawn at its resting position, with dX 0.
                    SwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isActive);
                    // A no-op listener replaces this one so later touches trigger nothing until
                    // the next swipe.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setChildrenClickable(recyclerView, true);
                    touchReleased = false;

                    // Actions fire only if a button was drawn while a side was visible, the tap
                    // lands on it and the release of the swipe has not fired them already.
                    if (actions != null && activeIcon != null && !firedOnRelease && activeRect.contains(event.getX(), event.getY())) {
                        if (swipeState == SwipeState.LEFT_VISIBLE) {
                            actions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (swipeState == SwipeState.RIGHT_VISIBLE) {
                            actions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    // With the state back to GONE and the holder cleared, onDraw stops drawing
                    // buttons.
                    swipeState = SwipeState.GONE;
                    firedOnRelease = false;
                    currentViewHolder = null;
                }
                return false;
            }
        });

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 gives ItemTouchHelper no allowed direction, so the swipe is not completed
        // and the row stays where onChildDraw clamps it. The flag stays true while a side is
        // visible, so later calls keep returning 0.
        if (touchReleased) {
            touchReleased = swipeState != SwipeState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }




    public Bitmap drawableToBitmap(Drawable drawable) {

        // Handle the case where the Drawable is already a BitmapDrawable
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The drawable's own bitmap is returned, not a copy.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Create a new Bitmap with the dimensions of the Drawable
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable (-1), get a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Use default size if intrinsic dimensions are non-positive
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }

        // Draw the Drawable onto the Bitmap using a Canvas
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap so the drawable fills all of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Swipe is allowed both left and right, with no drag directions.
        return makeMovementFlags(0, 0 | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // While a side is visible, dX is clamped so the row stays at least 100px open. For
        // example, dX 40 in LEFT_VISIBLE is drawn at 100, and dX -30 in RIGHT_VISIBLE is drawn at
        // -100.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (swipeState != SwipeState.GONE) {
                if (swipeState == SwipeState.LEFT_VISIBLE) {
                    dX = Math.max(dX, 100);
                }

                if (swipeState == SwipeState.RIGHT_VISIBLE) {
                    dX = Math.min(dX, -100);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // The listener is reattached on every frame so that it captures the newest dX.
                attachSwipeListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        if (swipeState == SwipeState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Remembered so onDraw knows which row to draw buttons behind.
        currentViewHolder = viewHolder;
    }


    /**
     * Draws the buttons behind the last drawn view holder, if any.
     * @param context the context used to load the colors and drawables
     * @param swipeListener the listener stored by this controller
     */
    public void onDraw(Canvas c, Context context, SwipeControllerListener swipeListener) {
        this.swipeListener = swipeListener;
        if (currentViewHolder != null) {
            drawButtons(c, currentViewHolder, context);
        }
    }


}
