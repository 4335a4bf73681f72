/*
 * Adds nothing beyond its parent; both constructor arguments go straight up.
 */
package M;

import android.view.WindowInsets;

/** The platform insets on API 28 and above. */
class k0_2 extends j0_2 {
    k0_2(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
