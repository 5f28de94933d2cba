/*
 * Shows the screen that follows a scan: an offer text and an optional promo image from the intent
 * extras, two buttons that close the screen with different result codes, and a share button.
 * Sharing goes through the share popup with the offer description. shareOnFaceBook opens a
 * Facebook session, and once the session is open, publishFeedDialog posts a feed story built from
 * that description. onActivityResult forwards results to the active Facebook session, which lets a
 * login started by openActiveSession complete.
 */
package com.ralratix.gaaf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

public class ScanAfterActivity extends MainActivity implements View.OnClickListener
{
	private RelativeLayout BtnSlideSACs; 
	private Button viewLocal;
	private ImageView shareSCA;
	private TextView Heading,unlockedText,spOffer;
	/**
	 * Desc holds the offer description used for sharing; onCreate replaces a null extra with an
	 * empty string.
	 */
	private String promoUrl,offerUrl,Desc = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_after);
		
		
		// Must run first, because it assigns spOffer and viewLocal, which are used just below.
		setFonts();
		
		BtnSlideSACs= (RelativeLayout) findViewById(R.id.BtnSlideSACs);
		BtnSlideSACs.setOnClickListener(this);
		viewLocal.setOnClickListener(this);
		String pcText=getIntent().getStringExtra("Pctext");
		String pcImg=getIntent().getStringExtra("Pcimg");
		String offImg=getIntent().getStringExtra("offerImg");
		Desc=getIntent().getStringExtra("DESC");
		if(pcText!=null)
		{
			spOffer.setText(pcText);
		}
		shareSCA=(ImageView) findViewById(R.id.shareSCA);
		shareSCA.setOnClickListener(this);
		// An empty Desc keeps null out of the share popup and the feed caption.
		if(Desc==null)
		{
			Desc="";
		}
		if(pcImg!=null)
		{
		ImageView promoImageSCA=(ImageView) findViewById(R.id.promoImageSCA);
		// The image extra is a path appended to config.IMAGE_URL.
		BitmapManager.INSTANCE.loadBitmap(config.IMAGE_URL+pcImg,promoImageSCA,0,0);
		}
	}
	
	/**
	 * Looks up the views and applies three fonts: the regular face for the title and unlocked
	 * text, the bold face for the offer text and the Lato face for the button.
	 */
	private void setFonts() 
	{
		Typeface  tfbR=FontTypeFormat.getFont("rock.ttf");
		Typeface  tfbLB=FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface  tfbRB=FontTypeFormat.getFont("rockb.ttf");
		RelativeLayout titlebl= (RelativeLayout) findViewById(R.id.iHeading);
	    TextView hText=(TextView) titlebl.findViewById(R.id.Heading);
		hText.setTypeface(tfbR);
		TextView unlockedText=(TextView)findViewById(R.id.unlockedText);
		unlockedText.setTypeface(tfbR);
		spOffer=(TextView) findViewById(R.id.spOffer);
		spOffer.setTypeface(tfbRB);
		viewLocal=(Button) findViewById(R.id.viewLocal);
		viewLocal.setTypeface(tfbLB);
		
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id)
		{
		// Both close buttons return a home intent to the caller. The slide button sends result
		// code 4 and viewLocal sends 1, so the caller can tell them apart.
		case R.id.BtnSlideSACs:
			
			Intent iMain=new Intent(this,home.class);
			
			setResult(4,iMain);
			finish();
			
			break;
			
		case R.id.viewLocal:
			
			Intent i=new Intent(this,home.class);
			setResult(1,i);
			finish();
			break;
		case R.id.shareSCA:
			share sh=new share();
			sh.showPopup(ScanAfterActivity.this, Desc);
			break;
		}
		
		
	}

	public void shareOnFaceBook()
	{
		// Passing true allows the login UI. The callback publishes only when the session reports
		// opened and ignores other states.
		Session.openActiveSession(this, true, new Session.StatusCallback() 
		{
			@Override
			public void call(Session session, SessionState state, Exception exception) 
			{
			    if(session.isOpened())
			    {
			    	
			        publishFeedDialog();
			    }
			}
		});
		
	}
	private void publishFeedDialog() 
	{
	    Bundle params = new Bundle();
	    params.putString("name", config.FACEBOOK_NAME);
	    // Example: a Desc of "10% off" gives the caption "My latest offer: 10% off " followed by
	    // config.FACEBOOK_CAPTION.
	    params.putString("caption", "My latest offer: "+Desc+" "+config.FACEBOOK_CAPTION);
	    params.putString("description", config.FACEBOOK_NAME);
	    params.putString("link", "www.offers.example/share");
	    WebDialog feedDialog = (
	       new WebDialog.FeedDialogBuilder(ScanAfterActivity.this,
	                Session.getActiveSession(),
	                params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() 
	        {

	            @Override
	            public void onComplete(Bundle values,FacebookException error) 
	            {
	                // On success, a toast shows only if a post id comes back. A user cancel shows
	                // nothing, and any other error shows a generic toast.
	                if (error == null) 
	                {
	                    // When the story is posted, show a success message
	                    final String postId = values.getString("post_id");
	                    if (postId != null) 
	                    {
	                        Toast.makeText(ScanAfterActivity.this,
	                            getResources().getText(R.string.OD_FB_POST),
	                            Toast.LENGTH_SHORT).show();
	                    }
	                } else if (error instanceof FacebookOperationCanceledException) 
	                {
	                    
	                } else 
	                {
	                    Toast.makeText(getApplicationContext(),
	                            "Error posting story",
	                            Toast.LENGTH_SHORT).show();
	                }
	            }

	        }).build();
	    // Cancelling the feed dialog also closes this screen.
	    feedDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				
					finish();	
			}
	    	
	    });
	    feedDialog.show();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);
	   // Passes the result to the Facebook session so that a login opened by shareOnFaceBook can
	   // complete.
	   Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
