/*
 * Checks that PatternUtils.convertPattern turns a drawn pattern into one digit per cell in drawing
 * order. It draws on a real PatternView and converts the cells the view reports when it detects a
 * pattern.
 */
package com.evmero.redgreen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evmero.redgreen.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternUtilsTest {

    /**
     * Draws through the centres of the given cells ({row, column}) on a 300 x 300 pattern view and
     * returns the converted pattern it reports.
     */
    private static String draw(int[]... cells) {
        // Built with no attributes; layout alone makes it 300 x 300, so each cell is 100 px.
        PatternView view = new PatternView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 300, 300);
        // A one-element array lets the anonymous listener store the result; it stays null if no
        // pattern is detected.
        final String[] converted = new String[1];
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<PatternView.Cell> pattern) {
                converted[0] = PatternUtils.convertPattern(pattern);
            }
        });
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first event is DOWN, the last is UP and the rest are MOVE; a single cell would
            // get only DOWN and never be detected.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A cell's centre is 50 + index * 100, with x from the column and y from the row, so
            // {2, 1} is (150, 250); time + i keeps event times rising.
            view.onTouchEvent(MotionEvent.obtain(time, time + i, action, 50 + cells[i][1] * 100, 50 + cells[i][0] * 100, 0));
        }
        return converted[0];
    }

    @Test
    public void patternsBecomeTheirCellDigitsInDrawingOrder() {
        // An L down the left column and along the bottom row.
        String lShape = draw(new int[]{0, 0}, new int[]{1, 0}, new int[]{2, 0}, new int[]{2, 1}, new int[]{2, 2});
        // Each digit is row * 3 + column of a drawn cell: (0,0), (1,0), (2,0), (2,1), (2,2) give
        // 0, 3, 6, 7, 8.
        assertEquals("03678", lShape);
        assertEquals(lShape, draw(new int[]{0, 0}, new int[]{1, 0}, new int[]{2, 0}, new int[]{2, 1}, new int[]{2, 2}));
        // The same cells drawn backwards are another pattern.
        assertNotEquals(lShape, draw(new int[]{2, 2}, new int[]{2, 1}, new int[]{2, 0}, new int[]{1, 0}, new int[]{0, 0}));
    }
}
