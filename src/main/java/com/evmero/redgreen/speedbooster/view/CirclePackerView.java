/*
 * Lays out and draws a set of circle nodes that drift toward an attraction point while pushing
 * each other apart, with optional text companion nodes and dropped nodes placed outside the
 * container. init sizes the view and creates the lists and paints. addNode then takes the new node
 * lists, moves dropped nodes past the container edges and starts a background task that caches
 * each node's image by ID. When that task ends, layoutNodesRandomly scatters the nodes, creates
 * text companions and moves everything into mListCircleNode. onDraw runs one relaxLayout step
 * whenever there are nodes, and relaxLayout ends with invalidate, so the view keeps redrawing and
 * the layout settles over many frames.
 */
package com.evmero.redgreen.speedbooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evmero.redgreen.speedbooster.data.CircleNode;
import com.evmero.redgreen.speedbooster.tools.Vector2D;
import com.evmero.redgreen.speedbooster.utils.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Callers share state through the public list and node fields, and the container size lives in
 * static fields, so every instance of the view sees the size set by the latest init call.
 */
public class CirclePackerView extends View {

    /**
     * Current container size; used for the layout params, the spot where non-draggable nodes are
     * pinned, the right-hand bound for collision moves and the centers set by fixObject and
     * setAlign.
     */
    public static int containerWidth;
    public static int containerHeight;
    /**
     * Size given to init; sets the initial center, the column width for random placement, the
     * bottom bound for collision moves and the edges used to push dropped nodes out of view.
     */
    public static int initialContainerWidth, initialContainerHeight;
    /**
     * relaxLayout's collision and centering steps never move this node, and onDraw draws the
     * dropped circles before it so it stays above them.
     */
    public CircleNode mDraggingCircle = null;
    /**
     * Set by fixObject; while its transition is off, its position is the attraction center, and
     * relaxLayout's collision and centering steps move neither it nor its companion.
     */
    public CircleNode mFixCircle = null;
    /**
     * Holds the laid-out nodes, owners and their text companions alike; relaxLayout re-sorts it by
     * distance key on every call, so an index does not point to the same node across frames.
     */
    public List<CircleNode> mListCircleNode;
    public SparseArray<CircleNode> mCirclePointer;
    /**
     * Nodes that addNode placed outside the container; they are drawn but never moved by
     * relaxLayout.
     */
    public List<CircleNode> mListDropNode;
    /**
     * Nodes waiting for their images; addNode makes this the caller's own list, and
     * layoutNodesRandomly empties it once the nodes move into mListCircleNode.
     */
    public List<CircleNode> firstDrawCircleNode;
    /**
     * Nodes in this stack are skipped by the collision and centering steps, and their circle is
     * not drawn.
     */
    public Stack<CircleNode> deletedNode;
    /**
     * Nodes in this stack are skipped by the collision and centering steps, and their text is not
     * drawn.
     */
    public Stack<CircleNode> deletedRelativeNode;
    private Paint circlePaint, dropPaint, textPaint, descPaint;
    private Canvas canvas;
    private Vector2D offset;
    private Point center;
    /**
     * Drawn circles shrink by this many pixels, and the collision test adds it to the squared
     * touching distance as a small tolerance.
     */
    private int borderWidth = 3;
    private ImageLoader imageLoader;

    public boolean dragging = false;

    public boolean insideTransitionCalculation = false;
    public boolean goInside = false;

    public boolean outSideTransitionCalculation = false;
    public boolean goOutSide = false;

    /**
     * Supplied by each addNode call; shown before the images load and hidden when layout starts.
     */
    private ProgressBar progressBar = null;

    private Context context;

    public CirclePackerView(Context context) {
        super(context);
        this.context = context;
    }

    public CirclePackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CirclePackerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Latest loader task, kept so the next addNode can cancel it.
     */
    private BitmapLoadTask bitmapLoadTask;

    /**
     * Fills the ImageLoader cache, keyed by node ID, for the pending nodes and the dropped nodes.
     * It returns null, and the layout runs in onPostExecute, on the UI thread, after every
     * download has finished or failed. It reads copies of both lists as addNode left them, since
     * a later addNode clears and replaces them, and cancels this task so that it lays out nothing.
     */
    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Scratch slots for the most recent bitmap each loop fetched.
         */
        Bitmap cachedBitmap, dropBitmap;
        /**
         * These initializers run when addNode constructs the task on the UI thread, after addNode
         * has filled the view's lists.
         */
        List<CircleNode> firstDrawCircleNode = new ArrayList<CircleNode>(CirclePackerView.this.firstDrawCircleNode);
        List<CircleNode> mListDropNode = new ArrayList<CircleNode>(CirclePackerView.this.mListDropNode);

        /**
         * A node's own bitmap is stored under its ID as it is. Otherwise, a URL longer than one
         * character after trimming is fetched. A malformed URL or an I/O error is printed and the
         * node is left with no cached image, so onDraw draws only its colored circle.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            if (firstDrawCircleNode != null && firstDrawCircleNode.size() > 0) {
                for (int index = 0; index < firstDrawCircleNode.size(); index++) {

                    String imageUrl = firstDrawCircleNode.get(index).getUrl();

                    Bitmap bitmap = firstDrawCircleNode.get(index).getImgBitmap();

                    if (bitmap == null) {
                        if (imageUrl != null && imageUrl.trim().length() > 1) {
                            cachedBitmap = imageLoader.getBitmap(firstDrawCircleNode.get(index).getCircleNodeID());

                            URL url;
                            try {

                                // The download runs only when the cache has nothing under the
                                // node's ID.
                                if (cachedBitmap == null) {
                                    url = new URL(imageUrl);

                                    // openStream blocks on the network, which is why this work
                                    // runs in doInBackground rather than on the UI thread.
                                    InputStream in = url.openStream();

                                    if (in != null) {
                                        cachedBitmap = BitmapFactory.decodeStream(in);
                                        in.close();

                                        imageLoader.setImageInCache(cachedBitmap, firstDrawCircleNode.get(index).getCircleNodeID());
                                    }
                                } else {
                                    Bitmap cachedBitmap = imageLoader.getBitmap(firstDrawCircleNode.get(index).getUrl());
                                    if (cachedBitmap != null) {
                                        imageLoader.setImageInCache(cachedBitmap, firstDrawCircleNode.get(index).getCircleNodeID());
                                    }
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        imageLoader.setImageInCache(bitmap, firstDrawCircleNode.get(index).getCircleNodeID());
                    }
                }
            }
            // Dropped nodes follow the same rules, except that a fresh download replaces the cache
            // lookup whenever a URL is present.
            if (mListDropNode != null && mListDropNode.size() > 0) {
                for (int i = 0; i < mListDropNode.size(); i++) {
                    String imageUrl = mListDropNode.get(i).getUrl();

                    Bitmap bitmap = mListDropNode.get(i).getImgBitmap();

                    if (bitmap == null) {
                        if (imageUrl != null && imageUrl.trim().length() > 1) {
                            dropBitmap = imageLoader.getBitmap(mListDropNode.get(i).getCircleNodeID());
                            URL url;
                            try {
                                url = new URL(imageUrl);

                                InputStream in = url.openStream();

                                if (in != null) {
                                    dropBitmap = BitmapFactory.decodeStream(in);
                                    in.close();

                                    imageLoader.setImageInCache(dropBitmap, mListDropNode.get(i).getCircleNodeID());
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        imageLoader.setImageInCache(bitmap, mListDropNode.get(i).getCircleNodeID());
                    }
                }
            }
            // Images are handed over only through the cache, so the result is always null and
            // onPostExecute ignores it.
            return null;
        }

        /**
         * Runs on the UI thread only for a task that was not cancelled. It lays out the view's own
         * firstDrawCircleNode, which is the list addNode stored, not this task's copy.
         */
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            progressBar.setVisibility(View.INVISIBLE);
            layoutNodesRandomly();
        }

        /**
         * Runs on the UI thread before doInBackground; progressBar is the one addNode set just
         * before starting this task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Squared distance from the attraction center, used as the sort key; the offsets are cut to
     * int first. For a circle at (130, 240) and a center at (100, 200), it gives 30² + 40² = 2500.
     */
    private int distanceSquaredFromCenter(CircleNode circle) {
        int startX = (int) (circle.getStartX() - center.x);
        int startY = (int) (circle.getStartY() - center.y);
        return (startX * startX + startY * startY);
    }

    /**
     * Places the pending nodes at random positions, adds text companions, moves everything into
     * mListCircleNode and then runs one relaxLayout step. Called from onPostExecute on the UI
     * thread.
     */
    private void layoutNodesRandomly() {

        Random r = new Random();

        double requiredArea = 0.0;

        for (int index = 0; index < firstDrawCircleNode.size(); index++) {
            double radius = firstDrawCircleNode.get(index).getRadius();

            // Each node counts as 8·r², so two nodes of radius 10 need 1600 square pixels. result
            // is -1, 0 or 1 as the container area is smaller than, equal to or larger than that
            // total.
            requiredArea += (radius * radius) * 8;
        }

        double availableArea = (initialContainerHeight) * (initialContainerWidth);
        int result = (availableArea < requiredArea ? -1 : (availableArea == requiredArea ? 0 : 1));

        // getLayoutParams must be non-null here, so the view needs layout params before layout
        // runs. onSizeChanged is then called directly so that drawing stays enabled.
        this.getLayoutParams().width = containerWidth;
        this.getLayoutParams().height = containerHeight;

        onSizeChanged(containerWidth, containerHeight, containerWidth, containerHeight);

        // The center goes back to the middle of the container, so a center set earlier by setAlign
        // or fixObject does not survive a new layout.
        center = new Point();
        center.x = initialContainerWidth / 2;
        center.y = initialContainerHeight / 2;

        // area budget of one container-wide column before moving on to the next one
        double maxRowArea = initialContainerWidth * initialContainerWidth;
        double columnArea = 0.0;
        int startValue = 0;
        int containerX = initialContainerWidth;
        int containerY = initialContainerHeight;

        for (int index = 0; index < firstDrawCircleNode.size(); index++) {

            CircleNode c = firstDrawCircleNode.get(index);

            // radius is read before the small-radius bump below, so the y range uses the original
            // size.
            int radius = (int) c.getRadius();
            double radiusSquared = (c.getRadius() * c.getRadius());

            double nodeArea = radiusSquared * 10;
            columnArea = columnArea + nodeArea;

            // Each node counts 10·r² against the W² budget. Once the running sum passes it, the x
            // window moves one container width to the right and the sum restarts at zero, which
            // drops that node's share. With W = 400 the budget is 160000; two nodes of radius 100
            // add 100000 each, so the second one lands with x in [400, 800].
            if (columnArea > maxRowArea) {
                startValue += initialContainerWidth;
                containerX += initialContainerWidth;
                columnArea = 0.0;
            }

            // x is uniform in [startValue, containerX] and y in [radius, containerY], both
            // inclusive. radius must not exceed the container height, or nextInt gets a
            // non-positive bound and throws.
            int startX = r.nextInt(containerX - startValue + 1) + startValue;
            int startY = r.nextInt(containerY - radius + 1) + radius;

            // Nodes that are not draggable start at the middle of the current container.
            if (!c.getDraggable()) {
                startX = containerWidth / 2;
                startY = containerHeight / 2;

                c.setStartX(startX);
            } else {
                c.setStartX(startX);
            }

            c.setStartY(startY);

            // Radii below 20 become 30: a node of radius 15 is drawn at 30, and one of 25 keeps
            // 25.
            if (c.getRadius() < 20) {
                c.setRadius(30);
            }

            CircleNode node = new CircleNode();

            // A node that shows a title or description gets a companion node that carries the
            // text, with the same radius and its own random spot in the same window. The companion
            // is flagged not relative and the owner relative, which onDraw reads as draw text and
            // draw circle with image. String concatenation gives non-null copies ("null" for a
            // null value), so onDraw can measure them.
            if (c.isTitleVisible() || c.isDescVisible()) {
                node.setID("rel" + c.getCircleNodeID());
                node.setTitle("" + c.getTitle());
                node.setDesc("" + c.getDesc());
                node.setTextColor(c.getTextColor());
                int x = r.nextInt(containerX - startValue + 1) + startValue;
                int y = r.nextInt(containerY - radius + 1) + radius;
                node.setStartX(x);
                node.setStartY(y);
                node.setRadius(c.getRadius());
                node.setVisible(true);
                node.setIsRelative(false);
                node.setFontSize(c.getFontSize());
                node.setTitleVisible(c.isTitleVisible());
                node.setDescVisible(c.isDescVisible());

                // Transitions stay off for both nodes so that relaxLayout keeps sorting and moving
                // them.
                node.setTransitionEnable(false);

                c.setRelativeNode(node);
                c.setRelativeNodeID(node.getCircleNodeID());
                c.setIsRelative(true);
                c.setTransitionEnable(false);

                // The companion goes into the list just before its owner.
                mListCircleNode.add(node);
            }

            mListCircleNode.add(c);
        }

        // This is the list passed to addNode, so the caller's list is emptied too.
        firstDrawCircleNode.clear();
        relaxLayout();
    }

    /**
     * Returns the first enabled node in list order whose disk contains the point, text companions
     * included. Where circles overlap, the one earlier in relaxLayout's sort order wins. For a
     * circle at (100, 100) with radius 20, the point (110, 115) gives 100 + 225 = 325 ≤ 400, so it
     * hits.
     */
    private CircleNode findCircleAt(int x, int y) {
        for (CircleNode c : mListCircleNode) {

            if (!c.getIsEnable()) {
                continue;
            }

            if (((c.getStartX() - x) * (c.getStartX() - x)) + ((c.getStartY() - y) * (c.getStartY() - y)) <= (c.getRadius() * c.getRadius())) {
                return c;
            }
        }

        return null;
    }

    /**
     * Runs one relaxation step and calls invalidate. Steps in order: refresh the sort keys, pull
     * companions to their owners, push overlapping pairs apart, then nudge every free node toward
     * the center. Positions settle a little on each frame.
     */
    private void relaxLayout() {

        // A fixed circle with transitions off becomes the attraction center for this step and
        // later ones, until setAlign, fixObject or a new layout moves it.
        if (mFixCircle != null && !mFixCircle.isTransitionEnable()) {
            center.x = (int) mFixCircle.getStartX();
            center.y = (int) mFixCircle.getStartY();
        }

        for (int index = 0; index < mListCircleNode.size(); index++) {

            // Only nodes without transitions get a fresh distance key; the others keep their old
            // key for the sort.
            if (!mListCircleNode.get(index).isTransitionEnable()) {
                CircleNode circle = new CircleNode();
                circle = mListCircleNode.get(index);
                circle.setDistanceFromCenter(distanceSquaredFromCenter(circle));

                if (mListCircleNode.get(index).getVisible()) {
                    if (mListCircleNode.get(index) != mFixCircle) {
                        mListCircleNode.set(index, circle);
                    }
                }
            }

            // Transition-enabled nodes without the animation flag are hidden, except for the fixed
            // circle.
            if (mListCircleNode.get(index).isTransitionEnable()) {

                if (!mListCircleNode.get(index).animation) {
                    if (mListCircleNode.get(index) != mFixCircle) {
                        mListCircleNode.get(index).setVisible(false);
                    }
                }
            }
        }

        // The order set here is the order of the pair loop below and of findCircleAt.
        Collections.sort(mListCircleNode, CircleNode.distanceComparator);

        offset = new Vector2D();

        for (int index = 0; index < mListCircleNode.size(); index++) {
            CircleNode cp = mListCircleNode.get(index);

            if (cp.getVisible() && cp.getIsRelative()) {

                if (cp != mFixCircle) {
                    // The fixed circle's companion is left alone while its transition is on.
                    if ((mFixCircle != null && cp == mFixCircle.getRelativeNode() && cp.isTransitionEnable())) {

                    } else {
                        if (cp.getRelativeNode() != null) {
                            // pull the relative node towards its owner until they touch
                            while (true) {
                                Vector2D direction = new Vector2D();
                                float xpos = (int) (cp.getRelativeNode().getStartX() - cp.getStartX());
                                float ypos = (int) (cp.getRelativeNode().getStartY() - cp.getStartY());
                                float moveDistance = (int) (cp.getRelativeNode().getRadius() + cp.getRadius());
                                float squaredDist = (xpos * xpos) + (ypos * ypos);
                                direction.dX = xpos;
                                direction.dY = ypos;
                                direction = direction.normalize();
                                // Each pass moves the companion half the gap along the line
                                // between the centers. With the owner at (0, 0), the companion at
                                // (100, 0) and both of radius 30, the touching distance is 60. The
                                // companion goes to 80, then 70, 65 and 62.5, and because the
                                // offsets are cut to int it reaches 60 after a few more passes.
                                direction = direction.scale(0.5 * (moveDistance - Math.sqrt(squaredDist)));

                                // The loop ends once the centers are no farther apart than the sum
                                // of the radii. Only the companion moves; the owner stays put.
                                if (!(squaredDist > (moveDistance * moveDistance))) {
                                    break;
                                }

                                float relativeNodeStartX = cp.getRelativeNode().getStartX();
                                float relativeNodeStartY = cp.getRelativeNode().getStartY();

                                float x = (float) (relativeNodeStartX + direction.dX);
                                float y = (float) (relativeNodeStartY + direction.dY);

                                cp.getRelativeNode().setStartX(x);
                                cp.getRelativeNode().setStartY(y);
                            }
                        }
                    }
                }
            }
        }

        // Each pair is visited once (j > i), and hidden or deleted nodes are skipped on both
        // sides.
        for (int i = 0; i < mListCircleNode.size(); i++) {
            CircleNode cp = mListCircleNode.get(i);

            if (cp.getVisible()) {
                if (deletedNode == null || !deletedNode.contains(cp)) {
                    if (deletedRelativeNode == null || !deletedRelativeNode.contains(cp)) {
                        // circle to circle collision detection and movement
                        for (int j = i + 1; j < mListCircleNode.size(); j++) {
                            CircleNode cp2 = mListCircleNode.get(j);

                            if (!cp2.getVisible()) {
                                continue;
                            }

                            if (i == j) {
                                continue;
                            }

                            if (deletedNode != null) {
                                if (deletedNode.contains(cp2)) {
                                    continue;
                                }
                            }

                            if (deletedRelativeNode != null) {
                                if (deletedRelativeNode.contains(cp2)) {
                                    continue;
                                }
                            }

                            float xpos = (int) (cp2.getStartX() - cp.getStartX());
                            float ypos = (int) (cp2.getStartY() - cp.getStartY());
                            float moveDistance = (int) (cp.getRadius() + cp2.getRadius());
                            float squaredDist = (xpos * xpos) + (ypos * ypos);

                            // Overlapping pairs are pushed apart, and an owner and its companion
                            // are corrected in every step. offset is half the overlap along the
                            // line from cp to cp2. With cp at (100, 100), cp2 at (130, 100) and
                            // both of radius 20, offset is (5, 0), so cp2 goes to 135 and cp to
                            // 95, exactly touching. When the pair is farther apart than touching,
                            // the scale is negative and the same moves pull the two together.
                            if (squaredDist < (moveDistance * moveDistance) + borderWidth || cp.getRelativeNodeID() == cp2.getCircleNodeID()) {
                                offset.dX = xpos;
                                offset.dY = ypos;
                                offset = offset.normalize();
                                offset = offset.scale(0.5 * (moveDistance - Math.sqrt(squaredDist)));

                                float cp2Radius = cp2.getRadius();
                                float cpRadius = cp.getRadius();

                                // The dragged node, the fixed node, the fixed node's companion and
                                // transition-enabled nodes never move here, so the other node of
                                // the pair takes only its own half of the correction.
                                if (cp2 != mDraggingCircle && cp2 != mFixCircle && !cp2.isTransitionEnable()) {
                                    if (mFixCircle != null) {
                                        if (mFixCircle.getRelativeNode() != cp2) {
                                            float x = (float) (cp2.getStartX() + offset.dX);
                                            float y = (float) (cp2.getStartY() + offset.dY);

                                            // A move that would put the circle past any edge is
                                            // dropped as a whole rather than clamped; x is bounded
                                            // by containerWidth and y by initialContainerHeight.
                                            if (!(y < cp2Radius) && !(y > (initialContainerHeight - cp2Radius)) && !(x < cp2Radius) && !(x > (containerWidth - cp2Radius))) {
                                                cp2.setStartX(x);
                                                cp2.setStartY(y);
                                            }
                                        }
                                    } else {
                                        float x = (float) (cp2.getStartX() + offset.dX);
                                        float y = (float) (cp2.getStartY() + offset.dY);

                                        if (!(y < cp2Radius) && !(y > (initialContainerHeight - cp2Radius)) && !(x < cp2Radius) && !(x > (containerWidth - cp2Radius))) {
                                            cp2.setStartX(x);
                                            cp2.setStartY(y);
                                        }
                                    }
                                }

                                // cp moves by the opposite half, under the same exemptions and
                                // bounds.
                                if (cp != mDraggingCircle && cp != mFixCircle && !cp.isTransitionEnable()) {
                                    if (mFixCircle != null) {
                                        if (mFixCircle.getRelativeNode() != cp) {
                                            float x = (float) (cp.getStartX() - offset.dX);
                                            float y = (float) (cp.getStartY() - offset.dY);

                                            if (!(y < cpRadius) && !(y > (initialContainerHeight - cpRadius)) && !(x < cpRadius) && !((x > (containerWidth - cpRadius)))) {
                                                cp.setStartX(x);
                                                cp.setStartY(y);
                                            }
                                        }
                                    } else {
                                        float x = (float) (cp.getStartX() - offset.dX);
                                        float y = (float) (cp.getStartY() - offset.dY);

                                        if (!(y < cpRadius) && !(y > (initialContainerHeight - cpRadius)) && !(x < cpRadius) && !(x > (containerWidth - cpRadius))) {
                                            cp.setStartX(x);
                                            cp.setStartY(y);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each free node moves 0.5% of its offset toward the center on every step, with no edge
        // check. A node at (300, 200) with the center at (200, 200) moves to x = 299.5.
        for (int index = 0; index < mListCircleNode.size(); index++) {
            CircleNode cp = mListCircleNode.get(index);
            if (cp != mDraggingCircle && cp != mFixCircle) {

                // The fixed circle's companion and the dragged circle's companion are also exempt,
                // so they stay with their owners.
                boolean isEnableCircle = (mFixCircle == null || mFixCircle.getRelativeNodeID() != cp.getCircleNodeID()) && (mDraggingCircle == null || cp.getCircleNodeID() != mDraggingCircle.getRelativeNodeID());

                if (isEnableCircle && cp.getVisible()) {
                    if (deletedNode == null || !deletedNode.contains(cp)) {
                        if (deletedRelativeNode == null || !deletedRelativeNode.contains(cp)) {
                            offset.dX = cp.getStartX() - center.x;
                            offset.dY = cp.getStartY() - center.y;
                            offset = offset.scale(0.005f);

                            // Transition-enabled nodes are left where they are.
                            if (!cp.isTransitionEnable()) {
                                float x = (float) (cp.getStartX() - offset.dX);
                                float y = (float) (cp.getStartY() - offset.dY);
                                cp.setStartX(x);
                                cp.setStartY(y);
                            }
                        }
                    }
                }
            }
        }

        // Schedules onDraw, which calls relaxLayout again.
        invalidate();
    }

    /**
     * Replaces the node set. It cancels any running loader, clears the laid-out nodes so nothing
     * is drawn until the new layout, stores the caller's list as the pending list, moves the
     * dropped nodes outside the view and starts a new loader. init must have run first, and the
     * call must come from the UI thread because it starts an AsyncTask.
     */
    public void addNode(List<CircleNode> listCircleNode, List<CircleNode> droppedCircleNode, ProgressBar pb) {
        this.progressBar = pb;
        if (bitmapLoadTask != null) {
            bitmapLoadTask.cancel(false);
        }

        mListCircleNode.clear();

        firstDrawCircleNode.clear();
        firstDrawCircleNode = listCircleNode;

        mListDropNode.clear();

        // A dropped node whose start lies strictly inside the container is skipped. Any other node
        // is pushed two radii beyond the edge it lies past, using coordinates cut to int. With a
        // width of 400 and radius 25, a node at (420, 100) moves to x = 450, and one at (200, -10)
        // moves to y = -50.
        for (int index = 0; index < droppedCircleNode.size(); index++) {
            int startX = (int) droppedCircleNode.get(index).getStartX();
            int startY = (int) droppedCircleNode.get(index).getStartY();

            // x axis
            if (startX > 0 && startX < initialContainerWidth) {

                // nodes fully inside the container are not dropped
                if (startY > 0 && startY < initialContainerHeight) {
                    continue;
                }

                // With x inside, only y changes; a y exactly on an edge counts as outside.
                if (startY <= 0) {
                    startY = -(int) (droppedCircleNode.get(index).getRadius() * 2);
                } else if (startY >= initialContainerHeight) {
                    startY = initialContainerHeight + ((int) (droppedCircleNode.get(index).getRadius() * 2));
                }

                droppedCircleNode.get(index).setStartY(startY);
            } else {

                // With x outside, only x changes, and y stays as given even if it also lies
                // outside.
                if (startX <= 0) {
                    startX = -(int) (droppedCircleNode.get(index).getRadius() * 2);
                } else if (startX >= initialContainerWidth) {
                    startX = initialContainerWidth + ((int) (droppedCircleNode.get(index).getRadius() * 2));
                }

                droppedCircleNode.get(index).setStartX(startX);
            }

            mListDropNode.add(droppedCircleNode.get(index));
        }

        // A fresh task is needed on every call because an AsyncTask can execute only once.
        bitmapLoadTask = new BitmapLoadTask();
        bitmapLoadTask.execute();
    }

    public void clearCirclePointer() {
        if (mCirclePointer != null) {
            mCirclePointer.clear();
        }
    }

    /**
     * Searches the pending nodes, which exist between addNode and the end of loading, for the
     * first relative node whose title matches name ignoring case or whose ID equals it. With
     * isFixed, it moves that node to the given position and makes it the fixed circle. Without it,
     * it releases the current fixed circle, shows its companion and makes every pending node
     * touchable and visible. Returns whether a node matched; an empty name matches nothing, but
     * relaxLayout runs either way.
     */
    public boolean fixObject(String name, float positionX, float positionY, boolean isFixed) {

        boolean isValid = false;
        if (!"".equalsIgnoreCase(name)) {
            for (int index = 0; index < firstDrawCircleNode.size(); index++) {
                CircleNode node = firstDrawCircleNode.get(index);

                if (node.getIsRelative() && (node.getTitle().equalsIgnoreCase(name) || node.getCircleNodeID().equals(name))) {

                    if (isFixed) {
                        // The center returns to the middle; relaxLayout then moves it onto the
                        // fixed circle if that circle's transition is off.
                        center.x = containerWidth / 2;
                        center.y = containerHeight / 2;
                        firstDrawCircleNode.get(index).setStartX(positionX);
                        firstDrawCircleNode.get(index).setStartY(positionY);
                        mFixCircle = firstDrawCircleNode.get(index);
                    } else {
                        if (isFixed) {
                            break;
                        } else {
                            // Unfixing needs an existing fixed circle that has a companion, since
                            // both are dereferenced here.
                            center.x = containerWidth / 2;
                            center.y = containerHeight / 2;
                            mFixCircle.getRelativeNode().setVisible(true);
                            mFixCircle = null;
                            for (int index1 = 0; index1 < firstDrawCircleNode.size(); index1++) {
                                firstDrawCircleNode.get(index1).setTouchEnable(true);
                                firstDrawCircleNode.get(index1).setVisible(true);
                            }
                        }
                    }

                    isValid = true;
                    break;
                }
            }
        }
        relaxLayout();
        return isValid;
    }

    /**
     * Returns a new square bitmap of side 2·(imageRadius − padding), with the whole source scaled
     * into it and everything outside the inscribed circle left transparent. Radius 50 and padding
     * 5 give a 90×90 bitmap clipped to a circle of radius 45. imageRadius must exceed padding,
     * since createBitmap rejects a zero or negative size.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage, int imageRadius, int padding) {
        int targetWidth = (imageRadius - padding) * 2;
        int targetHeight = (imageRadius - padding) * 2;

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();

        path.addCircle(((float) targetWidth - 0) / 2, ((float) targetHeight - 0) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;

        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Collects clicked nodes, companions included, in the current sort order; the list is empty
     * when nothing is selected.
     */
    public List<CircleNode> getSelectedItems() {
        List<CircleNode> listSelectedNode = new ArrayList<CircleNode>();

        if (mListCircleNode.size() > 0) {
            for (int i = 0; i < mListCircleNode.size(); i++) {
                if (mListCircleNode.get(i).getIsClicked()) {
                    listSelectedNode.add(mListCircleNode.get(i));
                }
            }
        }

        return listSelectedNode;
    }

    /**
     * Height comes first in the argument order. This must run before addNode and before the view
     * draws any nodes, and the view must already have layout params. It sets both the initial and
     * the current size, creates the lists, stacks, image cache and paints, and puts the center in
     * the middle.
     */
    public void init(int height, int width) {

        initialContainerWidth = width;
        initialContainerHeight = height;
        this.setWillNotDraw(false);
        containerWidth = width;
        containerHeight = height;

        deletedNode = new Stack<CircleNode>();
        deletedRelativeNode = new Stack<CircleNode>();

        this.getLayoutParams().width = containerWidth;
        this.getLayoutParams().height = containerHeight;

        onSizeChanged(containerWidth, containerHeight, containerWidth, containerHeight);

        System.out.println("container Height:" + containerHeight);
        System.out.println("container Width:" + containerWidth);

        offset = new Vector2D();
        imageLoader = new ImageLoader(context);

        mListCircleNode = new ArrayList<CircleNode>();
        firstDrawCircleNode = new ArrayList<CircleNode>();
        mCirclePointer = new SparseArray<CircleNode>();
        mListDropNode = new ArrayList<CircleNode>();

        mListCircleNode.clear();
        firstDrawCircleNode.clear();
        center = new Point();
        center.x = initialContainerWidth / 2;
        center.y = initialContainerHeight / 2;
        mDraggingCircle = null;

        System.out.println("width=" + containerWidth);
        System.out.println("Height=" + containerHeight);

        // region [Set Paint]
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(50);

        dropPaint = new Paint();
        dropPaint.setStyle(Paint.Style.FILL);
        dropPaint.setStrokeWidth(50);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);

        // This 100-point size is replaced by each node's font size before any text is drawn.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 100, getResources().getDisplayMetrics());

        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        descPaint = new Paint();
        descPaint.setColor(Color.BLACK);
        descPaint.setTextSize(20);
        descPaint.setAntiAlias(true);
        descPaint.setTextAlign(Paint.Align.CENTER);
        descPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

    }

    public CircleNode obtainTouchedCircle(int x, int y) {
        return findCircleAt(x, y);
    }

    /**
     * Runs one relaxLayout step, then draws every visible node: a circle with its image for
     * relative nodes and text for the others. The dropped circles are painted inside the node
     * loop, after each node that is not being dragged and before the dragged one, so the dragged
     * circle ends up on top of them. Circles and text are drawn only while deletedNode and
     * deletedRelativeNode are non-null, which init provides.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if (mListCircleNode != null && mListCircleNode.size() > 0) {
            relaxLayout();
            for (int index = 0; index < mListCircleNode.size(); index++) {
                if (mListCircleNode.get(index).getVisible()) {
                    float x = mListCircleNode.get(index).getStartX();
                    float y = mListCircleNode.get(index).getStartY();
                    int radius = (int) mListCircleNode.get(index).getRadius();
                    int color = mListCircleNode.get(index).getColor();
                    int textColor = mListCircleNode.get(index).getTextColor();
                    int fontSize = mListCircleNode.get(index).getFontSize();
                    int padding = (int) mListCircleNode.get(index).getPadding();

                    // Images come only from the cache that BitmapLoadTask fills; a node whose
                    // image has not loaded is drawn as a plain circle.
                    Bitmap bitmap = imageLoader.getBitmap(mListCircleNode.get(index).getCircleNodeID());

                    if (mListCircleNode.get(index).getIsClicked()) {
                        color = mListCircleNode.get(index).getClickedColor();
                    }

                    circlePaint.setColor(color);

                    if (mListCircleNode.get(index) != mDraggingCircle) {

                        if (deletedNode != null) {
                            if (!deletedNode.contains(mListCircleNode.get(index))) {

                                if (mListCircleNode.get(index).getIsRelative()) {

                                    // The circle is inset by borderWidth and the image by
                                    // borderWidth plus padding, so the fill shows as a ring around
                                    // the picture. getRoundedShape makes a new bitmap for each
                                    // node on every frame.
                                    canvas.drawCircle(x, y, radius - borderWidth, circlePaint);

                                    if (bitmap != null) {
                                        bitmap = getRoundedShape(bitmap, radius - borderWidth, padding);

                                        canvas.drawBitmap(bitmap, x - (float) radius + (float) borderWidth + (float) padding, y - (float) radius
                                                + (float) borderWidth + (float) padding, circlePaint);
                                    }
                                }
                            }
                        }

                        if (!mListCircleNode.get(index).getIsRelative()) {
                            if (deletedRelativeNode != null) {

                                if (!deletedRelativeNode.contains(mListCircleNode.get(index))) {
                                    String name = mListCircleNode.get(index).getTitle();
                                    String description = mListCircleNode.get(index).getDesc();

                                    // Title and description both use the node's font size and text
                                    // color.
                                    textPaint.setTextSize(fontSize);
                                    textPaint.setColor(textColor);
                                    descPaint.setTextSize(fontSize);
                                    descPaint.setColor(textColor);

                                    int titleWidth = (int) textPaint.measureText(name, 0, name.length());
                                    int descWidth = (int) descPaint.measureText(description, 0, description.length());

                                    float maxWidth = mListCircleNode.get(index).getRadius() * 2;

                                    // The title may fill the diameter less fontSize percent:
                                    // radius 50 and font size 20 give a maxWidth of 100 and a
                                    // testWidth of 80.
                                    float testWidth = maxWidth - fontSize * maxWidth / 100;

                                    if (titleWidth > testWidth) {
                                        // This uses the average character width. A 200 px,
                                        // 10-character title gives 20 px per character and fitChars = 4,
                                        // so the title keeps 2 characters plus "...". When fitChars is
                                        // below 2, substring throws, the exception is caught, and
                                        // "..." is appended to the full title.
                                        int charWidth = titleWidth / name.length();
                                        int fitChars = (int) (testWidth / charWidth);
                                        if (fitChars < name.length()) {
                                            try {
                                                name = name.substring(0, fitChars - 2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        name = name + "...";
                                    }

                                    if (descWidth > maxWidth) {
                                        int charWidth = descWidth / description.length();
                                        int fitChars = description.length();
                                    }

                                    CircleNode node = mListCircleNode.get(index);

                                    // A title cut down to "..." alone, as happens when fitChars is
                                    // 2, is drawn on the center line and the description is left
                                    // out. Otherwise the title sits 22 px above the center and the
                                    // description 11 px below it.
                                    if (name.equalsIgnoreCase("...")) {
                                        if (mListCircleNode.get(index).isTitleVisible()) {
                                            canvas.drawText(name, x, y, textPaint);
                                        }
                                    } else {
                                        if (mListCircleNode.get(index).isTitleVisible()) {
                                            canvas.drawText(name, x, y - 22, textPaint);
                                        }
                                        if (mListCircleNode.get(index).isDescVisible()) {
                                            canvas.drawText(description, x, y + 11, descPaint);
                                        }
                                    }
                                }
                            }
                        }

                        // Dropped circles are drawn at full radius, with the image inset only by
                        // padding.
                        if (mListDropNode != null && mListDropNode.size() > 0) {
                            for (int dropCircle = 0; dropCircle < mListDropNode.size(); dropCircle++) {
                                float dropX = mListDropNode.get(dropCircle).getStartX();
                                float dropY = mListDropNode.get(dropCircle).getStartY();
                                int dropRadius = (int) mListDropNode.get(dropCircle).getRadius();
                                color = mListDropNode.get(dropCircle).getColor();
                                int dropPadding = (int) mListDropNode.get(dropCircle).getPadding();

                                Bitmap dropBitmap = imageLoader.getBitmap(mListDropNode.get(dropCircle).getCircleNodeID());

                                dropPaint.setColor(color);

                                canvas.drawCircle(dropX, dropY, dropRadius + 0, dropPaint);

                                if (dropBitmap != null) {
                                    Bitmap roundedDropBitmap = getRoundedShape(dropBitmap, dropRadius + 0, dropPadding);

                                    canvas.drawBitmap(roundedDropBitmap, dropX - (float) dropRadius + (0 + (float) dropPadding), dropY - (float) dropRadius
                                            + (0 + (float) dropPadding), dropPaint);

                                }
                            }
                        }
                    } else {
                        //region Draw Dropped Circles
                        if (mListDropNode != null && mListDropNode.size() > 0) {

                            // Drawn here, before the dragged node, so that the dragged node covers
                            // them.
                            for (int dropCircle = 0; dropCircle < mListDropNode.size(); dropCircle++) {
                                float dropX = mListDropNode.get(dropCircle).getStartX();
                                float dropY = mListDropNode.get(dropCircle).getStartY();
                                int dropRadius = (int) mListDropNode.get(dropCircle).getRadius();
                                color = mListDropNode.get(dropCircle).getColor();
                                int dropPadding = (int) mListDropNode.get(dropCircle).getPadding();

                                Bitmap dropBitmap = imageLoader.getBitmap(mListDropNode.get(dropCircle).getCircleNodeID());

                                dropPaint.setColor(color);

                                canvas.drawCircle(dropX, dropY, dropRadius + 0, dropPaint);

                                if (dropBitmap != null) {
                                    Bitmap roundedDropBitmap = getRoundedShape(dropBitmap, dropRadius + 0, dropPadding);

                                    canvas.drawBitmap(roundedDropBitmap, dropX - (float) dropRadius + (0 + (float) dropPadding), dropY - (float) dropRadius
                                            + (0 + (float) dropPadding), dropPaint);

                                }
                            }
                        }

                        // endregion

                        if (deletedNode != null) {
                            if (!deletedNode.contains(mListCircleNode.get(index))) {

                                if (mListCircleNode.get(index).getIsRelative()) {

                                    canvas.drawCircle(x, y, radius - borderWidth, circlePaint);

                                    if (bitmap != null) {
                                        bitmap = getRoundedShape(bitmap, radius - borderWidth, padding);

                                        canvas.drawBitmap(bitmap, x - (float) radius + (float) borderWidth + (float) padding, y - (float) radius
                                                + (float) borderWidth + (float) padding, circlePaint);

                                    }

                                }
                            }
                        }


                        if (!mListCircleNode.get(index).getIsRelative()) {
                            if (deletedRelativeNode != null) {

                                if (!deletedRelativeNode.contains(mListCircleNode.get(index))) {
                                    String name = mListCircleNode.get(index).getTitle();
                                    String desc = mListCircleNode.get(index).getDesc();

                                    textPaint.setTextSize(fontSize);
                                    textPaint.setColor(textColor);
                                    descPaint.setTextSize(fontSize);
                                    descPaint.setColor(textColor);

                                    int titleWidth = (int) textPaint.measureText(name, 0, name.length());
                                    int descWidth = (int) descPaint.measureText(desc, 0, desc.length());

                                    float maxWidth = mListCircleNode.get(index).getRadius() * 2;

                                    float testWidth = maxWidth - maxWidth * fontSize / 100;

                                    if (titleWidth > testWidth) {
                                        int charWidth = titleWidth / name.length();
                                        int fitChars = (int) (testWidth / charWidth);
                                        if (fitChars < name.length()) {
                                            try {
                                                name = name.substring(0, fitChars - 2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        name = name + "...";
                                    }

                                    // In this branch the description is shortened the same way as
                                    // the title, but against the full diameter.
                                    if (descWidth > maxWidth) {
                                        int charWidth = descWidth / desc.length();
                                        int fitChars = (int) (maxWidth / charWidth);
                                        if (fitChars < desc.length()) {
                                            try {
                                                desc = desc.substring(0, fitChars - 2);
                                            } catch (Exception e) {
                                            }
                                        }
                                        desc = desc + "...";
                                    }

                                    if (name.equalsIgnoreCase("...")) {
                                        if (mListCircleNode.get(index).isTitleVisible()) {
                                            canvas.drawText(name, x, y, textPaint);
                                        }
                                    } else {

                                        // The text offsets scale with the node: radius 50 and font
                                        // size 20 give 10, so the title sits 20 px above the
                                        // center and the description 10 px below.
                                        int paddingValue = (int) (((mListCircleNode.get(index).getRadius() * fontSize) / 100));
                                        if (mListCircleNode.get(index).isTitleVisible()) {
                                            canvas.drawText(name, x, y - paddingValue * 2, textPaint);
                                        }
                                        if (mListCircleNode.get(index).isDescVisible()) {
                                            canvas.drawText(desc, x, y + paddingValue, descPaint);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called by the framework on resize and directly by init and layoutNodesRandomly; it keeps
     * onDraw enabled.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        this.setWillNotDraw(false);
    }

    /**
     * Moves the attraction center to 20% of the container from the named edge, or to the middle
     * for "center", ignoring case; any other value leaves the center as it is. With a width of
     * 500, "left" gives x = 100 and "right" gives x = 400. Nodes drift there through relaxLayout's
     * centering step. A new layout resets the center to the middle, and a fixed circle with
     * transitions off overrides it.
     */
    public void setAlign(String align) {
        if (align.equalsIgnoreCase("left")) {
            center.x = (int) (containerWidth * 0.2);
            center.y = containerHeight / 2;

        } else if (align.equalsIgnoreCase("right")) {
            center.x = (int) (containerWidth - (containerWidth * 0.2));
            center.y = containerHeight / 2;
        } else if (align.equalsIgnoreCase("top")) {
            center.x = containerWidth / 2;
            center.y = (int) (containerHeight * 0.2);
        } else if (align.equalsIgnoreCase("bottom")) {
            center.x = containerWidth / 2;
            center.y = (int) (containerHeight - (containerHeight * 0.2));
        } else if (align.equalsIgnoreCase("center")) {
            center.x = containerWidth / 2;
            center.y = containerHeight / 2;
        }
    }
}
