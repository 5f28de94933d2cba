/*
 * A size span that draws its text as a superscript. It turns off underlining, sets the text size
 * from the superscriptsize dimension, and then raises the baseline by the proportion times the
 * font ascent.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

public class CustomizedSuperScript extends RelativeSizeSpan{
	
	 float propotion; 
	 Context ctxt;
	  
	 public CustomizedSuperScript(float proportion,Context ctxt) {
	 super(proportion); 
	 this.propotion = proportion; 
	 this.ctxt=ctxt;
	 
	 } 
	  
	 @Override 
	 public void updateDrawState(TextPaint ds){ 
          ds.setUnderlineText(false);  
	      ds.setTextSize(ctxt.getResources().getDimension(R.dimen.superscriptsize));
          // ascent() is negative and is read after the new size is set. So an ascent of -20 and a
          // proportion of 0.5 lower baselineShift by 10, which moves the text up.
          ds.baselineShift += (int) (ds.ascent() * propotion); 
	 } 
	  

}
