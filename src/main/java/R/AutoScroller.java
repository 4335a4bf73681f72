/*
 * Scrolls a ListView automatically while a touch lingers near an edge of the watched view. onTouch
 * turns each down or move position into per-axis velocities through computeVelocity and
 * computeEdgeValue, and stores them in the shared scrollState. Once canScrollInDirection sees room
 * to move, it starts scrollRunnable; on the first start of a gesture the runnable is delayed by
 * the tap timeout. advanceAnimation runs on up or cancel and records timing unless the runnable is
 * still flagged active. The animating, runnableActive and started flags carry the gesture's
 * progress between these calls.
 */
package R;

import M.Q_2;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import java.util.WeakHashMap;

import android.widget.ListView;

public final class AutoScroller implements View.OnTouchListener {
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public final a scrollState;
    public final ListView target;
    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
    public final int edgeType = 1;
    public final float[] relativeEdges = {0.0f, 0.0f};
    public final float[] maximumEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] relativeVelocity = {0.0f, 0.0f};
    public final float[] minimumVelocity = {0.0f, 0.0f};
    public final float[] maximumVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final int delayMillis = tapTimeout;
    public boolean animating;
    public boolean enabled;
    public final ListView scrollView;
    public J.a scrollRunnable;
    public boolean runnableActive;
    public boolean started;
    public boolean touchActive;

    public AutoScroller(ListView targetView) {
        a defaultState = new a();
        defaultState.e = Long.MIN_VALUE;
        defaultState.g_2 = -1L;
        defaultState.f = 0L;
        this.scrollState = defaultState;
        this.target = targetView;

        // Velocity limits are given in dp per second and stored as pixels per millisecond. At
        // density 2.0 the maximum 1575 becomes (int)(3150 + 0.5) = 3150 px/s, stored as 3.15, and
        // the minimum 315 is stored as 0.63.
        final float dp = Resources.getSystem().getDisplayMetrics().density;

        final float maxVelocityX = 1575f;
        final float maxVelocityY = 1575f;
        final int mVelocity = (int) ((maxVelocityX * dp) + 0.5f);
        this.maximumVelocity[0] = mVelocity / 1000f;
        this.maximumVelocity[1] = (int) ((maxVelocityY * dp) + 0.5f) / 1000f;

        final float minVelocityX = 315f;
        final float minVelocityY = 315f;
        final int nVelocity = (int) ((minVelocityX * dp) + 0.5f);
        this.minimumVelocity[0] = nVelocity / 1000f;
        this.minimumVelocity[1] = (int) ((minVelocityY * dp) + 0.5f) / 1000f;

        this.maximumEdges[0] = Float.MAX_VALUE;
        this.maximumEdges[1] = Float.MAX_VALUE;
        // Each edge zone covers 20% of the view's extent on that axis, with no absolute cap since
        // maximumEdges stays at Float.MAX_VALUE.
        this.relativeEdges[0] = 0.2f;
        this.relativeEdges[1] = 0.2f;
        // Base speed is 0.001 times the target's size per millisecond, so a 1000 px list moves at
        // 1 px/ms at full depth before the minimum and maximum clamps.
        this.relativeVelocity[0] = 0.001f;
        this.relativeVelocity[1] = 0.001f;
        this.scrollState.a = 500;
        this.scrollState.b = 500;

        scrollView = targetView;
    }

    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        } else {
            return value;
        }
    }

    /**
     * Returns a signed speed for one axis, where 0 is x and 1 is y. Depth in the leading zone is
     * subtracted from depth in the trailing zone, squared by the interpolator with the sign kept,
     * scaled by the target size and clamped in magnitude. With a 1000 px view and target, y = 50
     * lies 0.75 deep in the 200 px top zone, giving -0.75, then -0.5625, then 0.5625 px/ms, raised
     * to the 0.63 minimum at density 2.0, so -0.63 is returned.
     */
    public final float computeVelocity(int direction, float coordinate, float size, float currentSize) {
        final float relativeEdge = relativeEdges[direction];
        final float size2 = clamp(relativeEdge * size, 0f, maximumEdges[direction]);
        final float value = computeEdgeValue(coordinate, size2);
        final float value2 = computeEdgeValue(size - coordinate, size2) - value;
        final float interpolation;
        if (value2 < 0f) {
            interpolation = -interpolator.getInterpolation(-value2);
        } else if (value2 > 0f) {
            interpolation = interpolator.getInterpolation(value2);
        } else {
            return 0f;
        }

        final float direction2 = clamp(interpolation, -1f, 1f);
        if (direction2 == 0) {
            return 0;
        }

        final float relativeVelocities = relativeVelocity[direction];
        final float minimumVelocities = minimumVelocity[direction];

        final float maximumVelocityItem = maximumVelocity[direction];
        final float relativeVelocity = relativeVelocities * currentSize;
        if (direction2 > 0) {
            return clamp(relativeVelocity * direction2, minimumVelocities, maximumVelocityItem);
        } else {
            return -clamp(relativeVelocity * -direction2, minimumVelocities, maximumVelocityItem);
        }
    }

    /**
     * Maps a distance from an edge to a depth within a zone of the given size: 0 at the zone's
     * inner boundary and 1 at the edge. For example, 50 px into a 200 px zone gives 0.75.
     */
    public final float computeEdgeValue(float coordinate, float size) {
        if (size == 0) {
            return 0;
        }
        switch (edgeType) {
            case 0:
            case 1:
                if (coordinate < size) {
                    if (coordinate >= 0) {
                        return 1 - coordinate / size;
                    }
                    // A coordinate past the edge, outside the view, counts as full depth only
                    // while a scroll is already animating, so dragging off the view keeps a scroll
                    // going but cannot start one.
                    if (animating && edgeType == 1) {
                        return 1;
                    }
                }
                break;
            case 2:
                if (coordinate < 0) {
                    return coordinate / -size;
                }
                break;
        }
        return 0;
    }

    /**
     * Runs when the touch ends. If the runnable is still flagged active, it only clears animating.
     * Otherwise it stamps the current animation time into scrollState, with the time since field e
     * clamped to 0..field b; 700 ms against 500 becomes 500.
     */
    public final void advanceAnimation() {
        if (runnableActive) {
            animating = false;
            return;
        }
        final long time = AnimationUtils.currentAnimationTimeMillis();
        final a state = scrollState;
        final int elapsedRampDown = (int) (time - state.e);
        final int duration = state.b;
        final int elapsed;
        if (elapsedRampDown > duration) {
            elapsed = duration;
        } else if (elapsedRampDown >= 0) {
            elapsed = elapsedRampDown;
        } else {
            elapsed = 0;
        }
        state.i = elapsed;
        state.h = state.a(time);
        state.g_2 = time;
    }

    /**
     * Reports whether the list can still move in the vertical direction stored in scrollState. A
     * zero velocity gives 0/0, which is NaN and casts to 0, so the result is false; an empty list
     * is also false.
     */
    public final boolean canScrollInDirection() {
        final a state = scrollState;
        final float directionOfVelocity = state.d;
        final int direction = (int) (directionOfVelocity / Math.abs(directionOfVelocity));
        Math.abs(state.c);
        if (direction == 0) {
            return false;
        }

        final ListView list = scrollView;
        final int count = list.getCount();
        if (count == 0) {
            return false;
        }

        final int listViewItemCount = list.getChildCount();
        final int firstPos = list.getFirstVisiblePosition();

        // Downward movement stops once the last item is shown with its bottom inside the list.
        // Upward movement stops once the first item is shown with its top at or below the list's
        // top.
        if ((direction > 0) && ((firstPos + listViewItemCount >= count) && (list.getChildAt(listViewItemCount - 1).getBottom() <= list.getHeight())))
            return false;
        else if ((direction < 0) && (firstPos <= 0) && (list.getChildAt(0).getTop()) >= 0)
            return false;

        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returns false on every path so the touched view still handles the event itself.
        if (!enabled) {
            return false;
        }
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                advanceAnimation();
                break;
            // ACTION_DOWN resets the gesture flags and falls through into the move handling, so
            // the first touch point is measured too.
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                started = false;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float viewSize = v.getWidth();
                final View targetView = target;
                final float targetSize = targetView.getWidth();
                final float velocityX = computeVelocity(0, x, viewSize, targetSize);
                final float velocityY = computeVelocity(1, event.getY(), v.getHeight(), targetView.getHeight());

                final a state = scrollState;
                state.c = velocityX;
                state.d = velocityY;

                if (!animating && canScrollInDirection()) {
                    if (scrollRunnable == null) {
                        scrollRunnable = new J.a(1, this);
                    }

                    animating = true;
                    runnableActive = true;

                    final int delay = delayMillis;
                    // Only the first start of a gesture waits for the tap timeout, so a quick tap
                    // near an edge does not scroll; later starts in the same gesture run the
                    // runnable at once.
                    if (!started && (delay > 0)) {
                        // Reads Q_2.a, which loads that class, before posting.
                        final WeakHashMap viewMap = Q_2.a;
                        targetView.postOnAnimationDelayed(scrollRunnable, delay);
                    } else {
                        scrollRunnable.run();
                    }
                    started = true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
