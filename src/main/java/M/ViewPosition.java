package M;

import android.view.View;

public final class ViewPosition {
    public int left;
    public int top;

    /**
     * Only left and top are kept; the right and bottom reads are discarded.
     */
    public void capture(j0.f0_2 viewHolder) {
        View view = viewHolder.b;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
