/*
 * Lets the user type an offer code, forces it to upper case, and posts it to the server when the
 * keyboard's Done action fires with exactly 11 characters. The server call runs on a worker
 * thread. The status tag in the reply picks the path: E shows the red warning state, and C parses
 * a deal and starts ScanAfterActivity with the deal's fields as extras. The result of that
 * activity finishes the host activity. isErrorShown links the warning styling to the text watcher,
 * which clears it on the next edit.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EnterPromoCodeFragment extends Fragment implements View.OnClickListener {
	TextView enterCodeEnterFrag, noteText;
	EditText enterOfferCode;
	ImageView crossImage;
	static Context context;
	ProgressBar progressBarSCF;
	/**
	 * Set by showErrorEffect and cleared in onTextChanged, so the grey hint and normal field
	 * background are restored once, on the first edit after an error.
	 */
	boolean isErrorShown = false;
	/**
	 * Cancelled in both server callbacks, each time behind a null check.
	 */
	private MyProgressDialog pbdialog;
	/**
	 * The context is kept in a static field set only here. Call newInstance before the fragment
	 * checks connectivity or calls the server, since both read this field.
	 */
	public static EnterPromoCodeFragment newInstance(Context ctxt) {
		context = ctxt;
		return new EnterPromoCodeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_promo_code, container,false);
		enterCodeEnterFrag = (TextView) view.findViewById(R.id.enterCodeEnterFrag);
		noteText = (TextView) view.findViewById(R.id.noteText);	
		progressBarSCF = (ProgressBar) view.findViewById(R.id.progressBarSCF);
		crossImage = (ImageView) view.findViewById(R.id.crossImageEnterFrag);
		// Taps on the cross image go to onClick, which removes this fragment.
		crossImage.setOnClickListener(this);
		enterOfferCode = (EditText) view.findViewById(R.id.enterOfferCode);
		setOnDoneClick();
		setOnTextChangeEditText();
		setFonts();
		return view;
	}

	private void setOnTextChangeEditText() {
		enterOfferCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Shown on every edit; showErrorEffect hides it again and a successful reply sets
				// it to GONE.
				progressBarSCF.setVisibility(View.VISIBLE);
				String val = s.toString();
				mwgutils.checkForSpecialSymbols(enterOfferCode, val);
				
				// Restores the normal hint and background only when a warning is on screen, so
				// ordinary typing does not reload resources.
				if(isErrorShown){
					noteText.setTextColor(0xffc5c1b1);
					noteText.setText(getResources().getString(R.string.EO_ENT_CODE_INST));
					enterOfferCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.textfield));
					isErrorShown = false;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				String s =  arg0.toString();
				// setText fires this watcher again, but on that second pass the text already
				// equals its upper-case form, so the branch is skipped and the recursion stops.
				// For example, "ab1" becomes "AB1" and the cursor moves to index 3, the end.
				if(!s. equals(s.toUpperCase())){
					s = s.toUpperCase();
					enterOfferCode.setText(s);
					enterOfferCode.setSelection(enterOfferCode.getText().length());
				}
			}
		});
	}

	private void setOnDoneClick() {
		enterOfferCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				// Only the Done action is handled. Returning false leaves the action unconsumed,
				// so the framework's default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					String val = v.getText().toString();
					// The code is checked only for length: 10 or 12 characters show the warning,
					// and 11 goes to the server.
					if(val.length() == 11){
						callPostPromoCode(val);
					}else{
						showErrorEffect();
					}
				}
				return false;
			}
		});
	}
	
	private void showErrorEffect(){
		progressBarSCF.setVisibility(View.INVISIBLE);
		noteText.setTextColor(getResources().getColor(R.color.redMacd));
		noteText.setText(getResources().getString(R.string.EO_ENT_CODE_WRN));
		enterOfferCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.textfieldscanerror));
		isErrorShown = true;
	}
	
	private void callPostPromoCode(final String val){
		// When offline, a non-cancelable alert is shown instead, and its button only closes it.
		if(mwgutils.isConnected(context)){
			// The network call runs on a worker thread, and every view change goes back through
			// runOnUiThread while this fragment is still added.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				public void run() {
					String uid = mwgutils.getUuid(context);
					String url = config.API_URL + "xmlpromocode.jsp";
					String response = mwgutils.callPostServiceXmlPromocode(url, val, context);
					// A reply holding neither status tag changes nothing on screen, and the
					// progress bar stays visible.
					if(response.contains("<status>E</status>")){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if(!isAdded())
									return;
								showErrorEffect();
								if(pbdialog != null)
									pbdialog.cancel();
							}
						});
					}else if(response.contains("<status>C</status>")){
						// The deal is fetched and parsed on the worker thread, so only the
						// resulting Deal is handed to the UI thread.
						String data = mwgutils.getdealDetailsForPromo(response, uid, context);
						final Deal deal = mwgutils.parsePromoDeal(data);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if(!isAdded())
									return;
								if(pbdialog != null)
									pbdialog.cancel();
								progressBarSCF.setVisibility(View.GONE);
								Intent i = new Intent(getActivity(), ScanAfterActivity.class);
								i.putExtra("promoCode", val);
								// "?" marks an absent field, and such extras are left out. The
								// first three checks ignore case, while the description check is
								// exact.
								if(!(deal.getPctext()).equalsIgnoreCase("?"))
									i.putExtra("Pctext", deal.getPctext());
								if(!(deal.getPcimg()).equalsIgnoreCase("?"))
									i.putExtra("Pcimg", deal.getPcimg());
								if(!(deal.getBigImage()).equalsIgnoreCase("?"))
									i.putExtra("offerImg", deal.getBigImage());
								if(!(deal.getDesc()).equals("?"))
									i.putExtra("DESC", deal.getDesc());
								// The request code is matched in onActivityResult, which closes
								// the host activity.
								startActivityForResult(i, config.FROM_PROMOCODE);
							}
						});
					}
				}
			}).start();
		}else{
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(getActivity());
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(
				getResources().getString(R.string.POPUP_115_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
			});
			alertbox1.show();
		}
	}
	private void setFonts() {
		Typeface tfbRB = FontTypeFormat.getFont("rockb.ttf");
		Typeface tfbMP = FontTypeFormat.getFont("MyriadPro-It.otf");
		enterCodeEnterFrag.setTypeface(tfbRB);
		noteText.setTypeface(tfbMP);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.crossImageEnterFrag:
			((OfferCodeActivity) getActivity()).isEnterPromocodeFragment = false;
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The keyboard is hidden while the field's window token is still valid, before the
		    // fragment is removed.
		    imm.hideSoftInputFromWindow(enterOfferCode.getWindowToken(), 0);		    
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.remove(this).commit();
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 finishes the host without setting a result. Any other code, such as 0 for
		// a cancelled activity, sets result 1 with an intent for home before finishing.
		if (requestCode == config.FROM_PROMOCODE){
		    	Intent i = new Intent(getActivity(), home.class);
		    	if (resultCode != 2){
		    		getActivity().setResult(1, i);
		    	}		    	
		    	getActivity().finish();
		    }
	}

}
