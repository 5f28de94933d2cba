/*
 * Lets the user type an email address and sends it with the device uuid to a server page, keeping
 * the send button enabled only while mwgutils.EmailValidate accepts the text. Validation is
 * triggered from three places: a focus change, each edit, and the moment the soft keyboard hides.
 * A send starts a background thread, and its reply travels in a Message to the handler on the UI
 * thread, which closes pbdialog and picks a popup. keypadListener is registered in onResume and
 * removed in onPause, and the return link closes the screen.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

/**
 * Acts as the click listener for both the send button and the return link, and onClick tells them
 * apart by view id.
 */
public class ForgotActivity extends MainActivity implements View.OnClickListener {

	private Context ctxt;
	private MyProgressDialog pbdialog;
	private EditText emailFT;
	Button sendForgot;
	/**
	 * Set while the keyboard is judged open, and cleared after the hide-time check and in onPause,
	 * so a resumed screen does not read its first layout as a keyboard hide.
	 */
	boolean isKeyboardUp = false;
	
	// Re-validates the email once the soft keyboard is hidden
	ViewTreeObserver.OnGlobalLayoutListener keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
		    Rect r = new Rect();
		    View mainLayout = findViewById(R.id.mainLayFactivity);
		    mainLayout.getWindowVisibleDisplayFrame(r);
		    // Example: a root of 1920 px with a visible frame of 1100 px gives 820, which is over
		    // 100, so the keyboard counts as up; a frame of 1850 px gives 70, so it counts as
		    // down.
		    if (mainLayout.getRootView().getHeight()-(r.bottom - r.top) > 100) {
		        isKeyboardUp = true;
		    } else {
			    // Validation runs only on the change from up to down, not on every layout pass
			    // while the keyboard stays hidden.
			    if(isKeyboardUp)
			    {
			        checkValidity();
			        isKeyboardUp = false;
			    }
		    }
		 }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		// Must follow setContentView, because it looks up views in the inflated layout.
		setFontTypes();
		ctxt = this;
		// The extra is set before the TextWatcher is added, so the prefill does not run
		// EnableDisableButton; the button stays disabled below until a focus change, an edit or a
		// keyboard hide checks it.
		setEmailText();
		setEmailValidation();
		sendForgot = (Button) findViewById(R.id.sendForgot);
		
		sendForgot.setClickable(false);
		sendForgot.setEnabled(false);
		
		sendForgot.setOnClickListener(this);
		TextView returnLog = (TextView) findViewById(R.id.returnLog);
		returnLog.setOnClickListener(this);
	}
	
	private void setEmailValidation() {
		// A valid, non-empty address hides the warning and enables the button. An invalid,
		// non-empty one shows the warning. An empty field changes nothing.
		emailFT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				String emailFTStr = emailFT.getText().toString();
				TextView warningTextFP = (TextView) findViewById(R.id.warningTextFP);
				if(mwgutils.EmailValidate(emailFTStr) && emailFTStr.length() > 0)
				{
					// Enabling happens only inside this null check, so without a warning view the
					// button is not enabled here.
					if(warningTextFP!=null)
					{
						warningTextFP.setVisibility(View.INVISIBLE);
						sendForgot.setClickable(true);
						sendForgot.setEnabled(true);
						sendForgot.setOnClickListener(ForgotActivity.this);
					}
				}
				else
				{
					// An empty field never shows the warning when focus moves.
					if(warningTextFP!=null && emailFTStr.length() > 0)
						warningTextFP.setVisibility(View.VISIBLE);	
				}
			}
		});
		
		emailFT.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String val= s.toString();
		    	mwgutils.checkSpace(s.toString(), emailFT);
				mwgutils.checkForSpecialSymbolsEmail(emailFT, val);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			// Each edit hides the warning, which only comes back from a focus change or a keyboard
			// hide, so typing does not make it flash.
			public void afterTextChanged(Editable s) {
				TextView warningTextFP = (TextView) findViewById(R.id.warningTextFP);
				warningTextFP.setVisibility(View.INVISIBLE);
				EnableDisableButton();
			}
		});
		
	}

	/**
	 * Toggles only the button and leaves the warning alone. Unlike the focus listener, it has no
	 * length check, so an empty field is judged by EmailValidate alone.
	 */
	private void EnableDisableButton() {
		String emailFTStr = emailFT.getText().toString();
		TextView warningTextFP = (TextView) findViewById(R.id.warningTextFP);
    	if(mwgutils.EmailValidate(emailFTStr))
		{
			sendForgot.setClickable(true);
			sendForgot.setEnabled(true);
			sendForgot.setOnClickListener(this);
		}
		else
		{
			sendForgot.setClickable(false);
			sendForgot.setEnabled(false);
		}	
	}

	/**
	 * Runs when the keyboard hides. Unlike the focus listener, it shows the warning even for an
	 * empty field whenever EmailValidate rejects it.
	 */
	private void checkValidity() {
		String emailFTStr = emailFT.getText().toString();
		TextView warningTextFP = (TextView) findViewById(R.id.warningTextFP);
		if(mwgutils.EmailValidate(emailFTStr))
		{
			sendForgot.setClickable(true);
			sendForgot.setEnabled(true);
			sendForgot.setOnClickListener(this);
			warningTextFP.setVisibility(View.INVISIBLE);	
		}
		else
		{
			sendForgot.setClickable(false);
			sendForgot.setEnabled(false);
			warningTextFP.setVisibility(View.VISIBLE);	
		}
	}
	
	private void setEmailText() {
		emailFT = (EditText)findViewById(R.id.emailTextFP);
		String textEmail = getIntent().getStringExtra("TextEmail");
		// A null or empty extra leaves the field blank. Otherwise the text is filled in and the
		// cursor is placed after its last character.
		if(textEmail!=null && !textEmail.equals(""))
		{
			emailFT.setText(textEmail);
			emailFT.setSelection(textEmail.length());
		}
	}

	void setFontTypes(){
		Typeface tfb = FontTypeFormat.getFont("Lato-Bol.ttf");
		Typeface tfbLR= FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface tfbR= FontTypeFormat.getFont("rock.ttf");
		Typeface tfbLB= FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface tfbMP= FontTypeFormat.getFont("MyriadPro-It.otf");
		
		TextView mTitle=(TextView)findViewById(R.id.mTitle);
		mTitle.setTypeface(tfbR);
		
		TextView forgotext=(TextView)findViewById(R.id.forgotext);
		forgotext.setTypeface(tfbLR);
		
		TextView tv3=(TextView)findViewById(R.id.warningTextFP);
		tv3.setTypeface(tfbMP);
		
		Button sendForgot=(Button)findViewById(R.id.sendForgot);
		sendForgot.setTypeface(tfbLB);
		
		TextView returnLog=(TextView)findViewById(R.id.returnLog);
		returnLog.setTypeface(tfb);
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
		View mainLayout = findViewById(R.id.mainLayFactivity);
		// Paired with the removal in onPause, so the listener is registered once for each period
		// the screen is visible.
		ViewTreeObserver mainViewObserver = mainLayout.getViewTreeObserver(); 
		mainViewObserver.addOnGlobalLayoutListener(keypadListener);		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendForgot:
				callForgetPassword();
				break;
		case R.id.returnLog:
			      TextView tx =(TextView)findViewById(R.id.returnLog);
		 	      // The 200 ms colour reset still runs after finish, because it was posted before
		 	      // the screen closes.
		 	      changeBackColor(tx);
				  finish();
				break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    View mainLayout = findViewById(R.id.mainLayFactivity);
	    ViewTreeObserver mainViewObserver = mainLayout.getViewTreeObserver(); 
	    // removeGlobalOnLayoutListener is the older Android name for removeOnGlobalLayoutListener.
	    mainViewObserver.removeGlobalOnLayoutListener(keypadListener);
		isKeyboardUp = false;
	}
	
	/**
	 * Greys the tapped link, then restores white after 200 ms. The sleep runs on the new thread,
	 * and only the reset inside the runnable posted to the UI thread.
	 */
	public void changeBackColor(final TextView tx)
	{
		tx.setTextColor(ForgotActivity.this.getResources().getColor(R.color.backGrey));
		Thread thr=new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ForgotActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						tx.setTextColor(0xffffffff);
						
					}
				});
			}
		};
		thr.start();
	}
	
	void callForgetPassword()
    {
    	if(mwgutils.isConnected(ctxt))
    	{ 		
    		// Kept in a field so the handler can cancel it when the reply arrives. Because it is
    		// cancelable, the user can dismiss it early, but the thread and the reply still
    		// proceed.
    		pbdialog = MyProgressDialog.show(this, "","");
    		pbdialog.setCancelable(true);
    		pbdialog.show();
    		
    		// The request runs off the UI thread, because Android throws
    		// NetworkOnMainThreadException for network access on the main thread.
    		new Thread(new Runnable() {
           		public void run() {
           			
           			String uid = mwgutils.getUuid(ctxt).trim();
           	    	String uname = emailFT.getText().toString().trim();
           	    	String url = "xmlfp.jsp?uuid="+uid+"&un="+uname;
           	    	
           	    	// If the encoding exception is caught, this empty string is sent on, and the
           	    	// handler reaches its logging branch.
           	    	String response = "";         	    	
	           		try {
	           			response = mwgutils.readHttpFile(ctxt, url);
	           		} 
           	        catch(UnsupportedEncodingException e) {
           				e.printStackTrace();
           			}     			

           			Message msg = new Message();
           			Bundle bun = new Bundle();
           			// The key "response" must match the one handleMessage reads.
           			bun.putString("response", response);
           			msg.setData(bun);
           			// The handler was built on the UI thread when the activity was created, so
           			// handleMessage runs there and not on this thread.
           			handler.sendMessage(msg);
           		}
            }).start();
                        
    	}
    	else
    	{
    		// The flag stays true while the popup is shown. Because the popup is not cancelable,
    		// only the OK button closes it and clears the flag.
    		config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(ForgotActivity.this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),
			  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface arg0, int arg1) {
			    	  config.IsNetworkPopup = false;
			      }
			    });
			alertbox1.show();
    	}
    }
	
	
	/**
	 * Runs on the UI thread, so it can show dialogs, and it always closes the progress dialog
	 * first. The ok reply closes the screen once acknowledged, while the fail reply leaves it open
	 * for another try. A screen already left shows no popup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resp = msg.getData().getString("response");
			// The dialog is closed before the isFinishing check, so it is dismissed even when no
			// popup will follow.
			pbdialog.cancel();
			if(isFinishing())
				return;
			// A substring match on the raw reply, so the tag counts wherever it appears; the ok
			// test is made before the fail test.
			if(resp.contains("<res>ok</res>"))
			{
	    		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(ForgotActivity.this);
	    		alertbox1.setMessage(getResources().getString(R.string.POPUP_111));
	    		alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_111_OK),
	    		  new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface arg0, int arg1) {
	    		          ForgotActivity.this.finish();
	    		      }
	    		    });
	    		alertbox1.show();
			}
			else if(resp.contains("<res>fail</res>"))
			{
	    		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(ForgotActivity.this);
	    		alertbox1.setMessage(getResources().getString(R.string.POPUP_117));
	    		alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_117_Y),
	    		  new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface arg0, int arg1) {
	    		      }

	    		    });
	    		alertbox1.show();
			}
			else
			{
				// Any other reply, the empty string included, shows nothing and is only logged.
				Log.v("here", "could  not update");
			}
			
		};
	};

	/**
	 * Sets fonts on the title, requestText and pleasecheck views, so it needs a layout that
	 * contains all three ids.
	 */
	void setFontTypeAfterSend(){
		Typeface tfb = FontTypeFormat.getFont("Lato-Bol.ttf");
		Typeface tfbLR= FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface tfbR= FontTypeFormat.getFont("rock.ttf");
		FontTypeFormat.getFont("Lato-Bla.ttf");
		
		TextView mTitle=(TextView)findViewById(R.id.mTitle);
		mTitle.setTypeface(tfbR);
		
		TextView reqtext=(TextView)findViewById(R.id.requestText);
		reqtext.setTypeface(tfb);
		
		TextView pleasecheck=(TextView)findViewById(R.id.pleasecheck);
		pleasecheck.setTypeface(tfbLR);
	}


	
}
