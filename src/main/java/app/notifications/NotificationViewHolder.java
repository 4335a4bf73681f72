package app.notifications;

import app.analysis.ReporterPagerAdapter;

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

import j0.f0_2;

/**
 * Binds one notification row. Taps on the share icon share the entry as text, and other taps open
 * it as an HTML page.
 */
public final class NotificationViewHolder extends f0_2 implements View.OnClickListener {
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

		if(headlineView != null) {
			headlineView.setOnClickListener(this);
			final ColorStateList stateList = headlineView.getTextColors();
			// This writes a shared static, so the color from the last constructed holder wins.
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
		final ReporterMainActivity parent = (ReporterMainActivity) fragment.g();
		if(parent != null) {
			final ReporterPagerAdapter reporterPagerAdapter = parent.getPagerAdapter();
			if(reporterPagerAdapter != null) {
				final WorkerFragment workerFragment = reporterPagerAdapter.fragment;
				// Nothing happens until the pager adapter has items.
				if (reporterPagerAdapter.getItemCount() > 0) {
					if (view.getId() == 2131296646) {
						final int position = b();
						final String title = workerFragment.l().getString(2131689666) + " : " + reporterPagerAdapter.getDate(position);
						final String content = workerFragment.l().getString(2131689666) + "\n"
								+ workerFragment.l().getString(2131689659) + " : " + reporterPagerAdapter.getDate(position) + "\n"
								+ workerFragment.l().getString(2131689661) + " : " + reporterPagerAdapter.getTitle(position) + "\n"
								+ workerFragment.l().getString(2131689660) + " : " + reporterPagerAdapter.getCategory(position)
								+ "\n--------------------------------------------------------\n" + reporterPagerAdapter.getMessage(position);
						parent.shareText(title, content);
					} else {
						final int position = b();
						final int argb = ReporterApplication.defaultTextColor;
						final String url = reporterPagerAdapter.getMessage(position);
						// The alpha of the text color becomes CSS opacity and the RGB part becomes
						// #RRGGBB. For 0x8AFFFFFF that gives opacity 138/255 ≈ 0.541 and color
						// #FFFFFF.
						final float alpha = ((float) Color.alpha(argb)) / 255.0f;
						ReporterMainActivity host;
						// Page padding is 16 px on large screens and 8 px otherwise.
						final int sep = workerFragment != null && workerFragment.p()
								&& (host = (ReporterMainActivity) workerFragment.g()) != null && host.largeScreen ? 16 : 8;

						final StringBuilder htmlBuilder = new StringBuilder()
								.append("<html><body style='").append("margin:0; ").append("padding:").append(sep).append("px; ")
								.append("font-family:").append("sans-serif; ").append(" font-size: 1.1em; ")
								.append("opacity:").append(alpha).append("; ")
								.append("color:").append(String.format("#%06X", 0xFFFFFF & argb))
								.append("'>");
						// The message is HTML-escaped, and pre-line keeps its line breaks.
						if (url != null && !url.isEmpty()) {
							htmlBuilder.append("<span style='white-space: pre-line; font-family: monospace;'>")
									.append(TextUtils.htmlEncode(url)).append("</span>");
						} else
							htmlBuilder.append(TextUtils.htmlEncode(workerFragment.l().getString(2131689656)));

						htmlBuilder.append("</body></html>");

						// The page is passed Base64-encoded without padding, under the "datauri"
						// key.
						final String html = Base64.encodeToString(htmlBuilder.toString().getBytes(), Base64.NO_PADDING);

						if (html != null && !html.isEmpty()) {
							final String subtitle = fragment.l().getString(2131689665);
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
