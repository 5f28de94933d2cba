/*
 * Runs the login screen. Each edit to the email or password field hides the shared warning text
 * and then re-checks both values, and the login button is enabled only while both pass. Tapping
 * login shows a progress dialog and posts the device uuid, email and password from a worker
 * thread. The reply is passed back to the main-thread `handler`, which cancels that same dialog
 * and turns the returned code into either the home screen or a popup. On first launch a popup
 * leads to sign-up, and a failed location-settings check can raise a location popup.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extending `MainActivity` makes this screen part of the shared started-activity count that starts
 * and stops the location service.
 */
public class LoginActivity extends MainActivity implements View.OnClickListener {

	private Button login,signup;
	private int result=0;
	/**
	 * Created in `callLoginWebservice` before the worker thread starts and cancelled in `handler`,
	 * so the handler relies on this being set before any message arrives.
	 */
	private MyProgressDialog pbdialog;
	/**
	 * This activity, kept so the worker thread and the listeners can pass it to `mwgutils`.
	 */
	private Context ctxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ctxt = this;
		config.isHome = true;
		// "FirstTime" is stored as "No" before the dialog is shown, so the popup appears only
		// while no value has been stored yet.
		String firstTime = mwgutils.getAppParam(this, "FirstTime");
		if (firstTime == null) {
			mwgutils.setAppParam(this, "FirstTime", "No");
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_APP_LAUNCH));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_APP_LAUNCH_OK),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// The sign-up screen opens only after the user dismisses this dialog with its
					// single button.
					startActivityForResult(new Intent(LoginActivity.this,SignUpActivity.class),99);
				}
			});
			alertbox1.show();
		}
		if(!mwgutils.checkLocationSettings(ctxt,"")){
			String res = getResources().getString(R.string.POP_APP_LOCATION);
			// This stays true when location is enabled and only network location is off. When both
			// flags are enabled it also stays true, and the message text is the same in every
			// branch.
			boolean islocationoff = true;
			if(!config.LOCATION_ENABLED){
				 res = getResources().getString(R.string.POP_APP_LOCATION);
				 islocationoff = true;
			}else if(!config.NETWORK_LOCATION_ENABLED){
				islocationoff = false;
			}
			// Any "ShowPop" extra, whatever its value, suppresses the location popup.
			String notshow = getIntent().getStringExtra("ShowPop");
			if(notshow == null)
				mwgutils.makeLocationPopup(res, ctxt,islocationoff);
		}
		setFontype();
		TextView forgotPass = (TextView) findViewById(R.id.forgotptext);
		forgotPass.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		// The button starts disabled; only `checkValidation` turns it on after the fields pass.
		login.setClickable(false);
		login.setEnabled(false);
		login.setOnClickListener(this);
		setUserandPassFocusChange();
		
		signup = (Button) findViewById(R.id.signup);
		signup.setOnClickListener(this);
	}
	/**
	 * Wires focus and text listeners on both fields. They share the single `textWarningL` view:
	 * focus changes can show it or change its text, and every edit hides it and re-runs
	 * `checkValidation`.
	 */
	private void setUserandPassFocusChange(){
		final EditText userName = (EditText) findViewById(R.id.userName);
		final EditText passwordLogin = (EditText) findViewById(R.id.passwordLogin);
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					TextView textWarningL = (TextView) findViewById(R.id.textWarningL);
					String userVal = userName.getText().toString().trim();
					// On losing focus with an invalid email, the warning is shown with whatever
					// text it last held; this listener never sets the text.
					if(!hasFocus){
						if(!mwgutils.EmailValidate(userVal)){
							textWarningL.setVisibility(View.VISIBLE);
							return;
						}
					}
			}
		});
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String val = s.toString();
				mwgutils.checkSpace(s.toString(), userName);
				mwgutils.checkForSpecialSymbolsEmail(userName,val);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { 
				TextView textWarningL = (TextView) findViewById(R.id.textWarningL);
				// Hiding the warning on every edit means a stale message disappears as soon as the
				// user types, before validity is re-checked.
				textWarningL.setVisibility(View.INVISIBLE);
				checkValidation();
			}
		});
		passwordLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					// The warning is made visible on every focus change of the password field,
					// whether it gains or loses focus.
					TextView warningtext = (TextView) findViewById(R.id.textWarningL);
					warningtext.setVisibility(View.VISIBLE);
					String userNameStr = userName.getText().toString();
					boolean isValidEmail = mwgutils.EmailValidate(userNameStr);
					if(hasFocus){
						// On gaining focus, the text switches to the email warning only if the
						// email is invalid. Otherwise the warning keeps its earlier text.
						if(!isValidEmail){
							warningtext.setText(getResources().getString(R.string.SU_EMAIL_WRN));
						}
						return;
					}
					else if(!hasFocus){
						TextView textWarningL = (TextView) findViewById(R.id.textWarningL);
						String passVal = passwordLogin.getText().toString().trim();
						// On losing focus, an invalid password replaces the text with the password
						// warning. A valid one leaves the text as it was.
						if(!mwgutils.validatePasswords(passVal))
							warningtext.setText(getResources().getString(R.string.SU_PWD_WRN));
						textWarningL.setVisibility(View.VISIBLE);
						return;
					}
			}
		});
		passwordLogin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String val = s.toString();
				mwgutils.checkForSpecialSymbols(passwordLogin,val);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { 
				TextView textWarningL = (TextView) findViewById(R.id.textWarningL);
				textWarningL.setVisibility(View.INVISIBLE);
				checkValidation();
			}
		});	
	}
	private void checkValidation() {
		String userVal = ((EditText) findViewById(R.id.userName)).getText().toString().trim();
		String passVal = ((EditText) findViewById(R.id.passwordLogin)).getText().toString().trim();
		if (userVal == null || passVal == null) {
			login.setClickable(false);
			login.setEnabled(false);
		} else if (mwgutils.EmailValidate(userVal) && mwgutils.validatePasswords(passVal)) {
			login.setClickable(true);
			login.setEnabled(true);
			login.setOnClickListener(this);
		} else {
			login.setClickable(false);
			login.setEnabled(false);
		}
	}
	/**
	 * Applies typefaces loaded through `FontTypeFormat` to each widget and sets the heading text.
	 */
	private void setFontype() {

		Typeface boldFont = FontTypeFormat.getFont("Lato-Bol.ttf");
		Typeface regularFont = FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface blackFont = FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface italicFont = FontTypeFormat.getFont("MyriadPro-It.otf");
		Typeface rockFont = FontTypeFormat.getFont("rock.ttf");
		
		TextView forgotPass = (TextView) findViewById(R.id.forgotptext);
		forgotPass.setTypeface(boldFont);
		
		TextView donthave = (TextView) findViewById(R.id.donthave);
		donthave.setTypeface(boldFont);
		
		TextView warnL = (TextView) findViewById(R.id.textWarningL);
		warnL.setTypeface(italicFont);

		Button signup = (Button) findViewById(R.id.signup);
		signup.setTypeface(blackFont);
		
		Button login = (Button) findViewById(R.id.login);
		login.setTypeface(blackFont);
		
		EditText userName = (EditText) findViewById(R.id.userName);
		userName.setTypeface(regularFont);
		
		EditText userPass = (EditText) findViewById(R.id.passwordLogin);
		userPass.setTypeface(regularFont);
		
		RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.iHeadingLG);
		// The heading is looked up inside the `iHeadingLG` layout, so this finds the `Heading`
		// view in that block.
		TextView Heading = (TextView) loginLayout.findViewById(R.id.Heading);
		Heading.setText(getResources().getString(R.string.LI_LOGIN_BTN));
		Heading.setTypeface(rockFont);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. The login case runs only once `checkValidation` has
		// enabled the button.
		switch (v.getId()) {
		case R.id.login:
			String user = ((EditText) findViewById(R.id.userName)).getText().toString().trim();
			String pass = ((EditText) findViewById(R.id.passwordLogin)).getText().toString().trim();
			// Sends the trimmed values, the same ones that passed `checkValidation`.
			callLoginWebservice(user,pass);
		break;
		case R.id.forgotptext:
			TextView tx = (TextView) findViewById(R.id.forgotptext);
			changeBackColor(tx);
			Intent iForgot = new Intent(LoginActivity.this,
					ForgotActivity.class);
			String userF = ((EditText) findViewById(R.id.userName)).getText().toString().trim();
			// The "TextEmail" extra is added only for a non-empty field, so a blank field leaves
			// `ForgotActivity` without that extra.
			if(userF.length()>0)
				iForgot.putExtra("TextEmail", userF);
			startActivity(iForgot);
			break;
		case R.id.signup:
			Intent iSignUp = new Intent(LoginActivity.this, SignUpActivity.class);
			startActivity(iSignUp);
			break;
		default:
			break;
		}
	}

	/**
	 * Flashes the text grey, then white after 200 ms. The new thread waits, then posts the reset,
	 * so only the reset runs on the UI thread.
	 */
	public void changeBackColor(final TextView tx) {
		tx.setTextColor(getResources().getColor(R.color.backGrey));
		Thread thr = new Thread() {

			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tx.setTextColor(Color.WHITE);
					}
				});
			}
		};
		thr.start();
	}
	@Override
	protected void onResume() {
		// `isHome` is set true here and false in `onPause`, so it is true only while this screen
		// is in the foreground.
		config.isHome = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		config.isHome = false;
		super.onPause();
	}
	/**
	 * When connected, this shows a cancelable progress dialog and runs the network call on a new
	 * thread. The worker bundles the response with the user and password into a `Message` for
	 * `handler`. When not connected, it shows the no-internet popup instead.
	 */
	private void callLoginWebservice(final String user,final String pass){
		if(mwgutils.isConnected(ctxt)){
			pbdialog = MyProgressDialog.show(this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request URL is `config.API_URL` followed by "xmlli.jsp", and the form
					// fields are uuid, un and pw.
					String uid = mwgutils.getUuid(ctxt);
					String url = config.API_URL+"xmlli.jsp";
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uuid", uid));
					params.add(new BasicNameValuePair("un", user));
					params.add(new BasicNameValuePair("pw", pass));
					// The blocking POST runs on the worker thread, so the UI thread is not held up
					// while waiting.
					String resp = mwgutils.callPostService(url,params);
					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putString("response",resp);
					bun.putString("user", user);
					bun.putString("pass", pass);
					msg.setData(bun);
					// Sending through `handler` moves the result back onto the main thread, where
					// the dialog and views can be touched.
					handler.sendMessage(msg);
				}
			}).start();
		}else{//show popup here saying connect to internet.
			// Setting this flag stops `MainActivity.checkInternetConnection` from showing a second
			// copy of this popup until OK clears it.
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					config.IsNetworkPopup = false;
				}
			});
			alertbox1.show();
				
		}
	}
	/**
	 * Created with the activity, so messages are handled on the main thread. The progress dialog
	 * is cancelled for every code, but only "1", "0", "4", "6" and "8" get a response. Any other
	 * code leaves the screen as it was, and a screen already left shows no popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The response is parsed into a single code string, which selects the branch below.
			String data = msg.getData().getString("response");
			String user = msg.getData().getString("user");
			String pass = msg.getData().getString("pass");
			String loginCode = mwgutils.parseLoginResponse(data);
			pbdialog.cancel();
			Log.v("here","::"+loginCode);
			if(loginCode.equalsIgnoreCase("1")){
				String value = mwgutils.getAppParam(LoginActivity.this, "User");
				Intent mainIntent = new Intent(LoginActivity.this, home.class);
				// Stores the entered email as "User" and marks "Login" as "Yes" before the home
				// screen starts.
				mwgutils.setAppParam(LoginActivity.this, "User", user);
				mwgutils.setAppParam(LoginActivity.this, "Login", "Yes");
				// `FLAG_ACTIVITY_CLEAR_TOP` brings an existing home instance forward and clears
				// activities above it.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				System.gc();
				// Finishing here keeps Back from returning to the login screen after a successful
				// login.
				finish();	
			}else if(isFinishing()){
				// A screen already left shows no popup.
			}else if(loginCode.equalsIgnoreCase("0")){
				// For code "0" the popup's only button does nothing beyond closing the dialog.
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(LoginActivity.this);
				alertbox1.setMessage(getResources().getString(R.string.POPUP_106));
				alertbox1.setPositiveButton(getResources().getString(R.string.POPUP_106_Y),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alertbox1.show();
			}else if(loginCode.equalsIgnoreCase("4")){//profile blocked
				Log.v("here","it is blocked");
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(LoginActivity.this);
				alertbox1.setMessage(getResources().getString(R.string.POPUP_108));
				alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_108_Y),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				alertbox1.show();
			}else if(loginCode.equalsIgnoreCase("6")){
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(
						LoginActivity.this);
				alertbox1.setMessage(getResources().getString(R.string.POPUP_114));
				alertbox1.setPositiveButton(
						getResources().getString(R.string.POPUP_114_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,int arg1) {
							}
						});
				// The help button opens the in-app web page at `config.DEVICE_HELP` with the
				// device uuid appended, under the device-help heading.
				alertbox1.setNegativeButton(
						getResources().getString(R.string.POPUP_114_HELP),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(LoginActivity.this,webpage.class);
								i.putExtra("link", config.DEVICE_HELP+mwgutils.getUuid(ctxt));
								i.putExtra("title",getResources().getString(R.string.DH_PG_HDR));
								startActivity(i);
							}
						});
				alertbox1.show();
			} else if (loginCode.equalsIgnoreCase("8")) {
				// For code "8" the popup has a single button that only closes it.
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(LoginActivity.this);
				alertbox1.setMessage(getResources().getString(R.string.POPUP_119));
				alertbox1.setNeutralButton(getResources().getString(R.string.POPUP_119_OK),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				alertbox1.show();
			}
		}
	};
	@Override
	public void onBackPressed() {
		// Back finishes this activity directly.
		finish();
	}
}
