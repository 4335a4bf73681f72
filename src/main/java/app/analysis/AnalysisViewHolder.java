/*
 * Holds the row views for one CME analysis list item. The constructor only passes the item view to
 * RecyclerView.ViewHolder, so every field starts null and must be assigned before it is used.
 */
package app.analysis;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class AnalysisViewHolder extends RecyclerView.ViewHolder
{
    public ConstraintLayout itemLayout;
    public TextView titleText;
    public TextView typeText;
    public TextView timeText;
    public TextView speedText;
    public TextView longitudeText;
    public TextView latitudeText;
    public TextView noteText;
    public TextView valueText;

    public AnalysisViewHolder (View itemView)
    {
        super(itemView);
    }
}
