/*
 * Passes host and insets straight to its parent and adds no behaviour.
 */
package M;

import android.view.WindowInsets;

/** The platform insets on API 21 and above. */
class j0_2 extends i0_2 {
    j0_2(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
