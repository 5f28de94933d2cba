/*
 * A lazily created single instance loads each of the nine font files under fonts/ in the assets
 * into a static map keyed by file name. getInstance(Context) must run first, because the
 * constructor reads the static context. getFont reads the static map directly, so fontHash stays
 * null until that first call, and a name not in the list returns null.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;

public class FontTypeFormat {
	private static ArrayList<String> formats;
	private static HashMap<String, Typeface> fontHash = null;
	private static Context context;
	private static FontTypeFormat instance = null;
	protected FontTypeFormat(){
		// The names must be listed before the fonts are loaded, because the loader walks that
		// list.
		setArrayFormatsStrings();
		setHashArrayFonts();
	}
	private void setHashArrayFonts() {
		fontHash = new HashMap<String, Typeface>();		
		for(int i = 0; i< formats.size(); i++){
			fontHash.put(formats.get(i), Typeface.createFromAsset(context.getAssets(), "fonts/"+formats.get(i)));
		}
	}

	public void setApplicationContext(Context context){
		FontTypeFormat.context = context;
	}
	public static Typeface getFont(String key){
		return fontHash.get(key);
	}
	private void setArrayFormatsStrings() {
		formats = new ArrayList<String>();
		formats.add("Amaranth-Bold.otf");
		formats.add("Amaranth.otf");
		formats.add("Lato-Bla.ttf");
		formats.add("Lato-Bol.ttf");
		formats.add("Lato-Regular.ttf");
		formats.add("MyriadPro-It.otf");
		formats.add("MyriadPro-Regular.otf");
		formats.add("rock.ttf");
		formats.add("rockb.ttf");
	}
	
	public static FontTypeFormat getInstance(Context ctxt) {
		// A later call replaces the stored context but does not reload the fonts, since the
		// instance already exists.
		context = ctxt;
		return getInstance();
	}
	public static FontTypeFormat getInstance(){
		if(instance==null){
			instance = new FontTypeFormat();
		}
		return instance;
	}
}
