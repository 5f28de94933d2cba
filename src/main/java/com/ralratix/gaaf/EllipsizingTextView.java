/*
 * Every constructor sets end-ellipsizing after super runs, so any ellipsize value from XML
 * attributes is replaced by END. The layout's maxLines decides where the cut falls.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends text too long for its max lines (set in the layout) with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TruncateAt.END);
	}
}
