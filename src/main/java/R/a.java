/*
 * Converts elapsed time into scroll distance for one auto-scroll. start() resets the clock, a()
 * maps a time onto a ramp position, and computeScrollDelta() turns that position into a speed
 * factor and multiplies it by the time since its previous call and by d, storing whole pixels in
 * deltaY.
 */
package R;

import android.view.animation.AnimationUtils;

/**
 * The scroll state of an {@link AutoScroller}. Speed ramps up over a ms from the start time e, and
 * once stopped at g_2 (-1 while running) it ramps down over i ms (at most b) from the stop value h.
 * c and d are the target velocities in px/ms; f is when the last delta was taken.
 */
public final class a {
    public int a;
    public int b;
    public float c;
    public float d;
    public long e;
    public long f;
    public long g_2;
    public float h;
    public int i;
    public int deltaY;

    public void start() {
        e = AnimationUtils.currentAnimationTimeMillis();
        g_2 = -1;
        f = e;
        h = 0.5f;
        deltaY = 0;
    }

    public boolean isFinished() {
        // Only a positive stop time counts, so a running ramp, with g_2 at -1, never reports
        // finished.
        return g_2 > 0 && AnimationUtils.currentAnimationTimeMillis() > g_2 + i;
    }

    /**
     * The ramp position at a time: 0 to 0.5 while ramping up, then from 1 - h to 1 while ramping
     * down.
     */
    public float a(long time) {
        if (time < e) {
            return 0f;
        }
        if (g_2 < 0 || time < g_2) {
            // For example, with a = 400, a time 100 ms after start gives 0.5 * 0.25 = 0.125, and
            // anything past 400 ms holds at 0.5.
            return 0.5f * AutoScroller.clamp((time - e) / (float) a, 0f, 1f);
        }
        return (1 - h) + h * AutoScroller.clamp((time - g_2) / (float) i, 0f, 1f);
    }

    /** Sets deltaY to the pixels to scroll since the last call, at the ramped speed. */
    public void computeScrollDelta() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        final float value = a(time);
        // Speed factor 0 at both ends of the ramp and 1 at its middle.
        final float scale = 4 * value * (1 - value);
        final long elapsed = time - f;
        f = time;
        // For example, value 0.25 gives scale 4 * 0.25 * 0.75 = 0.75, and 16 ms at d = 2 gives
        // (int) 24.0 = 24 px; the cast drops any fraction.
        deltaY = (int) (elapsed * scale * d);
    }
}
