/*
 * Adds one shared static instance built from the platform's CONSUMED insets, and otherwise
 * forwards construction to its parent.
 */
package M;

import android.view.WindowInsets;

/** The platform insets on API 30 and above, where the platform has its own consumed insets (l). */
class m0_2 extends l0_2 {
    static final WindowInsetsCompat l = new WindowInsetsCompat(WindowInsets.CONSUMED);

    m0_2(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
