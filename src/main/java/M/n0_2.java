/*
 * Base of the insets chain: it keeps the owning WindowInsetsCompat in host, and both hooks are
 * empty, so the root view's insets or bounds are recorded only by a subclass that overrides them.
 */
package M;

import android.view.View;

/**
 * The insets held by a {@link WindowInsetsCompat}: this base form holds none, so it stands for
 * consumed insets. Subclasses add the platform insets.
 */
class n0_2 {
    static final WindowInsetsCompat b = new WindowInsetsCompat();
    final WindowInsetsCompat host;

    n0_2(WindowInsetsCompat host) {
        this.host = host;
    }

    /** Sets the insets of the root view; the base form keeps nothing. */
    void l(WindowInsetsCompat rootWindowInsets) {
    }

    /** Copies the bounds of the root view; the base form keeps nothing. */
    void d(View rootView) {
    }
}
