/*
 * Holds the display and content state of one circle node (position, radius, colors, text, image
 * and several visibility and enable flags) and moves its position over time. Each animation method
 * starts a new thread that samples a straight line or a quadratic curve from the current startX
 * and startY to a target. It writes those samples back into startX and startY, with a short sleep
 * between them. The loops check the shared flags animation and transitionEnable on every step, so
 * clearing one from another thread halts a running move. Each loop that runs out of samples clears
 * animation. translateAnimation and flyAnimation can also pull a relativeNode along. Two static
 * comparators order nodes by distance from center or by radius.
 */
package com.evmero.redgreen.speedbooster.data;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.evmero.redgreen.speedbooster.tools.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class CircleNode implements Comparator<CircleNode>, Serializable {
    /**
     * Sort key for distanceComparator; it is set from outside and never computed here.
     */
    float distanceFromCenter;
    private boolean draggable;
    float padding;
    int fontSize;

    float radius;
    int color;
    int clickedColor;
    int textColor;

    /**
     * Current position; every animation below starts its path here and writes each sample back
     * here.
     */
    float startX;
    float startY;

    PointF oldPosition;

    boolean enable = true;
    boolean visible = true;
    boolean descVisible;
    boolean titleVisible;
    boolean touchEnable;

    boolean isRelative = false;
    /**
     * Loop condition for transitionIn and transitionOut: transitionIn runs only if it is already
     * true, transitionOut claims it, and both clear it when their samples run out.
     */
    boolean transitionEnable;

    String url;
    String title;
    String desc;
    String extra;
    /**
     * relativeNodeID and relativeNode are set independently; the animations use only the object
     * reference.
     */
    String relativeNodeID;
    String circleNodeID;

    /**
     * Node dragged by translateAnimation and flyAnimation; when null, those steps move only this
     * node.
     */
    CircleNode relativeNode;
    Bitmap imgBitmap;

    public boolean isTransitionOut() {
        return transitionOut;
    }

    public void setTransitionOut(boolean transitionOut) {
        this.transitionOut = transitionOut;
    }

    public boolean isTransitionIn() {
        return transitionIn;
    }

    public void setTransitionIn(boolean transitionIn) {
        this.transitionIn = transitionIn;
    }

    /**
     * transitionIn gates transitionOut, which does nothing unless this flag is true when its
     * thread starts; the method transitionIn never sets it, so it must come from setTransitionIn.
     */
    boolean transitionIn = false, transitionOut = false;

    /**
     * Loop condition shared by translateAnimation and flyAnimation, and cleared by every loop here
     * that runs out of samples, so whichever run finishes first stops any other run on this node
     * at its next check.
     */
    public boolean animation = false;

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getPadding() {
        return padding;
    }

    public boolean getDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Orders visible nodes by ascending distance. The float difference is cast to int, so
     * differences under 1 count as equal: 10.2 and 10.9 give (int)(-0.7) = 0, while 3.0 and 5.5
     * give (int)(-2.5) = -2.
     */
    public static Comparator<CircleNode> distanceComparator = new Comparator<CircleNode>(){
        public int compare(CircleNode c1, CircleNode c2) {
            if (c1.getVisible() && c2.getVisible()) {
                return (int) (c1.getDistanceFromCenter() - c2.getDistanceFromCenter());
            } else {
                // If either node is hidden the pair compares equal, whatever the distances.
                return 0;
            }
        }
    };
    /**
     * Ascending by radius; Float.compare gives a total order that also covers NaN and -0.0.
     */
    public static Comparator<CircleNode> radiusComparator = new Comparator<CircleNode>(){
        public int compare(CircleNode c1, CircleNode c2) {
            return Float.compare(c1.getRadius(), c2.getRadius());
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isTransitionEnable() {
        return transitionEnable;
    }

    public void setTransitionEnable(boolean transitionEnable) {
        this.transitionEnable = transitionEnable;
    }

    /**
     * Returns 0 for every pair, so sorting with a node instance as the comparator leaves a list in
     * its input order.
     */
    @Override
    public int compare(CircleNode circleNode, CircleNode t1) {
        return 0;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * One sampled coordinate from samplePath; as a non-static inner class, each instance also
     * holds a reference to its enclosing node.
     */
    class PathPoint {
        float x;
        float y;

        public PathPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public boolean isDescVisible() {
        return descVisible;
    }

    public void setDescVisible(boolean descVisible) {
        this.descVisible = descVisible;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public boolean getIsEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public float getDistanceFromCenter() {
        return distanceFromCenter;
    }

    public void setDistanceFromCenter(float distanceFromCenter) {
        this.distanceFromCenter = distanceFromCenter;
    }

    public boolean getIsRelative() {
        return isRelative;
    }

    public void setIsRelative(boolean relative) {
        isRelative = relative;
    }

    public CircleNode getRelativeNode() {
        return relativeNode;
    }

    public void setRelativeNode(CircleNode relativeNode) {
        this.relativeNode = relativeNode;
    }

    public String getRelativeNodeID() {
        return relativeNodeID;
    }

    public void setRelativeNodeID(String relativeNodeID) {
        this.relativeNodeID = relativeNodeID;
    }

    public String getCircleNodeID() {
        return circleNodeID;
    }

    /**
     * Writes circleNodeID, the value getCircleNodeID returns.
     */
    public void setID(String ID) {
        this.circleNodeID = ID;
    }

    public PointF getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(PointF oldPosition) {
        this.oldPosition = oldPosition;
    }

    public int getClickedColor() {
        return clickedColor;
    }

    public void setClickedColor(int clickedColor) {
        this.clickedColor = clickedColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    boolean isClicked = false;

    // Samples one point per unit of path length.
    private PathPoint[] samplePath(Path path) {
        // forceClosed is false, so the length covers only the drawn segment and not a closing line
        // back to the start.
        PathMeasure pm = new PathMeasure(path, false);
        float accuracy = 1;
        int index = 0;
        float [] position = new float[2];
        // The array holds the path length rounded up, one slot for each sample the loop takes. For
        // a line from (0,0) to (30,40), the length is 50, giving samples at distances 0 to 49, so
        // the end point itself is not included; a length of 1.41 gives samples at 0 and 1. A
        // zero-length path gives an empty array.
        PathPoint[] points = new PathPoint[(int) Math.ceil(pm.getLength())];
        // i advances by one unit per pass, so there are at most ceil(length) passes and index
        // stays inside the array; getPosTan writes the point at distance i into position, and the
        // null skips the tangent.
        for (float i = 0; i < pm.getLength(); i += accuracy) {
            pm.getPosTan(i,position,null);
            // A fresh PathPoint per sample, because position is overwritten on every pass.
            PathPoint pathPoint = new PathPoint(position[0],position[1]);
            points[index] = pathPoint;
            index++;
        }
        return points;
    }

    // Quadratic Bezier curve from startPoint to endPoint, with the control point at (start x, end y).
    private ArrayList<PointF> quadraticCurve(PointF startPoint,PointF endPoint) {
        float startX = startPoint.x;
        float startY = startPoint.y;
        float endX = endPoint.x;
        float endY = endPoint.y;
        ArrayList<PointF> newpoints = new ArrayList<>();
        // With the control point at the start's x and the end's y, the curve leaves the start
        // moving only along y and reaches the end moving only along x. From (0,0) to (100,100), t
        // = 0.5 gives x = 0.25*0 + 0.5*0 + 0.25*100 = 25 and y = 0.25*0 + 0.5*100 + 0.25*100 = 75,
        // so the midpoint is (25,75).
        double controlX = startPoint.x;
        double controlY = endPoint.y;
        // t is summed in steps of 0.01 as a double, so about 100 points come out; rounding in that
        // sum decides whether t lands exactly on 1 and the end point itself is added.
        for (double t = 0; t <= 1; t += .01) {
            PointF point = new PointF();
            // Math.round snaps each point to whole units before it is stored in the float fields.
            point.x = Math.round(((1 - t) * (1 - t) * startX) + ((2 * (1 - t) * t) * controlX) + ((t * t) * endX));
            point.y = Math.round(((1 - t) * (1 - t) * startY) + ((2 * (1 - t) * t) * controlY) + ((t * t) * endY));
            newpoints.add(point);
        }
        return newpoints;
    }

    /**
     * Runs only if transitionEnable is already true when the thread starts. It moves the node one
     * sample every 3 ms toward targetPoint, then clears animation and transitionEnable.
     */
    public void transitionIn(final PointF targetPoint) {
        Thread threadIn = new Thread(new Runnable() {
            @Override
            public void run() {
                // This run's own path, trail and index, so two animations of this node at once do
                // not step through each other's; a path that fails to sample leaves no steps.
                Path path;
                PathPoint[] trail = new PathPoint[0];
                int pathIndex = 0;
                if (isTransitionEnable()) {
                    try {
                        // Coordinates are truncated to int before the line is built, so a start of
                        // 10.7 begins at 10, and the first sample can jump the node by that
                        // fraction.
                        int startX = (int) getStartX();
                        int startY = (int) getStartY();
                        int endX = (int) targetPoint.x;
                        int endY = (int) targetPoint.y;
                        path = new Path();
                        path.moveTo(startX, startY);
                        path.lineTo(endX, endY);
                        trail = new PathPoint[samplePath(path).length];
                        trail = samplePath(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Checked before every step, so setting transitionEnable false from another
                    // thread halts the node where it is; the else branch then never runs, and
                    // animation is left unchanged.
                    while (transitionEnable) {
                        if (pathIndex < trail.length) {
                            // Once the node sits exactly on the target, writes stop but pathIndex
                            // still advances, so the remaining samples still cost their sleeps.
                            if ((trail[pathIndex] != null) && ((getStartX() != targetPoint.x) || (getStartY() != targetPoint.y))) {
                                setStartX(trail[pathIndex].getX());
                                setStartY(trail[pathIndex].getY());
                            }
                            pathIndex++;
                            try {
                                // 3 ms per 1-unit sample, so a line of length 300 takes at least
                                // 900 ms.
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            pathIndex = 0;
                            // Also clears animation, which ends any translateAnimation or
                            // flyAnimation loop on this node at its next check.
                            animation = false;
                            setTransitionEnable(false);
                            break;
                        }
                    }
                }
            }
        });
        threadIn.start();
    }

    /**
     * Does nothing unless the transitionIn flag is true when the thread starts. Otherwise it waits
     * for transitionEnable to clear and then claims it. It then moves the node along a straight
     * line to targetPoint at 5 ms per 1-unit sample, so a 300-unit line takes at least 1.5 s. At
     * the end it clears both animation and transitionEnable.
     */
    public void transitionOut(final PointF targetPoint) {
        Thread threadOut = new Thread(new Runnable() {
            @Override
            public void run() {
                // As in transitionIn, this run's own path, trail and index.
                Path path;
                PathPoint[] trail = new PathPoint[0];
                int pathIndex = 0;
                // One waiter at a time, so the wait and the claim below are one step and two
                // waiters never both find the node free.
                if (isTransitionIn()) synchronized (CircleNode.this) {
                    // Wait for a running transition to finish.
                    while (transitionEnable) {
                        try {
                            // The monitor stays held while sleeping, so other transitionOut
                            // threads on this node block on the lock rather than polling.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!transitionEnable) {
                        // Setting the flag keeps later transitionOut callers waiting until this
                        // run ends and makes the loop below run; a transitionIn started meanwhile
                        // would also see it true and move the node alongside.
                        setTransitionEnable(true);
                        try {
                            int startX = (int) getStartX();
                            int startY = (int) getStartY();
                            int endX = (int) targetPoint.x;
                            int endY = (int) targetPoint.y;
                            path = new Path();
                            path.moveTo(startX, startY);
                            path.lineTo(endX, endY);
                            trail = new PathPoint[samplePath(path).length];
                            trail = samplePath(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Still inside the monitor, so the lock is held for the whole move.
                        while (transitionEnable) {
                            if (pathIndex < trail.length) {
                                if ((trail[pathIndex] != null) && ((getStartX() != targetPoint.x) || (getStartY() != targetPoint.y))) {
                                    setStartX(trail[pathIndex].getX());
                                    setStartY(trail[pathIndex].getY());
                                }
                                pathIndex++;
                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                pathIndex = 0;
                                animation = false;
                                setTransitionEnable(false);
                                break;
                            }
                        }
                    }
                }
            }
        });
        threadOut.start();
    }

    /**
     * Moves the node along a straight line to targetPoint at 1 ms per 1-unit sample, dragging
     * relativeNode when it is set. It stops when the samples run out or animation is cleared.
     */
    public void translateAnimation(final PointF targetPoint){
        // Set on the calling thread before the worker starts, so the loop condition already holds
        // when the worker first checks it; flyAnimation does the same.
        animation = true;
        Thread translateAnimationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // As in transitionIn, this run's own path, trail and index.
                Path path;
                PathPoint[] trail = new PathPoint[0];
                int pathIndex = 0;
                try {
                    int startX =(int) getStartX();
                    int startY =(int) getStartY();
                    int endX = (int)targetPoint.x;
                    int endY = (int)targetPoint.y;
                    path = new Path();
                    path.moveTo(startX,startY);
                    path.lineTo(endX,endY);
                    trail = new PathPoint[samplePath(path).length];
                    trail = samplePath(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while(animation) {
                    if (pathIndex<trail.length) {
                        if ((trail[pathIndex]!=null) && ((getStartX() != targetPoint.x) || (getStartY() != targetPoint.y))) {
                            setStartX(trail[pathIndex].getX());
                            setStartY(trail[pathIndex].getY());
                            if (getRelativeNode()!=null) {
                                Vector2D toRelativeNode = new Vector2D();
                                // Offset from this node to the relative node, and the sum of both
                                // radii, each truncated to int; lengthOfNodes holds the squared
                                // distance, not the distance.
                                final float relativeNodeX = (int) (getRelativeNode().getStartX() - getStartX());
                                final float relativeNodeY = (int) (getRelativeNode().getStartY() - getStartY());
                                final float relativeNodeRadius = (int) (getRelativeNode().getRadius()+ getRadius());
                                float lengthOfNodes = (relativeNodeX * relativeNodeX + relativeNodeY * relativeNodeY);
                                toRelativeNode.dX = relativeNodeX;
                                toRelativeNode.dY = relativeNodeY;
                                Vector2D normalizedVector = toRelativeNode.normalize();
                                // The factor is 0.5 * (sum of radii - distance). With radii 20 and
                                // 30 and an offset of (60, 80), the sum is 50, lengthOfNodes is
                                // 10000, the distance is 100 and the factor is -25.
                                Vector2D distanceNormalScaled = normalizedVector.scale(0.5 * (relativeNodeRadius - Math.sqrt(lengthOfNodes)));
                                // Taken only when the squared distance exceeds the squared radius
                                // sum, as in the example, since 10000 > 2500; the factor is
                                // negative whenever this branch runs. The scaled vector is added
                                // to the relative node's position; touching or overlapping nodes
                                // are left in place.
                                if (lengthOfNodes > relativeNodeRadius * relativeNodeRadius) {
                                    float x = (float) (getRelativeNode().getStartX() + distanceNormalScaled.dX);
                                    float y = (float) (getRelativeNode().getStartY() + distanceNormalScaled.dY);
                                    getRelativeNode().setStartX(x);
                                    getRelativeNode().setStartY(y);
                                }
                            }
                        }
                        // Advances even when nothing is written, so the run ends after
                        // trail.length steps unless animation is cleared first.
                        pathIndex++;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pathIndex=0;
                        // Only animation is cleared; transitionEnable keeps whatever value it had.
                        animation = false;
                        break;
                    }
                }

            }
        });
        translateAnimationThread.start();
    }

    /**
     * Moves the node along the quadratic curve toward targetPoint at 10 ms per point, about one second
     * in all. It uses the same relative-node rule as translateAnimation.
     */
    public void flyAnimation(final PointF targetPoint) {
        animation = true;
        // The thread keeps its own flag, curve and index; it builds the curve on its first pass,
        // from the node's position at that moment.
        Thread flyAnimationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PointF> pathPoints = new ArrayList<>();
                boolean pathPending = true;
                int pathIndex = 0;
                while(animation) {
                    // If building the curve throws, pathPoints keeps the empty list assigned just
                    // before, so the size check below fails and the run ends at once.
                    if (pathPending) {
                        try {
                            pathPoints = new ArrayList<>();
                            PointF startPoint = new PointF(getStartX(), getStartY());
                            pathPoints = quadraticCurve(startPoint, targetPoint);
                            pathPending = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (pathIndex < pathPoints.size()) {
                        // Same target check as the line animations: once the node sits exactly on
                        // targetPoint, later points are skipped but still cost their 10 ms sleep.
                        if ((pathPoints.get(pathIndex) != null) && ((getStartX() != targetPoint.x) || (getStartY() != targetPoint.y))) {
                            setStartX(pathPoints.get(pathIndex).x);
                            setStartY(pathPoints.get(pathIndex).y);
                            if (getRelativeNode()!=null) {
                                Vector2D toRelativeNode = new Vector2D();
                                final float relativeNodeX = (int) (getRelativeNode().getStartX() - getStartX());
                                final float relativeNodeY = (int) (getRelativeNode().getStartY() - getStartY());
                                final float relativeNodeRadius = (int) (getRelativeNode().getRadius()+ getRadius());
                                float lengthOfNodes = (relativeNodeX * relativeNodeX + relativeNodeY * relativeNodeY);
                                toRelativeNode.dX = relativeNodeX;
                                toRelativeNode.dY = relativeNodeY;
                                Vector2D normalizedVector = toRelativeNode.normalize();
                                Vector2D distanceNormalScaled = normalizedVector.scale(0.5 * (relativeNodeRadius - Math.sqrt(lengthOfNodes)));
                                if (lengthOfNodes > relativeNodeRadius * relativeNodeRadius) {
                                    float x = (float) (getRelativeNode().getStartX() + distanceNormalScaled.dX);
                                    float y = (float) (getRelativeNode().getStartY() + distanceNormalScaled.dY);
                                    getRelativeNode().setStartX(x);
                                    getRelativeNode().setStartY(y);
                                }
                            }
                        }
                        pathIndex++;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pathIndex =0;
                        // Clearing the shared flag also ends a translateAnimation running on this
                        // node at its next check.
                        animation = false;
                        break;
                    }
                }
            }
        });
        flyAnimationThread.start();
    }
}
