/*
 * Records the left and top edges of a RecyclerView item's view, relative to its parent, each time
 * capture is called.
 */
package M;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewPosition {
    public int left;
    public int top;

    public void capture(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
