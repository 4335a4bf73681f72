package R;

import M.b_2;

import N.d_2;
import N.i_2;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * Accessibility delegate for NestedScrollView that reports itself as a ScrollView and offers
 * page-scroll actions.
 */
public final class ScrollViewAccessibility extends b_2 {
    @Override
    public final void c(View host, AccessibilityEvent event) {
        super.c(host, event);

        final NestedScrollView nsvHost = (NestedScrollView) host;
        event.setClassName(ScrollView.class.getName());
        // The view counts as scrollable only when content is taller than the viewport.
        event.setScrollable(nsvHost.getScrollRange() > 0);
        event.setScrollX(nsvHost.getScrollX());
        event.setScrollY(nsvHost.getScrollY());
        event.setMaxScrollX(nsvHost.getScrollX());
        event.setMaxScrollY(nsvHost.getScrollRange());
    }

    @Override
    public final void d(View host, i_2 info) {
        final AccessibilityNodeInfo oinfo = info.a;
        this.a.onInitializeAccessibilityNodeInfo(host, oinfo);

        final NestedScrollView nsvHost = (NestedScrollView) host;

        oinfo.setClassName(ScrollView.class.getName());

        // A disabled view keeps its class name but gets no scroll state or actions.
        if (!nsvHost.isEnabled())
            return;

        final int scrollRange = nsvHost.getScrollRange();
        if (scrollRange > 0) {
            oinfo.setScrollable(true);
            // Backward actions are offered only when not at the top. Forward actions are offered
            // only when not at the bottom.
            if (nsvHost.getScrollY() > 0) {
                info.a(d_2.d);
                info.a(d_2.f);
            }
            if (nsvHost.getScrollY() < scrollRange) {
                info.a(d_2.c);
                info.a(d_2.g_2);
            }
        }
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        if(super.g(host, action, args))
            return true;

        final NestedScrollView nsvHost = (NestedScrollView) host;

        if (!nsvHost.isEnabled())
            return false;

        int viewportHeight = nsvHost.getHeight();
        final Rect rect = new Rect();
        // The visible on-screen height is used only when the view has no transform. Otherwise the
        // full view height is used.
        if ((nsvHost.getMatrix().isIdentity() && nsvHost.getGlobalVisibleRect(rect))) {
            viewportHeight = rect.height();
        }

    switch(action) {
    case android.R.id.accessibilityActionScrollUp:
    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
        // One page is the viewport minus vertical padding. For a height of 800 with 16 + 16
        // padding, the page is 768, and scrollY 500 scrolls back to max(500 - 768, 0) = 0.
        viewportHeight -= (nsvHost.getPaddingBottom() + nsvHost.getPaddingTop());
        final int newY = Math.max(nsvHost.getScrollY() - viewportHeight, 0);
        if (newY != nsvHost.getScrollY()) {
            // The deltas take X back to 0 and Y to newY.
            nsvHost.u(0 - nsvHost.getScrollX(), newY - nsvHost.getScrollY(), true);
            return true;
            }
        } return false;
    case android.R.id.accessibilityActionScrollDown:
    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
        viewportHeight -= (nsvHost.getPaddingBottom() + nsvHost.getPaddingTop());
        // Capped at the scroll range so a page never overshoots the bottom.
        final int newY = Math.min(nsvHost.getScrollY() + viewportHeight, nsvHost.getScrollRange());
        if (newY != nsvHost.getScrollY()) {
            nsvHost.u(0 - nsvHost.getScrollX(), newY - nsvHost.getScrollY(), true);
            return true;
            }
        } return false;
    default:
        return false;
    }
    }
    }
