/*
 * A ListView with a header row of status text and optional last-updated text, hidden above the top
 * by a negative top padding equal to its measured height. onTouchEvent maps downward drags at the
 * list's top onto that padding and moves the state between the three constants, and setState keeps
 * the text in step. Touch handling pauses in REFRESHING until the owner calls onRefreshComplete.
 */
package com.ralratix.pulltorefreshlistview.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratix.gaaf.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull header above its first row. Pulling down from the top past the header's
 * height and releasing calls onRefresh; the refreshing text stays until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private LinearLayout header;
	private TextView headerText, lastUpdatedText;
	private OnRefreshListener onRefreshListener;
	/**
	 * Read only in onRefreshComplete, and only when showLastUpdatedText is true.
	 */
	private SimpleDateFormat lastUpdatedDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
	private boolean showLastUpdatedText = false;
	private String pullToRefreshText = "", releaseToRefreshText = "", refreshingText = "";
	private int state = PULL_TO_REFRESH;
	private int headerHeight;
	private float downY;

	public PullToRefreshListView(Context context) {
		super(context);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setVisibility(View.GONE);
		header.addView(headerText);
		header.addView(lastUpdatedText);
		header.setPadding(0, 0, 0, (int) (10 * context.getResources().getDisplayMetrics().density));
		// The header is added as not selectable, so it cannot be clicked as an item.
		addHeaderView(header, null, false);
		hideHeader();
	}

	private void hideHeader() {
		setHeaderTop(0);
		// Top padding is zeroed first, so the measure gives the header's full height rather than
		// one cut by an earlier negative padding; unspecified specs let it take its natural size.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdatedText = show;
	}

	public void setLastUpdatedDateFormat(SimpleDateFormat format) {
		lastUpdatedDateFormat = format;
	}

	public void setTextPullToRefresh(String text) {
		pullToRefreshText = text;
		// The visible text changes at once only if the header is in the matching state; otherwise
		// it shows at the next setState.
		if (state == PULL_TO_REFRESH) headerText.setText(text);
	}

	public void setTextReleaseToRefresh(String text) {
		releaseToRefreshText = text;
		if (state == RELEASE_TO_REFRESH) headerText.setText(text);
	}

	public void setTextRefreshing(String text) {
		refreshingText = text;
		if (state == REFRESHING) headerText.setText(text);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Positions passed on are those of the adapter: the header row is not counted.
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, a tap on the first adapter row arrives as position 1
				// and is passed on as 0.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void onRefreshComplete() {
		if (showLastUpdatedText) {
			lastUpdatedText.setText(getResources().getString(R.string.PTR_LAST_UPDATED, lastUpdatedDateFormat.format(new Date())));
			lastUpdatedText.setVisibility(View.VISIBLE);
		}
		setState(PULL_TO_REFRESH);
		hideHeader();
	}

	private void setState(int newState) {
		state = newState;
		if (state == PULL_TO_REFRESH) headerText.setText(pullToRefreshText);
		else if (state == RELEASE_TO_REFRESH) headerText.setText(releaseToRefreshText);
		else headerText.setText(refreshingText);
	}

	private void setHeaderTop(int top) {
		// Bottom padding is kept, so the gap set in the constructor survives every pull.
		header.setPadding(0, top, 0, header.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Not at the top yet: the pull is measured from where the top is reached.
				if (getFirstVisiblePosition() != 0) {
					downY = ev.getY();
					break;
				}
				// Half the finger's travel, never negative. Example: header 60 px and finger 150
				// px below downY give pull 75, top padding 15 and RELEASE_TO_REFRESH, since 75 >
				// 60.
				int pull = Math.max((int) (ev.getY() - downY) / 2, 0);
				setHeaderTop(pull - headerHeight);
				int newState = pull > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (newState != state) setState(newState);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the pull passes the header height snaps the header back; past
				// it, the header shows in full at padding 0 and the listener is called once.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					setHeaderTop(0);
					// Scrolls to the header row so it stays in view while refreshing.
					setSelection(0);
					if (onRefreshListener != null) onRefreshListener.onRefresh();
				} else {
					setHeaderTop(-headerHeight);
				}
				break;
			}
		}
		// A disabled list (home's empty-offers row) still takes the gesture, so that it can be pulled.
		return super.onTouchEvent(ev) || onRefreshListener != null;
	}
}
