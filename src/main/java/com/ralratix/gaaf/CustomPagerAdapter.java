/*
 * Feeds a ViewPager from a list of views built by the caller. Each page is attached to the
 * container when instantiated and removed when destroyed, and the view itself is the page key.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pager adapter over a fixed list of page views.
 */
public class CustomPagerAdapter extends PagerAdapter {

	private Context mContext;
	private Vector<View> pages;

	public CustomPagerAdapter(Context context, Vector<View> pages) {
		this.mContext = context;
		// The list is held, not copied, so a caller that changes it must call
		// notifyDataSetChanged.
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
