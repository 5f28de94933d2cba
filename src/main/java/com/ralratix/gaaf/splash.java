/*
 * Shows the splash layout, stores screen size and SDK level in config, settles the app language,
 * then opens home after a delay. A saved "Lang" parameter wins; otherwise the system language is
 * used if it is en or es, else en, and that choice is saved. After 3500 ms a posted runnable
 * messages handler, which starts home and finishes the splash.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import java.util.ArrayList;

public class splash extends Activity {
	Context ctxt = this;
	String bstore = null;
	static final String BRANDED_STORE_BUTTON_IMAGE = "bbimg.png";
	
	Boolean debug = false;
	Runnable runnable = new Runnable()
	{
		public void run()
		{
			
			Intent mainIntent = new Intent(splash.this,home.class);
			startActivity(mainIntent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); 
	    setContentView(R.layout.splash);
	    
	    
	    String val = mwgutils.getAppParam(this, "Lang");
	    // Index 0 holds the width and index 1 the height.
	    final ArrayList<Integer> valList = mwgutils.getDimensionsofScreen(this.ctxt);
		config.SCREEN_WIDTH = valList.get(0);
		config.SCREEN_HEIGHT = valList.get(1);

	   	 if (val != null){
	   	  mwgutils.setLocale(val,ctxt);
	   	 } else {
	   	  String lang = mwgutils.getSystemLang(ctxt);
	   	  // Only English and Spanish are supported; anything else falls back to English
	   	  if ( lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("es") ) {
	   	  } else {
	   		  lang = "en";
	   	  }
	   	  mwgutils.setLocale(lang,ctxt);
	   	  // Saving the choice makes later launches take the saved-language branch above.
	   	  mwgutils.setAppParam(this, "Lang", lang);
	   	  
	   	 }
	   	 config.ANDROID_OS_VERSION = android.os.Build.VERSION.SDK_INT;
	   	 FontTypeFormat.getInstance(getApplicationContext());
	   	 new Handler().postDelayed(new Runnable() {
	   		  public void run() {
	   			handler.sendEmptyMessage(0);
	   		  }
	   	 }, 3500);
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Intent mainIntent = new Intent(splash.this,home.class);
			startActivity(mainIntent);
			// finish() keeps the splash out of the back stack, so Back from home does not return
			// here.
			finish();
		}
	};
}
