package app.analysis;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import j0.f0_2;

/**
 * Only the item view goes to the superclass. Every view field starts null and must be assigned
 * before the holder is bound.
 */
public final class AnalysisViewHolder extends f0_2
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
