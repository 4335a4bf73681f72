/*
 * Wraps a platform WindowInsets and compares by it alone: equals and hashCode use only c, so two
 * wrappers with equal insets match whatever host they belong to.
 */
package M;

import android.view.WindowInsets;

import java.util.Objects;

/** Insets that wrap the platform's {@link WindowInsets} (c). */
class i0_2 extends n0_2 {
    final WindowInsets c;

    i0_2(WindowInsetsCompat host, WindowInsets insets) {
        super(host);
        this.c = insets;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof i0_2 && Objects.equals(this.c, ((i0_2) obj).c);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.c);
    }
}
