/*
 * Lays panels in a row at sizes chosen by a SizeCallback and opens on a chosen panel. initViews
 * wraps the children in one horizontal LinearLayout and registers a two-step layout listener; the
 * touch overrides refuse every gesture.
 */
package com.ralratix.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Holds its children side by side in one horizontal row. It scrolls only from code, never by
 * touch, so the callers' menuOut flag keeps matching the scroll position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface SizeCallback {
		public void onGlobalLayout();
		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The children join the hierarchy at once. The first layout pass sizes them through the
	 * callback, and the pass after it scrolls to child scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		final LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		addView(parent);
		for (int i = 0; i < children.length; i++) {
			parent.addView(children[i]);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// sized and scrollX are the listener's own state between its two passes: scrollX is
			// computed in the first and used in the second.
			boolean sized = false;
			int scrollX = 0;

			@Override
			public void onGlobalLayout() {
				if (!sized) {
					sized = true;
					sizeCallback.onGlobalLayout();
					int w = getMeasuredWidth();
					int h = getMeasuredHeight();
					// One array reused for all children: getViewSize writes the width at index 0
					// and the height at index 1.
					int[] dims = new int[2];
					for (int i = 0; i < children.length; i++) {
						sizeCallback.getViewSize(i, w, h, dims);
						children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
						// Example: widths 300 and 320 with scrollToViewIdx 1 give scrollX 300, so
						// the second panel sits at the left edge.
						if (i < scrollToViewIdx) scrollX += dims[0];
					}
				} else {
					// Removed before scrolling, so later layouts never scroll again.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					scrollTo(scrollX, 0);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
