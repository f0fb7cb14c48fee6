/*
 * Tests PatternView's touch handling through its listener. Events go through dispatchTouchEvent,
 * each listener call is logged in calls as text, and the tests compare the whole log, so both
 * which calls happen and their order are checked. The view is measured and laid out at a given
 * size, and cell positions follow from that size.
 */
package com.evmero.redgreen.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {

    /**
     * Writes each listener call as text, cells as row*3+column digits.
     */
    private final List<String> calls = new ArrayList<>();

    private static String digits(List<PatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            // row * 3 + column numbers the cells 0 to 8 along the rows; row 2, column 1 gives 7.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    private PatternView patternView(int width, int height) {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication(), null);
        // Measuring with EXACTLY and then laying out fixes the view at the given width and height,
        // from which the cell sizes follow.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() {
                calls.add("start");
            }

            public void onPatternCleared() {
                calls.add("cleared");
            }

            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
                calls.add("added " + digits(pattern));
            }

            public void onPatternDetected(List<PatternView.Cell> pattern) {
                calls.add("detected " + digits(pattern));
            }
        });
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the event is recycled after dispatch, so the view
        // must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchesMapToCellsByViewSizeAndReportInOrder() {
        // 600 x 300: cells are 200 wide and 100 high, centres at x 100/300/500 and y 50/150/250.
        PatternView view = patternView(600, 300);
        touch(view, MotionEvent.ACTION_DOWN, 110, 40);   // cell 0
        touch(view, MotionEvent.ACTION_MOVE, 300, 100);  // between rows 0 and 1: no cell
        touch(view, MotionEvent.ACTION_MOVE, 500, 60);   // cell 2, joining cell 1 passed over
        touch(view, MotionEvent.ACTION_MOVE, 300, 150);  // cell 4
        touch(view, MotionEvent.ACTION_MOVE, 110, 40);   // cell 0 again: already used
        touch(view, MotionEvent.ACTION_UP, 95, 255);     // cell 6
        // Each added call carries the whole pattern so far, and cell 1 gets its own call before
        // cell 2 in the same move.
        assertEquals(Arrays.asList("start", "added 0", "added 01", "added 012", "added 0124",
                "added 01246", "detected 01246"), calls);

        // A new touch over the shown pattern clears it first; a touch between cells starts nothing.
        calls.clear();
        // (200, 100) lies on the line between columns 0 and 1 and between rows 0 and 1, so the
        // DOWN hits no cell but still clears the shown pattern; start waits for cell 8.
        touch(view, MotionEvent.ACTION_DOWN, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 500, 250);  // cell 8 starts the pattern late
        // CANCEL ends the pattern with cleared, not detected.
        touch(view, MotionEvent.ACTION_CANCEL, 500, 250);
        assertEquals(Arrays.asList("cleared", "start", "added 8", "cleared"), calls);
    }

    @Test
    public void clearPatternIsSilentAndStealthStillReports() {
        // 300 x 300 gives 100 px cells with centres at 50, 150 and 250.
        PatternView view = patternView(300, 300);
        // Stealth mode is on, yet the expected listener calls are the same as without it.
        view.setInStealthMode(true);
        touch(view, MotionEvent.ACTION_DOWN, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 50, 50);      // jumps the centre diagonally
        // clearPattern adds nothing to the log, and no cleared appears before the second start.
        view.clearPattern();
        // After clearPattern a new touch has nothing to clear.
        touch(view, MotionEvent.ACTION_DOWN, 150, 50);
        touch(view, MotionEvent.ACTION_UP, 150, 50);
        // The diagonal from cell 8 to cell 0 passes the centre, so cell 4 is added between them.
        assertEquals(Arrays.asList("start", "added 8", "added 84", "added 840", "detected 840",
                "start", "added 1", "detected 1"), calls);
    }
}
