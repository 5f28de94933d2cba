/*
 * Starts an activity from three strings: when parid is "prod" it opens product_details with mid as
 * "pid", otherwise plist with mid and parid; mname is added in both cases.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class JavaScriptInterface 
{
	Context mContext;
	Boolean debug = false;
	
	JavaScriptInterface(Context c)
	{
		mContext = c;
	}

	public void showProdcutCategories(String mid,String parid,String mname) throws IOException {
		Intent i = new Intent(mContext,plist.class);
		
		if(parid.equals("prod"))
		{   i = new Intent(mContext,product_details.class);
			i.putExtra("pid",mid);
		}
		else
		{
			i = new Intent(mContext,plist.class);			
			i.putExtra("mid",mid);
			i.putExtra("parid", parid);
		}
		
		i.putExtra("mname",mname);
		
		mContext.startActivity(i);
	}
}
