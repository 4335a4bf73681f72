/*
 * Holds the views of one notification card and handles taps on them. The constructor finds the
 * card, three text views and a share icon by resource id, and registers itself as their click
 * listener. It also stores the headline's default text color in ReporterApplication for later
 * styling. onClick reads the activity's ReportDataSet at this holder's adapter position. A
 * share-icon tap passes a text summary to shareText; any other tap renders the entry's issuer text
 * as an HTML page, Base64-encodes it and opens fragment 5 with it.
 */
package app.notifications;

import app.analysis.ReportDataSet;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import app.ui.WorkerFragment;

import androidx.recyclerview.widget.RecyclerView;

public final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final NotificationsFragment fragment;
	public final ConstraintLayout cardLayout;
	public final TextView headlineView;
	public final TextView summaryView;
	public final TextView detailView;

	public NotificationViewHolder(NotificationsFragment fragment, View view) {
		super(view);

		this.fragment = fragment;

		cardLayout = view.findViewById(2131296642);
		headlineView = view.findViewById(2131296645);
		summaryView = view.findViewById(2131296644);
		detailView = view.findViewById(2131296643);
		final ImageView shareIcon = view.findViewById(2131296646);

		// Any of these views may be absent from the layout, so each lookup is null-checked before
		// a listener is attached.
		if(headlineView != null) {
			headlineView.setOnClickListener(this);
			final ColorStateList stateList = headlineView.getTextColors();
			// The color is kept in a static field, so the most recently constructed holder's
			// headline color is the one used.
			if(stateList != null)
				ReporterApplication.defaultTextColor = stateList.getDefaultColor();
		}

		if(summaryView != null) {
			summaryView.setOnClickListener(this);
		}

		if(detailView != null) {
			detailView.setOnClickListener(this);
		}

		if(shareIcon != null)
			shareIcon.setOnClickListener(this);

		if(cardLayout != null)
			cardLayout.setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		final ReporterMainActivity parent = (ReporterMainActivity) fragment.getActivity();
		if(parent != null) {
			final ReportDataSet reporterPagerAdapter = parent.getPanelA0();
			if(reporterPagerAdapter != null) {
				final WorkerFragment workerFragment = reporterPagerAdapter.owner;
				// Nothing happens when the activity or data set is missing, or when the data set
				// reports no items of its type.
				if (reporterPagerAdapter.getItemCountForType() > 0) {
					if (view.getId() == 2131296646) {
						final int position = getBindingAdapterPosition();
						final String title = workerFragment.getResources().getString(2131689666) + " : " + reporterPagerAdapter.getSubEntryNote(position);
						final String content = workerFragment.getResources().getString(2131689666) + "\n"
								+ workerFragment.getResources().getString(2131689659) + " : " + reporterPagerAdapter.getSubEntryNote(position) + "\n"
								+ workerFragment.getResources().getString(2131689661) + " : " + reporterPagerAdapter.getSubEntryCode(position) + "\n"
								+ workerFragment.getResources().getString(2131689660) + " : " + reporterPagerAdapter.getSubEntryTime(position)
								+ "\n--------------------------------------------------------\n" + reporterPagerAdapter.getIssuer(position);
						parent.shareText(title, content);
					} else {
						final int position = getBindingAdapterPosition();
						final int argb = ReporterApplication.defaultTextColor;
						final String url = reporterPagerAdapter.getIssuer(position);
						// Alpha becomes a CSS opacity between 0 and 1. For example, 0xDE212121
						// gives 222 / 255 ≈ 0.87, and masking with 0xFFFFFF yields the color
						// string #212121.
						final float alpha = ((float) Color.alpha(argb)) / 255.0f;
						ReporterMainActivity host;
						// Page padding is 16 px when the worker fragment is attached to a
						// wide-layout activity, otherwise 8 px.
						final int sep = workerFragment != null && workerFragment.isAdded()
								&& (host = (ReporterMainActivity) workerFragment.getActivity()) != null && host.isWideLayout ? 16 : 8;

						final StringBuilder htmlBuilder = new StringBuilder()
								.append("<html><body style='").append("margin:0; ").append("padding:").append(sep).append("px; ")
								.append("font-family:").append("sans-serif; ").append(" font-size: 1.1em; ")
								.append("opacity:").append(alpha).append("; ")
								.append("color:").append(String.format("#%06X", 0xFFFFFF & argb))
								.append("'>");
						// The text is HTML-escaped and shown in monospace with line breaks kept. A
						// null or empty value shows a fixed resource string instead.
						if (url != null && !url.isEmpty()) {
							htmlBuilder.append("<span style='white-space: pre-line; font-family: monospace;'>")
									.append(TextUtils.htmlEncode(url)).append("</span>");
						} else
							htmlBuilder.append(TextUtils.htmlEncode(workerFragment.getResources().getString(2131689656)));

						htmlBuilder.append("</body></html>");

						// NO_PADDING drops the trailing '=' characters. The result is passed under
						// the "datauri" key together with a subtitle.
						final String html = Base64.encodeToString(htmlBuilder.toString().getBytes(), Base64.NO_PADDING);

						if (html != null && !html.isEmpty()) {
							final String subtitle = fragment.getResources().getString(2131689665);
							final Bundle args = new Bundle();
							args.putString("datauri", html);
							args.putString("subtitle", subtitle);
							parent.openFragment(5, false, args);
						}
					}
				}
			}
		}
	}
}
