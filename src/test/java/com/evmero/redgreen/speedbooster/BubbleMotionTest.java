/*
 * Checks CircleNode without a view. translateAnimation moves a bubble toward a target on its own
 * time, so settle() polls the public animation flag before positions are read. The radius
 * comparator must sort ascending.
 */
package com.evmero.redgreen.speedbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.evmero.redgreen.speedbooster.data.CircleNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * A bubble sent somewhere by its animation, with its text companion, and bubbles sorted by radius.
 * Native graphics, for the path the animation samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleMotionTest {

    @Test
    public void aBubbleMovesWhereItIsSentAndPullsItsTextAlong() throws Exception {
        // One pixel right and one down: a path 1.41 long.
        CircleNode bubble = node(100, 100, 10);
        bubble.translateAnimation(new PointF(101, 101));
        settle(bubble);
        assertTrue("moved right", bubble.getStartX() > 100);
        assertTrue("moved down", bubble.getStartY() > 100);

        // Straight down, its text 50 px to the right, farther than the two radii.
        bubble = node(100, 100, 10);
        CircleNode text = node(150, 100, 10);
        bubble.setRelativeNode(text);
        bubble.translateAnimation(new PointF(100, 150));
        settle(bubble);
        // The bubble ends within 1 px of the target y.
        assertEquals(150, bubble.getStartY(), 1);
        // The text follows at the sum of the radii.
        assertEquals(20, Math.hypot(text.getStartX() - bubble.getStartX(), text.getStartY() - bubble.getStartY()), 2);
    }

    @Test
    public void radiusComparatorOrdersBySize() {
        List<CircleNode> nodes = Arrays.asList(node(0, 0, 30), node(0, 0, 10), node(0, 0, 20));
        nodes.sort(CircleNode.radiusComparator);
        // The radii are cast to int and joined, so a wrong order shows all three values in the
        // failure message.
        assertEquals("10 20 30", (int) nodes.get(0).getRadius() + " " + (int) nodes.get(1).getRadius() + " " + (int) nodes.get(2).getRadius());
    }

    private static CircleNode node(float x, float y, float radius) {
        CircleNode node = new CircleNode();
        node.setStartX(x);
        node.setStartY(y);
        node.setRadius(radius);
        return node;
    }

    private static void settle(CircleNode bubble) throws InterruptedException {
        // 300 sleeps of 10 ms cap the wait at about 3 s; after that the test asserts on whatever
        // position was reached.
        for (int i = 0; i < 300 && bubble.animation; i++) {
            Thread.sleep(10);
        }
    }
}
