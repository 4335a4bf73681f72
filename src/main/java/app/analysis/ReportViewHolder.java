/*
 * Renders one row of a report list and turns taps on that row into sharing or navigation. The
 * constructor finds each known child view, keeps the text and button views as public fields for
 * binding code, and registers this holder as the one click listener for all of them. On a tap,
 * onClick gets the hosting activity through the adapter and the panel B data set, then branches on
 * the tapped view's id. The share icon builds a multi-line text from the data set's getters for
 * shareText. The eight action buttons open an activity chosen by type index 0 to 7, and every
 * other registered view opens a detail fragment for the tapped item.
 */
package app.analysis;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.MessageFormatter;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One instance listens to all of its child views, so onClick tells them apart by view id, not by
 * listener.
 */
public final class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	// 목록을 감싸고 있는 onBindViewHolder의 부모 객체 보관할 변수
	public final ReportListAdapter adapter;

	/*
	 * stored values *
	 */
	public final ConstraintLayout itemLayout;
	/**
	 * Any of these is null when the inflated layout lacks the matching id, so binding code cannot
	 * assume they are non-null.
	 */
	public final TextView titleView, dateView, timeView, sourceView, regionView, noteView, statusView, idView;
	/**
	 * Button N maps to type index N-1 in onClick: button 1 asks for getValueByType(pos, 0) and
	 * button 8 asks for index 7.
	 */
	public final Button actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7, actionButton8;

	// 생성자
	public ReportViewHolder(ReportListAdapter a, View view)
	{
		super(view);

		adapter = a;

		// findViewById returns null for an absent id, and the cast passes null through, so the
		// checks below are what keep a partial layout from failing.
		itemLayout   = (ConstraintLayout)view.findViewById(R.id.item_layout);
		titleView    = (TextView)view.findViewById(R.id.item_name);
		dateView     = (TextView)view.findViewById(R.id.item_date);
		timeView     = (TextView)view.findViewById(R.id.item_time);
		sourceView   = (TextView)view.findViewById(R.id.item_source);
		regionView   = (TextView)view.findViewById(R.id.item_region);
		noteView     = (TextView)view.findViewById(R.id.item_note);
		statusView   = (TextView)view.findViewById(R.id.item_status);
		// The share icon is needed only for its listener, so it is not kept as a field; onClick
		// recognizes it by R.id.item_share.
		ImageView shareView = (ImageView)view.findViewById(R.id.item_share);
		idView       = (TextView)view.findViewById(R.id.item_id);

		actionButton1 = (Button)view.findViewById(R.id.action_button1);
		actionButton2 = (Button)view.findViewById(R.id.action_button2);
		actionButton3 = (Button)view.findViewById(R.id.action_button3);
		actionButton4 = (Button)view.findViewById(R.id.action_button4);
		actionButton5 = (Button)view.findViewById(R.id.action_button5);
		actionButton6 = (Button)view.findViewById(R.id.action_button6);
		actionButton7 = (Button)view.findViewById(R.id.action_button7);
		actionButton8 = (Button)view.findViewById(R.id.action_button8);

		if (itemLayout != null)
			itemLayout.setOnClickListener(this);
		if (titleView != null) {
			titleView.setOnClickListener(this);

			// Writes the title's default text colour to a static field on ReporterApplication;
			// each holder built overwrites it, so it holds the value from the most recently
			// created row.
			ColorStateList textColor = titleView.getTextColors();
			if (textColor != null)
				ReporterApplication.defaultTextColor = textColor.getDefaultColor();
		}
		if (dateView != null)
			dateView.setOnClickListener(this);
		if (timeView != null)
			timeView.setOnClickListener(this);
		if (sourceView != null)
			sourceView.setOnClickListener(this);
		if (regionView != null)
			regionView.setOnClickListener(this);
		if (noteView != null)
			noteView.setOnClickListener(this);
		if (statusView != null)
			statusView.setOnClickListener(this);
		if (shareView != null)
			shareView.setOnClickListener(this);
		if (idView != null)
			idView.setOnClickListener(this);

		if (actionButton1 != null)
			actionButton1.setOnClickListener(this);
		if (actionButton2 != null)
			actionButton2.setOnClickListener(this);
		if (actionButton3 != null)
			actionButton3.setOnClickListener(this);
		if (actionButton4 != null)
			actionButton4.setOnClickListener(this);
		if (actionButton5 != null)
			actionButton5.setOnClickListener(this);
		if (actionButton6 != null)
			actionButton6.setOnClickListener(this);
		if (actionButton7 != null)
			actionButton7.setOnClickListener(this);
		if (actionButton8 != null)
			actionButton8.setOnClickListener(this);

		// One local is reused because these eight views are only wired to the listener; none of
		// their ids is matched in onClick, so a tap on them opens the detail fragment through the
		// final branch.
		TextView detailView1 = (TextView)view.findViewById(R.id.detail_title1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_subject1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_type1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_speedtitle1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_speed1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_accurate1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_level1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
		detailView1 = (TextView)view.findViewById(R.id.detail_comment1);
		if (detailView1 != null)
			detailView1.setOnClickListener(this);
	}

	/**
	 * Returns without action when the activity or panel B data set is missing, or when the data
	 * set reports a count of zero or less.
	 */
	@Override
	public void onClick(View v)
	{
		// View 객체를 감싸고 있는 부모를 가져옴
		ReporterMainActivity parent = (ReporterMainActivity)adapter.getActivity();
		if (parent == null)
			return;

		// 패널 B를 가져와야 함
		ReportDataSet pagerAdapter = parent.getPanelB();
		if (pagerAdapter == null || pagerAdapter.getItemCountForType() <= 0)
			return;

		// 이벤트가 발생한 객체에 따른 번호
		final int vid = v.getId();

		// Share branch: the subject is one label followed by " : " and the item code; the body has
		// labelled fields one per line, then instrument names, status, a dashed separator and the
		// full report.
		if (vid == R.id.item_share) {
			// 해당 아이템의 위치
			int pos = getBindingAdapterPosition();

			// 공유 데이터를 설정
			StringBuilder title = new StringBuilder();
			MessageFormatter.appendString(pagerAdapter.owner, 2131689547, title, " : ");
			String subject = title.append(pagerAdapter.getItemCode(pos)).toString();

			StringBuilder output = new StringBuilder();
			// The same resource id starts both the subject and the body, ending in " : " in the
			// subject and in a newline in the body.
			MessageFormatter.appendString(pagerAdapter.owner, 2131689547, output, "\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689520, output, " : ");
			output.append(pagerAdapter.getItemCode(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689546, output, " : ");
			output.append(pagerAdapter.getItemValue(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689540, output, " : ");
			output.append(pagerAdapter.getSpeedCode(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689519, output, " : ");
			output.append(pagerAdapter.getItemLabel(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689536, output, " : ");
			output.append(pagerAdapter.getItemSource(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689538, output, " : ");
			output.append(pagerAdapter.getFullDetail(pos)).append("\n");
			MessageFormatter.appendString(pagerAdapter.owner, 2131689539, output, " : ");

			// 장비 이름을 줄 단위로 이어 붙임, 없으면 기본 문자열을 사용함
			String instruments;
			// The size check and get(pos) run under pagerAdapter.lock so they see the same list;
			// this only holds if code that changes items takes the same lock.
			synchronized (pagerAdapter.lock) {
				ArrayList items = pagerAdapter.items;
				// Three cases use the same default string resource: pos out of range (including
				// -1), a null entry, or an entry with no instruments.
				if (items != null && pos >= 0 && pos < items.size()) {
					CmeEvent entry = (CmeEvent)pagerAdapter.items.get(pos);
					if (entry == null) {
						instruments = pagerAdapter.owner.getResources().getString(2131689656);
					} else {
						ArrayList list = entry.instruments;
						// A null instruments list counts as empty, so it gets the default string
						// instead of throwing.
						int size = (list != null) ? list.size() : 0;
						if (size > 0) {
							StringBuilder names = new StringBuilder();
							// Names are joined with a newline between them and none at the end:
							// instruments named A and B give "A\nB".
							boolean first = true;
							for (int i = 0; i < size; i++) {
								String name = entry.getInstrument(i).name;
								if (first) {
									names.append(name);
									first = false;
								} else {
									names.append("\n");
									names.append(name);
								}
							}
							instruments = names.toString();
						} else {
							instruments = pagerAdapter.owner.getResources().getString(2131689656);
						}
					}
				} else {
					instruments = pagerAdapter.owner.getResources().getString(2131689656);
				}
			}
			// The label added just before the lock ends in " : ", so the first instrument name, or
			// the default string, sits on that label's line.
			output.append(instruments).append("\n");

			MessageFormatter.appendString(pagerAdapter.owner, 2131689544, output, " : ");
			output.append(pagerAdapter.getItemStatus(pos)).append("\n--------------------------------------------------------\n");
			output.append(pagerAdapter.buildFullReport(pos));

			parent.shareText(subject, output.toString());
		} else if (vid == R.id.action_button1) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 0));
		} else if (vid == R.id.action_button2) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 1));
		} else if (vid == R.id.action_button3) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 2));
		} else if (vid == R.id.action_button4) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 3));
		} else if (vid == R.id.action_button5) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 4));
		} else if (vid == R.id.action_button6) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 5));
		} else if (vid == R.id.action_button7) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 6));
		} else if (vid == R.id.action_button8) {
			parent.openActivityById(pagerAdapter.getValueByType(getBindingAdapterPosition(), 7));
		} else {
			// 클릭한 항목의 고유 아이디를 가져옴
			final long parentId = pagerAdapter.getItemTimestamp(getBindingAdapterPosition());
			// A timestamp of zero or below means no valid item, so nothing opens.
			if (parentId <= 0)
				return;

			// 클릭한 항목의 상세보기를 열고 클릭한 항목을 바로 보여주기 위해서 부모 값을 전달함
			Bundle args = new Bundle();
			// The key string must match the one the receiving fragment reads.
			args.putLong("parentId", parentId);

			parent.openFragment(8, true, args);
		}
	}
}
