/*
 * Wraps platform WindowInsets in an implementation object chosen by SDK level, so callers can
 * compare and unwrap insets the same way on each version. forView builds the wrapper and, for an
 * attached view, gives it the root window insets and the root view. toWindowInsets returns the
 * wrapped platform object when the implementation holds one. Equality and hashing delegate to the
 * implementation.
 */
package M;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

import java.util.Objects;
import java.util.WeakHashMap;

public final class WindowInsetsCompat {
    public static WindowInsetsCompat CONSUMED;
    public final n0_2 impl;

    static {
        // CONSUMED is picked once at class load, using the same SDK 30 threshold as the
        // constructor.
        if (Build.VERSION.SDK_INT >= 30) {
            CONSUMED = m0_2.l;
        } else {
            CONSUMED = n0_2.b;
        }
    }

    /**
     * Reduces each side by the given amount and clamps at zero, so no side goes negative; for
     * example a left of 10 minus 16 gives 0, not -6.
     */
    public static Insets subtract(Insets insets, int left, int top, int right, int bottom) {
        int newLeft = Math.max(0, insets.left - left);
        int newTop = Math.max(0, insets.top - top);
        int newRight = Math.max(0, insets.right - right);
        int newBottom = Math.max(0, insets.bottom - bottom);
        return (newLeft == left && newTop == top && newRight == right && newBottom == bottom) ? insets : Insets.of(newLeft, newTop, newRight, newBottom);
    }

    public static WindowInsetsCompat forView(WindowInsets windowInsets, View view) {
        // A null platform insets fails here with a NullPointerException.
        WindowInsetsCompat windowInsetsCompat = new WindowInsetsCompat(Objects.requireNonNull(windowInsets));
        if (view != null && view.isAttachedToWindow()) {
            // Only read; the value is unused.
            WeakHashMap viewMap = Q_2.a;
            // getRootWindowInsets exists only from API 23, so older devices pass null root insets.
            WindowInsets rootWindowInsets = Build.VERSION.SDK_INT >= 23 ? view.getRootWindowInsets() : null;
            WindowInsetsCompat rootInsets = rootWindowInsets == null ? null : new WindowInsetsCompat(rootWindowInsets);
            n0_2 impl = windowInsetsCompat.impl;
            impl.l(rootInsets);
            impl.d(view.getRootView());
        }
        return windowInsetsCompat;
    }

    public WindowInsetsCompat() {
        this.impl = new n0_2(this);
    }

    public WindowInsetsCompat(WindowInsets windowInsets) {
        // Checks run from the newest level down, so a device on SDK 29 skips the first branch and
        // takes the second.
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new m0_2(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            this.impl = new l0_2(this, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new k0_2(this, windowInsets);
        } else {
            this.impl = new j0_2(this, windowInsets);
        }
    }

    public final WindowInsets toWindowInsets() {
        n0_2 impl = this.impl;
        // Only an implementation of type i0_2 yields a platform object; any other gives null.
        if (impl instanceof i0_2) {
            return ((i0_2) impl).c;
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowInsetsCompat)) {
            return false;
        }
        return Objects.equals(this.impl, ((WindowInsetsCompat) obj).impl);
    }

    @Override
    public final int hashCode() {
        n0_2 impl = this.impl;
        // A null implementation hashes to 0, consistent with Objects.equals treating two null
        // implementations as equal.
        if (impl == null) {
            return 0;
        }
        return impl.hashCode();
    }
}
