/*
 * Subclasses supply onClick; the drawing keeps super's link colour but turns the underline off
 * afterwards.
 */
package com.ralratix.gaaf;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A ClickableSpan drawn without underline.
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
