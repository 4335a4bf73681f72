package M;

import android.view.View;
import android.view.WindowInsets;

/** Root insets of a view, API 23 and above. */
final class G_2 {
    private G_2() {
    }

    /** The insets of the window the view is attached to, or null when it is not attached. */
    static WindowInsetsCompat a(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new WindowInsetsCompat(insets);
    }
}
