/*
 * Only forwards its constructor arguments; all behaviour comes from the parent chain.
 */
package M;

import android.view.WindowInsets;

/** The platform insets on API 29 and above. */
class l0_2 extends k0_2 {
    l0_2(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
