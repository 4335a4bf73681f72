/*
 * Runs one frame of auto-scrolling each time it is posted, using the flags on its AutoScroller and
 * the ramp held in scrollState. A run stops, clearing animating, once the ramp is finished or the
 * list cannot move further. Otherwise it cancels the list's touch handling once, scrolls by the
 * computed delta and reposts itself for the next animation frame.
 */
package J;

import android.os.SystemClock;
import android.view.MotionEvent;

import R.AutoScroller;

/**
 * One step of an {@link AutoScroller}'s scroll: scrolls the list by the ramped delta and posts
 * itself for the next frame until the ramp ends or the list can go no further. Kind 1 is the only
 * kind its callers make.
 */
public final class a implements Runnable {
    public final int kind;
    public final AutoScroller scroller;

    public a(int kind, AutoScroller scroller) {
        this.kind = kind;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        final AutoScroller owner = scroller;
        if (!owner.animating) {
            return;
        }
        final R.a state = owner.scrollState;
        // Only the first run after posting clears runnableActive and restarts the ramp, so every
        // later frame measures from that same start time.
        if (owner.runnableActive) {
            owner.runnableActive = false;
            state.start();
        }
        if (state.isFinished() || !owner.canScrollInDirection()) {
            owner.animating = false;
            return;
        }
        if (owner.touchActive) {
            // The list's own touch handling is cancelled once auto-scrolling takes over.
            owner.touchActive = false;
            final long now = SystemClock.uptimeMillis();
            final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            owner.target.onTouchEvent(cancel);
            cancel.recycle();
        }
        state.computeScrollDelta();
        owner.scrollView.scrollListBy(state.deltaY);
        owner.target.postOnAnimation(this);
    }
}
