/*
 * Presents a NestedScrollView to accessibility services as a vertical ScrollView. Events and node
 * info carry its scroll position and range, and node info offers scroll actions only in directions
 * with room. performAccessibilityAction pages the content by one padded viewport height. All three
 * share getScrollRange and cast the host to NestedScrollView.
 */
package R;

import androidx.core.view.AccessibilityDelegateCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibility extends AccessibilityDelegateCompat {
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);

        final NestedScrollView nsvHost = (NestedScrollView) host;
        event.setClassName(ScrollView.class.getName());
        // Marked scrollable only when the child extends past the padded viewport.
        event.setScrollable(getScrollRange(nsvHost) > 0);
        event.setScrollX(nsvHost.getScrollX());
        event.setScrollY(nsvHost.getScrollY());
        event.setMaxScrollX(nsvHost.getScrollX());
        event.setMaxScrollY(getScrollRange(nsvHost));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        final AccessibilityNodeInfo oinfo = info.unwrap();
        super.onInitializeAccessibilityNodeInfo(host, info);

        final NestedScrollView nsvHost = (NestedScrollView) host;

        oinfo.setClassName(ScrollView.class.getName());

        // A disabled view is neither marked scrollable nor given scroll actions.
        if (!nsvHost.isEnabled())
            return;

        final int scrollRange = getScrollRange(nsvHost);
        if (scrollRange > 0) {
            oinfo.setScrollable(true);
            // Backward and up are offered only when away from the top. Forward and down are
            // offered only while short of the range's end, so at the exact bottom no forward
            // action appears.
            if (nsvHost.getScrollY() > 0) {
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
            }
            if (nsvHost.getScrollY() < scrollRange) {
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        if(super.performAccessibilityAction(host, action, args))
            return true;

        final NestedScrollView nsvHost = (NestedScrollView) host;

        if (!nsvHost.isEnabled())
            return false;

        int viewportHeight = nsvHost.getHeight();
        final Rect rect = new Rect();
        // When the view is untransformed and on screen, its visible height replaces the full
        // height, so one page matches what can be seen.
        if ((nsvHost.getMatrix().isIdentity() && nsvHost.getGlobalVisibleRect(rect))) {
            viewportHeight = rect.height();
        }

    switch(action) {
    case android.R.id.accessibilityActionScrollUp:
    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
        // One page is the viewport minus vertical padding. A 1000 px view with 20 px padding on
        // each side pages by 960, so from scrollY 300 the target is max(-660, 0) = 0 and the view
        // scrolls by -300.
        viewportHeight -= (nsvHost.getPaddingBottom() + nsvHost.getPaddingTop());
        final int newY = Math.max(nsvHost.getScrollY() - viewportHeight, 0);
        // Returns false when already at the limit, so the action reports that nothing moved.
        if (newY != nsvHost.getScrollY()) {
            // The horizontal part, minus scrollX, returns any horizontal offset to 0.
            nsvHost.smoothScrollBy(0 - nsvHost.getScrollX(), newY - nsvHost.getScrollY());
            return true;
            }
        } return false;
    case android.R.id.accessibilityActionScrollDown:
    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
        viewportHeight -= (nsvHost.getPaddingBottom() + nsvHost.getPaddingTop());
        // Forward scrolling is capped at the range; with a range of 540 and scrollY 300, the
        // target is min(1260, 540) = 540.
        final int newY = Math.min(nsvHost.getScrollY() + viewportHeight, getScrollRange(nsvHost));
        if (newY != nsvHost.getScrollY()) {
            nsvHost.smoothScrollBy(0 - nsvHost.getScrollX(), newY - nsvHost.getScrollY());
            return true;
            }
        } return false;
    default:
        return false;
    }
    }

    /** How far the content can scroll: its child's height with margins beyond the padded viewport. */
    private static int getScrollRange(NestedScrollView view) {
        if (view.getChildCount() == 0) {
            return 0;
        }
        final View child = view.getChildAt(0);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        final int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        final int parentSpace = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // A 1500 px child without margins in a 1000 px view with 20 px top and bottom padding
        // gives 1500 - 960 = 540. A shorter child gives 0.
        return Math.max(0, childSize - parentSpace);
    }
    }
