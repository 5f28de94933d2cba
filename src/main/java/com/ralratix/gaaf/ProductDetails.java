/*
 * Shows the products of one category, chosen by the "pid" extra, in a list titled with the
 * "heading" extra. When the device is online, a worker thread fetches and parses the category,
 * then posts a message so the handler fills the list on the main thread. When it is offline, an
 * alert closes the screen. The fields Items and pidList are shared: the worker writes Items before
 * posting, and the handler and the row-click listener read them. Tapping a row opens the product
 * screen with request code 1.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductDetails extends MainActivity 
{
	/**
	 * Store id taken from config and sent as the mid query parameter of the fetch.
	 */
	private String mid;
	private String parid;
	private String pid,heading;
	private MyProgressDialog pbdialog;
	private Context ctxt;
	private Typeface tfb=null;
	/**
	 * Message code the worker posts and the handler checks; only this code makes the handler build
	 * the list.
	 */
	private static int ItemList = 1;
	private ListView lst;
	private TextView tl;
	CustomBaseItems adapter;
	private ArrayList<ItemDetails> Items;
	private ArrayList<String> pidList;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        ctxt=this;
		tfb= FontTypeFormat.getFont("rock.ttf");
		mid = String.valueOf(config.STORE_MID);
		parid="0";
		pid=getIntent().getStringExtra("pid");
		heading=getIntent().getStringExtra("heading");
       getCategoryFromServer();
       tl=(TextView) findViewById(R.id.wlTitle);
       tl.setTypeface(tfb);
       tl.setText(heading);
       
    }
    /**
     * Online: show a spinner and start the fetch. Offline: show an alert that cannot be dismissed;
     * its only button clears the network-popup flag and finishes the activity.
     */
    private void getCategoryFromServer() 
	{
		if(mwgutils.isConnected(ctxt))
		{
			 pbdialog=MyProgressDialog.show(this,"","");
			 // Cancelable so the user can dismiss the spinner. A dropped connection still reaches
			 // the handler, as the reader and the parser catch their own errors.
			 pbdialog.setCancelable(true);
			 pbdialog.show();
	         getCategories();
		}
		else
		{
			config.IsNetworkPopup=true;
			final AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK), new DialogInterface.OnClickListener() 
			{
					public void onClick(DialogInterface arg0, int arg1)
					{
						config.IsNetworkPopup=false;
						finish();
					}	
			});
			alertbox1.show();
		 }
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the worker thread only posts to it.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			 if (msg.what == ItemList) 
	         {
					
	        	 lst=(ListView)findViewById(R.id.itemList);
	        	 // Holds the pid of each row in list order, and is passed with the row position to
	        	 // the detail screen; if the parse gave null, it stays empty.
	        	 pidList=new ArrayList<String>();
	        	 if(Items!=null){
	    			 
	    			 for(int i=0;i<Items.size();i++)
	 				 {
	 				   pidList.add(Items.get(i).getPid());
	 				 }
	        	 }
	    		 adapter=new CustomBaseItems(ctxt,Items,0);
	             lst.setAdapter(adapter);
	              // The spinner is cancelled only here, after the list is bound.
	              pbdialog.cancel();
	                lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
	                {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,int position, long arg3) 
					{
						 
						 Intent i=new Intent(ProductDetails.this,product_details.class);
						 // Example: tapping row 2 sends that item's pid and name, the whole
						 // pidList and position 2.
						 i.putExtra("pid",Items.get(position).getPid());
						 i.putExtra("mname", Items.get(position).getName());
						 i.putExtra("heading", heading);
						 i.putExtra("pidList", pidList);
						 i.putExtra("position", position);
						 startActivityForResult(i,1);
					
					}

				});
			 
	         }
		}
	};
    
    private void getCategories() 
    {
		// Runs the network call off the main thread and checks connectivity again first. On an
		// exception, the stack trace is printed and no message is posted, so the handler does not
		// run.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				if(mwgutils.isConnected(ctxt))
				{
				    String uid=mwgutils.getUuid(ctxt);
					try
					{
						
						String Response=mwgutils.getFoodCategories(ctxt,"xmlgetpcat.jsp"+"?uuid="+uid+"&mid="+mid+"&pcid="+pid);
						Items=mwgutils.parseFinalCategory(Response);
						Message msg=new Message();
						msg.what=ItemList;
						Bundle bun=new Bundle();
					    bun.putString("response",Response);
					    msg.setData(bun);
						handler.sendMessage(msg);
					
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						
						
					}
				}
				
			}
		});
		t.start();	
    	
    
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    		
    	// On return from the detail screen (request 1), the same adapter is set again, which
    	// redraws the list.
    	if(requestCode==1)
    	{
    		 lst.setAdapter(adapter);
    	}
       
    }
    
}
