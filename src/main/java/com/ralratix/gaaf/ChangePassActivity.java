/*
 * Changes the account password. All three fields are watched as the user types, and the change
 * button is enabled only while checkValidity accepts their contents. The focus and text listeners
 * share the cPassText note view, rewriting its warning text and switching its colour between the
 * note colour and red. They also share two focus flags: a focus change sets a flag and the next
 * text change consumes it. Pressing the button posts the old and new passwords from a worker
 * thread, and the handler shows the server's answer on the main thread.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends MainActivity and is the click listener for the change button.
 */
public class ChangePassActivity extends MainActivity implements View.OnClickListener
{	
	private Button changePassword;
	EditText oldPassword,newPassword,confirmPassword;
	/**
	 * Kept as a field so the handler can cancel it when the response arrives.
	 */
	private MyProgressDialog pbdialog;
	/**
	 * Set by newPassword's focus listener and cleared by the first text change after it, so only
	 * that one edit gets the focus handling in onTextChanged.
	 */
	private boolean isPassOnfocus=false;
	/**
	 * Same role as isPassOnfocus, for the confirm field.
	 */
	private boolean isCPassOnFocuss=false;
	/**
	 * Activity reference used for mwgutils calls made from the listeners and from the worker
	 * thread.
	 */
	Context ctxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		ctxt=this;
		// Runs before the fields below are assigned, so setFontType looks the views up itself.
		setFontType();
		oldPassword=(EditText) findViewById(R.id.oldPassword);
		newPassword=(EditText) findViewById(R.id.newPassword);
		confirmPassword=(EditText) findViewById(R.id.confirmPassword);

		// Must come after the three lookups above, since it attaches listeners to those fields.
		forValidation();

		changePassword=(Button)findViewById(R.id.changePassword);
		// Starts disabled; only checkValidity turns it on once the fields are acceptable.
		changePassword.setClickable(false);
		changePassword.setEnabled(false);
		changePassword.setOnClickListener(this);


	}

	private void setFontType()
	{

		FontTypeFormat.getFont("Lato-Bol.ttf");

		Typeface tfbLR=FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface tfbR=FontTypeFormat.getFont("rock.ttf");
		Typeface tfbLB=FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface tfbMP=FontTypeFormat.getFont("MyriadPro-It.otf");

		TextView mTitle=(TextView) findViewById(R.id.mTitle); mTitle.setTypeface(tfbR);
		TextView cPassText=(TextView) findViewById(R.id.cPassText); cPassText.setTypeface(tfbMP);

		// These locals shadow the fields of the same names, which are still null when this runs
		// from onCreate.
		EditText oldPassword=(EditText) findViewById(R.id.oldPassword); oldPassword.setTypeface(tfbLR);
		EditText newPassword= (EditText) findViewById(R.id.newPassword);newPassword.setTypeface(tfbLR);
		EditText confirmPassword=(EditText)findViewById(R.id.confirmPassword);	confirmPassword.setTypeface(tfbLR);
		Button changePassword=(Button)findViewById(R.id.changePassword); changePassword.setTypeface(tfbLB);

	}

	private void forValidation()
	{
		// The old password is only screened for symbols and re-checked for the button; it never
		// changes the note.
		oldPassword.addTextChangedListener(new TextWatcher()
		{       
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String val=s.toString();
				mwgutils.checkForSpecialSymbols(oldPassword,val);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			public void afterTextChanged(Editable s)
			{
				checkValidity();

			}
		});

		// Gaining focus recolours an existing weak-password warning to the normal note colour.
		// Losing focus with a password that fails validatePasswords writes that warning in red.
		newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Arms the one-shot handling in the text watcher below.
				isPassOnfocus=hasFocus;

				String passStr=newPassword.getText().toString().trim();
				String sU_PWD_WRN=getResources().getString(R.string.SU_PWD_WRN);

				TextView passwordNote=(TextView)findViewById(R.id.cPassText);
				String passwordNotStr=passwordNote.getText().toString().trim();

				if(hasFocus)
				{
					if(passwordNotStr.equals(sU_PWD_WRN))
					{
						passwordNote.setTextColor(getResources().getColor(R.color.SU_Password_NOTE_COLOR));
					}
				}
				else
				{
					if (!mwgutils.validatePasswords(passStr)) 
					{	
						passwordNote.setText(sU_PWD_WRN);
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));	
					}
				}
			}
		});

		newPassword.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				String val=s.toString();
				if (!isPassOnfocus)
					mwgutils.checkForSpecialSymbols(newPassword,val);

				// The first edit after focus cuts the field down to the last character of its
				// text. With "abc" in the field, typing "d" at the end gives "abcd" with start 3,
				// which is less than 4, so the field becomes "d" with the cursor after it.
				// Deleting back to "ab" gives start 2, equal to the length, so the flag is
				// re-armed and the next edit is handled the same way.
				if (isPassOnfocus) 
				{
					isPassOnfocus = false;

					if (mwgutils.checkSpecialSymbol(newPassword,val)) 
					{
						if (start < s.length()) 
						{
							if (val.length() > 0) 
							{
								String val1 = val.substring(
										val.length() - 1, val.length());
								if (val1.length() > 0) 
								{
									// setText re-enters onTextChanged with the flag already
									// cleared, so that nested call takes the plain symbol check
									// above.
									newPassword.setText(val1);
									newPassword.setSelection(val1.length());
								}
							}
						} 
						else 
						{
							isPassOnfocus = true;
						}
					}
					else
					{
						// Text that checkSpecialSymbol rejects empties the field instead.
						newPassword.setText("");
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void afterTextChanged(Editable s) 
			{
				// Re-checks the button first, then compares the new and confirm texts using the
				// sign-up warning strings; a false result from checkEqualPass turns the note red.
				checkValidity();
				
				TextView passwordNote=(TextView)findViewById(R.id.cPassText);
				String passStr=newPassword.getText().toString().trim();
				String cPassStr=	confirmPassword.getText().toString().trim();
				String sU_PWD_WRN=getResources().getString(R.string.SU_PWD_WRN);
				String sU_RPT_PWD_WRN=getResources().getString(R.string.SU_RPT_PWD_WRN);
				String passwordNotStr=	passwordNote.getText().toString().trim();

				if(!mwgutils.checkEqualPass(ctxt, passStr, cPassStr, sU_PWD_WRN, sU_RPT_PWD_WRN,passwordNote))
				{
					passwordNote.setTextColor(getResources().getColor(R.color.redMacd));
				}
				
			}
		});

		
		// Losing focus always turns the note red; gaining focus does so only when the note already
		// shows the repeat-password warning.
		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				isCPassOnFocuss=hasFocus;

				String passStr=newPassword.getText().toString().trim();
				String cPassStr=	confirmPassword.getText().toString().trim();
				String sU_PWD_WRN=getResources().getString(R.string.SU_PWD_WRN);
				String sU_RPT_PWD_WRN=getResources().getString(R.string.SU_RPT_PWD_WRN);

				TextView passwordNote=(TextView)findViewById(R.id.cPassText);
				String passwordNoteStr=passwordNote.getText().toString().trim();
				if(hasFocus)
				{
					if(passwordNoteStr.equals(sU_RPT_PWD_WRN))
					{
						passwordNote.setTextColor(getResources().getColor(R.color.redMacd));
					}
				}
				else
				{
					passwordNote.setTextColor(getResources().getColor(R.color.redMacd));
				}
			}
		});

		confirmPassword.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				String val=s.toString();

				// With no pending focus flag, the note goes back to its normal colour while the
				// new password is valid and the confirm text passes checkForSpecialSymbols.
				if (!isCPassOnFocuss) 
				{
					if(mwgutils.validatePasswords(newPassword.getText().toString()) && mwgutils.checkForSpecialSymbols(confirmPassword,val))
					{					
						TextView passwordNote=(TextView)findViewById(R.id.cPassText);
						String passStr=newPassword.getText().toString().trim();
						String cPassStr=	confirmPassword.getText().toString().trim();
						String sU_PWD_WRN=getResources().getString(R.string.SU_PWD_WRN);
						String sU_RPT_PWD_WRN=getResources().getString(R.string.SU_RPT_PWD_WRN);
						String passwordNotStr=	passwordNote.getText().toString().trim();
						passwordNote.setTextColor(getResources().getColor(R.color.SU_Password_NOTE_COLOR));
						if(passwordNotStr.trim().equals(sU_RPT_PWD_WRN))
						{
							passwordNote.setTextColor(getResources().getColor(R.color.SU_Password_NOTE_COLOR));
						}
						else
							if (!mwgutils.validatePasswords(passStr)) 
							{			
								passwordNote.setTextColor(getResources().getColor(R.color.redMacd));		
							}
					}
				}

				// Same one-shot cut to the last character as for the new password field.
				if (isCPassOnFocuss) 
				{
					isCPassOnFocuss= false;

					if (mwgutils.checkSpecialSymbol(confirmPassword,val))
					{
						if (start <s.length()) 
						{
							if (val.length() > 0) 
							{
								String val1 = val.substring(
										val.length() - 1, val.length());
								if (val1.length() > 0) 
								{
									confirmPassword.setText(val1);
									confirmPassword.setSelection(val1.length());
								}
							}
						} 
						else 
						{
							isCPassOnFocuss = true;
						}
					}
					else
					{
						confirmPassword.setText("");
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				TextView passwordNote=(TextView) findViewById(R.id.cPassText);
				
				String passStr=newPassword.getText().toString().trim();
				String cPassStr=confirmPassword.getText().toString().trim();
				String cP_PWD_WRN=getResources().getString(R.string.CP_PWD_WRN);
				String cP_RPT_PWD_WRN=getResources().getString(R.string.CP_RPT_PWD_WRN);
				String passwordNotStr=	passwordNote.getText().toString().trim();
				
				checkValidity();
				

				// Unlike the new-password watcher, this uses the CP warning strings, and it also
				// turns the note red when the new password fails validatePasswords.
				if(!mwgutils.checkEqualPass(ctxt, passStr, cPassStr, cP_PWD_WRN, cP_RPT_PWD_WRN,passwordNote))
				{
					passwordNote.setTextColor(getResources().getColor(R.color.redMacd));
				}
				else
					if (!mwgutils.validatePasswords(passStr)) 
					{		
						passwordNote.setTextColor(getResources().getColor(R.color.redMacd));
					}
				
				
			}
		});


	}
	
	/**
	 * Enables the button only when all three checks pass: the old password has at least 6
	 * characters, the new and confirm texts are equal as typed, and the new password passes
	 * validatePasswords. Texts are compared untrimmed, so "abc123 " and "abc123" differ. Any other
	 * case disables the button. Runs after every edit of all three fields.
	 */
	private void checkValidity()
	{
		String oldPasswordStr=oldPassword.getText().toString();
		String newPasswordStr=newPassword.getText().toString();
		String confirmPasswordStr=confirmPassword.getText().toString();

		if(oldPasswordStr!=null && newPasswordStr!=null && confirmPasswordStr!=null )
		{

			if(oldPasswordStr.length()>= 6 && newPasswordStr.equals(confirmPasswordStr))
			{
				if (mwgutils.validatePasswords(newPasswordStr))
				{
					
					changePassword.setClickable(true);
					changePassword.setEnabled(true);
					changePassword.setOnClickListener(this);
				}
				else
				{
					
					changePassword.setClickable(false);
					changePassword.setEnabled(false);
				}
				
			}
			else
			{	
				changePassword.setClickable(false);
				changePassword.setEnabled(false);
			}

		}
		else
		{
			
			changePassword.setClickable(false);
			changePassword.setEnabled(false);	
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Only the change button is routed here.
		switch (v.getId()) 
		{
		case R.id.changePassword:			
			callChangePassword();
			break;

		}
	}

	private void callChangePassword()
	{
		// When offline, no request is made and a popup is shown instead.
		if(mwgutils.isConnected(ctxt))
		{

			// Cancelable, so the user can dismiss it; the handler still cancels it when the
			// response arrives.
			pbdialog = MyProgressDialog.show(this,"","");
			pbdialog.setCancelable(true);
			pbdialog.show();
			// The network call runs off the main thread; its result goes back through handler,
			// which runs on the main thread where the popups are built.
			new Thread(new Runnable() 
			{
				public void run() 
				{
					String uid = mwgutils.getUuid(ctxt);
					// All four values are trimmed before sending, so spaces at either end of the
					// typed passwords are dropped.
					uid = uid.trim();
					String uname=mwgutils.getAppParam(ctxt, "User");
					uname = uname.trim();
					String password = oldPassword.getText().toString();
					password = password.trim();
					String npassword = newPassword.getText().toString();
					npassword = npassword.trim();
					String url = config.API_URL + "xmlcpass.jsp";
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();					
					// Form fields: uuid comes from mwgutils.getUuid, un is the stored User param,
					// op is the old password and np the new one.
					nameValuePairs.add(new BasicNameValuePair("uuid",uid));
					nameValuePairs.add(new BasicNameValuePair("un",uname));
					nameValuePairs.add(new BasicNameValuePair("op",password));
					nameValuePairs.add(new BasicNameValuePair("np",npassword));
					String response = mwgutils.callPostService(url,nameValuePairs);
					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putString("response", response);
					msg.setData(bun);
					// Delivered to handleMessage on the main thread.
					handler.sendMessage(msg); 
				}
			}).start(); 

		}
		else
		{
			// The flag stays true while the popup is up and is cleared by its OK button.
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					config.IsNetworkPopup = false;
				}
			});
			alertbox1.show();
		}
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			Bundle response=msg.getData();
			String data=	response.getString("response");
			// Dismissed before the finishing check, so the dialog never outlives the request, even
			// when no popup follows.
			pbdialog.cancel();
			Log.v("here", "respons :: "+data);
			// A screen already left shows no popup.
			if(isFinishing())
				return;
			// Matched as substrings of the raw response: "<res>1</res>" means success and
			// "<res>0</res>" failure. Any other reply closes the dialog and shows no message.
			if(data.contains("<res>1</res>"))
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(ChangePassActivity.this);
				alertbox.setCancelable(false);
				alertbox.setMessage(getResources().getString(R.string.POPUP_110));
				alertbox.setNeutralButton(getResources().getString(R.string.POPUP_110_OK),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// On success the Login param is set to No and LoginActivity opens with
						// ShowPop set to No. END_HOME tells the caller to close as well.
						Intent in = new Intent(ChangePassActivity.this,LoginActivity.class);
						in.putExtra("ShowPop", "No");
						setResult(config.END_HOME);
						mwgutils.setAppParam(ChangePassActivity.this,"Login","No");
						startActivity(in);
						finish();
					}
				});
				alertbox.show();
			}
			else if(data.contains("<res>0</res>"))
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(ChangePassActivity.this);
				alertbox.setCancelable(false);
				alertbox.setMessage(getResources().getString(R.string.POPUP_113));
				alertbox.setNeutralButton(getResources().getString(R.string.POPUP_113_OK),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
					}
				});
				alertbox.show();
			}			
		}	
	};

	

	@Override
	 public void onBackPressed() 
	 {
		 // Any Settings extra means back opens my_account; in every case this screen finishes.
		 String val = getIntent().getStringExtra("Settings");
		 
		 if(val!=null)
		 {
			 Intent backIntent = new Intent(this,my_account.class);
			 startActivity(backIntent);
		 }
		 else
		 {
		  finish();
		 }
		  finish();
	 }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes END_HOME further back and finishes, so each screen in a chain started for a
		// result closes in turn.
		if (resultCode == config.END_HOME) {
			setResult(config.END_HOME);
			finish();
		}
	}	}
