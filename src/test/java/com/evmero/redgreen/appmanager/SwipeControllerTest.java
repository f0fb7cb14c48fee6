/*
 * Drives a SwipeController by hand on a three-row RecyclerView laid out at 1080 by 1000, where
 * each row is 200px tall, so the second row spans y 200 to 400. The test feeds onChildDraw calls
 * and touch events in the order a swipe produces them. It collects every position passed to the
 * left action and the top of every bitmap drawn on an overriding Canvas. It then checks that each
 * released swipe acts once, and that a later tap, whether outside the rows or on the drawn button,
 * adds no action.
 */
package com.evmero.redgreen.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.appmanager_swipe_controller.SwipeController;
import com.evmero.redgreen.appmanager_swipe_controller.SwipeControllerActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A row swiped open past 100px: its side action and the button drawn behind it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeControllerTest {

    @Test
    public void aRowSwipedOpenActsOnceAndDrawsItsIconInItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // A fixed 200px height makes the row bounds predictable: position 0 is y 0..200,
                // position 1 is 200..400 and position 2 is 400..600, which the icon checks and the
                // taps at y 300 and y 900 rely on.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // The explicit measure and layout pass creates and places the row holders now; before any
        // layout, findViewHolderForAdapterPosition below would find no holder for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);

        List<Integer> actedOn = new ArrayList<>();
        // Only the left action is overridden, and each call appends its position, so the list's
        // length counts how many times the action fired.
        SwipeController controller = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onLeftClicked(int position) {
                actedOn.add(position);
            }
        });
        List<Float> iconTops = new ArrayList<>();
        // A real bitmap backs the canvas so drawing calls are valid, while drawBitmap is
        // overridden to record each icon's top instead of painting it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                iconTops.add(top);
            }
        };

        // Swiped 150px to the right and released: the left side's action, once.
        controller.onChildDraw(canvas, list, second, 150, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // The release is sent between an active and an inactive onChildDraw at the same 150px
        // offset, with y 300 inside the second row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 300, 0));
        controller.onChildDraw(canvas, list, second, 150, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
        // onDraw runs after the last onChildDraw, so the button is drawn for the row's settled
        // state; exactly two bitmaps are expected, each with a top inside 200..400, the second
        // row's bounds.
        controller.onDraw(canvas, activity, null);
        assertEquals(2, iconTops.size());
        for (float top : iconTops) {
            assertTrue(top >= 200 && top < 400);
        }

        // A tap below the rows closes the row without acting again.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 540, 900, 0));
        // Still a single entry for position 1: the first release acted, and the tap outside added
        // nothing.
        assertEquals(Collections.singletonList(1), actedOn);

        // Swiped open again, a tap on its drawn button closes it without acting a second time.
        controller.onChildDraw(canvas, list, second, 150, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // Later event times than the first sequence keep the events ordered for the list's touch
        // handling.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 300, 0));
        controller.onChildDraw(canvas, list, second, 150, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
        controller.onDraw(canvas, activity, null);
        // x 40 falls within the 150px strip that the swipe uncovers on the left, and y 300 is
        // inside the second row, so this tap lands on the drawn button.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 40, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 40, 300, 0));
        // Two entries for position 1, one for each released swipe; the tap on the button added
        // none.
        assertEquals(Arrays.asList(1, 1), actedOn);
    }
}
