/*
 * Collects a user name, a password and a repeated password, checks them as the user types, and
 * posts them with a device id to a sign-up web service. Text watchers and focus listeners on the
 * three fields recolour and reword one shared password note, and they call checkValidity, which
 * enables the sign-up button only when the trimmed passwords match and both validators pass. A
 * button tap posts the form on a background thread and hands the response string to a Handler,
 * which picks a popup from the res tag in the reply. The flags isPassOnfocus and isCPassOnFocuss
 * are set by the focus listeners and read by the text watchers, so the first edit after a field
 * gains focus is handled specially.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpActivity extends MainActivity implements View.OnClickListener {

	/**
	 * Every validator and watcher below reads these three fields, so they must be looked up in
	 * onCreate before any listener is added.
	 */
	EditText User, Pass, cPass;
	/**
	 * The two focus flags are set in the focus listeners and cleared by the text watchers on the
	 * first change after focus. isUnselected flips on each tap of the tick image.
	 */
	private boolean isPassOnfocus = false, isCPassOnFocuss = false,
			isUnselected = false;
	Context ctxt;
	/**
	 * Set when the keyboard branch runs, so the restore branch runs once per keyboard close and
	 * not on every layout pass.
	 */
	boolean removedMlogo = false;
	/**
	 * Shown in callSignupwebservice and cancelled by the handler when the reply arrives.
	 */
	private MyProgressDialog pbdialog;
	private Button signupbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		ctxt = this;
		User = (EditText) findViewById(R.id.usernameSU);
		Pass = (EditText) findViewById(R.id.passwordSU);
		cPass = (EditText) findViewById(R.id.cpasswordSU);

		ImageView imageEmailTickSUP = (ImageView) findViewById(R.id.imageEmailTickSUP);
		imageEmailTickSUP.setOnClickListener(this);

		setFontType();
		signupbutton = (Button) findViewById(R.id.Signupbutton);
		// The button starts disabled, and only checkValidity enables it, once all three fields
		// pass.
		signupbutton.setEnabled(false);
		signupbutton.setClickable(false);
		signupbutton.setOnClickListener(this);
		scrollUpView();
		forValidation();
		setBottomNote();

	}

	/**
	 * A global layout listener fires on every layout pass. It infers that the soft keyboard is
	 * open when the window's visible frame is much shorter than the root view.
	 */
	private void scrollUpView() {
		final View mainLaySU = findViewById(R.id.mainLaySU);
		mainLaySU.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						mainLaySU.getWindowVisibleDisplayFrame(r);
						// For example, a root height of 1920 with a visible frame from 0 to 1100
						// gives 820, which takes the keyboard branch.
						int heightDiff = mainLaySU.getRootView().getHeight()
								- (r.bottom - r.top);
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...
							removedMlogo = true;
							// Only screens with config.SCREEN_HEIGHT below 800 hide the view. On
							// taller screens the flag is still set, so the restore branch runs
							// without changing anything.
							if (config.SCREEN_HEIGHT < 800) {
								findViewById(R.id.mobileOffers).setVisibility(
										View.GONE);
							}
						} else if (removedMlogo) {
							// Clearing the flag first keeps later layout passes with no keyboard
							// from showing the view again.
							removedMlogo = false;
							if (config.SCREEN_HEIGHT < 800) {
								final View mView = findViewById(R.id.mobileOffers);
								mView.setVisibility(View.VISIBLE);
							}

						}

					}
				});

	}

	/**
	 * Wires every field listener. The fields share one note view, so each listener both rewrites
	 * its text or colour and re-reads it.
	 */
	private void forValidation() {
		User.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String val = s.toString();
				// Both helpers are given the field itself as well as its text.
				mwgutils.checkSpace(s.toString(), User);
				mwgutils.checkForSpecialSymbolsEmail(User, val);
				TextView warningTextSu = (TextView) findViewById(R.id.warningTextSu);

				// Any edit to the user name hides the email warning that checkEmail may have
				// shown.
				if (warningTextSu.getVisibility() != TextView.INVISIBLE) {
					warningTextSu.setVisibility(TextView.INVISIBLE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// After each user-name edit the note goes back to the default password warning in the
			// normal colour, then the button state is re-evaluated.
			public void afterTextChanged(Editable s) {
				TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
				String sU_PWD_WRN = getResources().getString(
						R.string.SU_PWD_WRN);
				passwordNote.setText(sU_PWD_WRN);
				passwordNote.setTextColor(getResources().getColor(
						R.color.SU_Password_NOTE_COLOR));
				checkValidity();
			}
		});
		User.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		Pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The flag is stored before anything else, so the text watcher's next change sees
				// it.
				isPassOnfocus = hasFocus;
				String passStr = Pass.getText().toString().trim();
				String sU_PWD_WRN = getResources().getString(
						R.string.SU_PWD_WRN);
				String sU_RPT_PWD_WRN = getResources().getString(
						R.string.SU_RPT_PWD_WRN);
				TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
				if (passwordNote.getVisibility() != TextView.VISIBLE) {
					passwordNote.setVisibility(TextView.VISIBLE);
				}
				String passTV = passwordNote.getText().toString().trim();

				String cPassStr = cPass.getText().toString().trim();
				// On gaining focus the email is checked first, then the note turns red when
				// checkEqualPass returns false.
				if (hasFocus) {
					checkEmail();
					if (!mwgutils.checkEqualPass(ctxt, passStr, cPassStr, sU_PWD_WRN,
							sU_RPT_PWD_WRN, passwordNote)) {
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));
					} else {
						passwordNote.setTextColor(getResources().getColor(
								R.color.SU_Password_NOTE_COLOR));
					}
				} else {
					// On losing focus the note changes only when the password fails
					// validatePasswords. It is then reset to the default warning in red; otherwise
					// it keeps its current text and colour.
					if (!mwgutils.validatePasswords(passStr)) {
						passwordNote.setText(sU_PWD_WRN);
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));
					}
				}

			}
		});

		Pass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String val = s.toString();
				Log.v("here", "it is :: " + start + " " + count);
				// Outside the first-edit state, every change is passed to checkForSpecialSymbols.
				if (!isPassOnfocus) {
					mwgutils.checkForSpecialSymbols(Pass, val);
				}

				if (isPassOnfocus) {
					// The flag is cleared before setText, because setText re-enters this watcher,
					// and the re-entry must take the ordinary path.
					isPassOnfocus = false;
					if (mwgutils.checkSpecialSymbol(Pass, val)) {
						// The first change after focus replaces the content with its last
						// character. For example, "abc" plus a typed "d" gives val "abcd" with
						// start 3 below length 4, so the field becomes "d" with the cursor after
						// it.
						if (start < s.length()) {
							if (val.length() > 0) {

								String val1 = val.substring(val.length() - 1);
								if (val1.length() > 0) {
									Pass.setText(val1);
									Pass.setSelection(val1.length());
								}

							}
						} else {
							// A change at or past the end, such as deleting the last character of
							// "abc" (start 2, length 2), keeps the first-edit state for the next
							// change.
							isPassOnfocus = true;
						}
					} else {
						// When checkSpecialSymbol returns false on the first edit, the field is
						// emptied.
						Pass.setText("");
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The button is re-evaluated before the note, so it reflects the new password even
				// if the note logic changes.
				checkValidity();
				TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
				String passStr = Pass.getText().toString().trim();
				String cPassStr = cPass.getText().toString().trim();
				String sU_PWD_WRN = getResources().getString(
						R.string.SU_PWD_WRN);
				String sU_RPT_PWD_WRN = getResources().getString(
						R.string.SU_RPT_PWD_WRN);
				// checkEqualPass is given the note view. Whatever text the note holds afterwards
				// sets its colour: the default warning gets the normal colour, and any other text
				// turns red.
				mwgutils.checkEqualPass(ctxt, passStr, cPassStr, sU_PWD_WRN,
						sU_RPT_PWD_WRN, passwordNote);
				String passNoteStr = passwordNote.getText().toString().trim();
				if (passNoteStr.equals(sU_PWD_WRN)) {
					passwordNote.setTextColor(getResources().getColor(
							R.color.SU_Password_NOTE_COLOR));
				} else {
					passwordNote.setTextColor(getResources().getColor(
							R.color.redMacd));
				}

			}
		});

		cPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// As with the password field, the flag is stored first for the cPass watcher.
				isCPassOnFocuss = hasFocus;
				String passStr = Pass.getText().toString().trim();
				String cPassStr = cPass.getText().toString().trim();
				String sU_PWD_WRN = getResources().getString(
						R.string.SU_PWD_WRN);
				String sU_RPT_PWD_WRN = getResources().getString(
						R.string.SU_RPT_PWD_WRN);
				TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
				if (passwordNote.getVisibility() != TextView.VISIBLE) {
					passwordNote.setVisibility(TextView.VISIBLE);
				}
				String passwordNoteStr = passwordNote.getText().toString()
						.trim();
				// In both focus directions the note turns red only when it already shows the
				// repeat-password warning. Only gaining focus also runs checkEmail.
				if (hasFocus) {
					checkEmail();
					if (passwordNoteStr.equals(sU_RPT_PWD_WRN)) {
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));
					}

				} else {
					if (passwordNoteStr.equals(sU_RPT_PWD_WRN)) {
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));
					}

				}

			}
		});

		cPass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String val = s.toString();

				// Recolouring happens only outside the first-edit state, only when the password
				// validates, and only when checkForSpecialSymbols returns true.
				if (!isCPassOnFocuss && mwgutils.validatePasswords(Pass.getText().toString())) {
					if (mwgutils.checkForSpecialSymbols(cPass, val)) {
						TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
						String passStr = Pass.getText().toString().trim();
						String cPassStr = cPass.getText().toString().trim();
						String sU_PWD_WRN = getResources().getString(
								R.string.SU_PWD_WRN);
						String sU_RPT_PWD_WRN = getResources().getString(
								R.string.SU_RPT_PWD_WRN);
						String passNoteStr = passwordNote.getText().toString()
								.trim();
						// The normal colour is applied first. The repeat warning keeps it, and any
						// other note text turns red only if the trimmed password fails validation.
						passwordNote.setTextColor(getResources().getColor(
								R.color.SU_Password_NOTE_COLOR));
						if (passNoteStr.equals(sU_RPT_PWD_WRN)) {
							passwordNote.setTextColor(getResources().getColor(
									R.color.SU_Password_NOTE_COLOR));
						} else {
							if (!mwgutils.validatePasswords(passStr)) {
								passwordNote.setTextColor(getResources()
										.getColor(R.color.redMacd));

							}

						}

					}
				}

				// Same first-edit handling as the password field: keep the last character, empty
				// the field, or stay in the first-edit state.
				if (isCPassOnFocuss) {
					isCPassOnFocuss = false;
					if (mwgutils.checkSpecialSymbol(cPass, val)) {
						if (start < s.length()) {
							if (val.length() > 0) {

								String val1 = val.substring(val.length() - 1);
								if (val1.length() > 0) {
									cPass.setText(val1);
									cPass.setSelection(val1.length());
								}

							}
						} else {
							isCPassOnFocuss = true;
						}
					} else {
						cPass.setText("");
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// A cPass edit re-evaluates the button and note only when the password validates.
				// Otherwise the button keeps the state another watcher last set.
				if (mwgutils.validatePasswords(Pass.getText().toString())) {
					String passStr = Pass.getText().toString().trim();
					String cPassStr = cPass.getText().toString().trim();
					String sU_PWD_WRN = getResources().getString(
							R.string.SU_PWD_WRN);
					String sU_RPT_PWD_WRN = getResources().getString(
							R.string.SU_RPT_PWD_WRN);
					TextView passwordNote = (TextView) findViewById(R.id.passwordNote);
					String passNoteStr = passwordNote.getText().toString()
							.trim();
					checkValidity();

					// A false result from checkEqualPass forces red. A true result turns red only
					// when the trimmed password fails validation.
					if (!mwgutils.checkEqualPass(ctxt, passStr, cPassStr, sU_PWD_WRN,
							sU_RPT_PWD_WRN, passwordNote)) {
						passwordNote.setTextColor(getResources().getColor(
								R.color.redMacd));
					} else {
						if (!mwgutils.validatePasswords(passStr)) {
							passwordNote.setTextColor(getResources().getColor(
									R.color.redMacd));

						}

					}
				}

			}
		});

	}

	/**
	 * Shows the warning when the trimmed user name fails EmailValidate and hides it otherwise. The
	 * focus listeners call it on gaining focus.
	 */
	private void checkEmail() {
		String userStr = User.getText().toString().trim();
		boolean validEmail = mwgutils.EmailValidate(userStr);
		TextView warningTextSu = (TextView) findViewById(R.id.warningTextSu);

		if (!validEmail) {
			warningTextSu.setVisibility(TextView.VISIBLE);
		} else {
			warningTextSu.setVisibility(TextView.INVISIBLE);
		}
	}

	/**
	 * Compares trimmed text, so "pw " and "pw" count as matching. All three conditions must hold
	 * to enable the button, and any failure disables it.
	 */
	private void checkValidity() {
		String userStr = User.getText().toString().trim();
		String passStr = Pass.getText().toString().trim();
		String cPassStr = cPass.getText().toString().trim();
		if (userStr != null && passStr != null && cPassStr != null) {
			if (passStr.equals(cPassStr) && mwgutils.EmailValidate(userStr)
					&& mwgutils.validatePasswords(passStr)) {
				signupbutton.setClickable(true);
				signupbutton.setEnabled(true);
				signupbutton.setOnClickListener(this);
			} else {
				signupbutton.setClickable(false);
				signupbutton.setEnabled(false);
			}
		} else {
			signupbutton.setClickable(false);
			signupbutton.setEnabled(false);
		}

	}

	/**
	 * Builds the note from four strings: a coloured lead, a clickable terms link, plain middle
	 * text and a clickable privacy link. Each string after the first is prefixed with a space.
	 */
	private void setBottomNote() {
		TextView note = (TextView) findViewById(R.id.noteSU);
		String noteStr1 = getResources().getString(R.string.SU_BTN_DISC_1);
		String noteStr2 = " "
				+ getResources().getString(R.string.SU_T_AND_C_BTN);
		String noteStr3 = " "
				+ getResources().getString(R.string.SU_BTN_DISC_2);
		String noteStr4 = " "
				+ getResources().getString(R.string.SU_T_PRIV_BTN);

		Spannable WordToSpan = new SpannableString(noteStr1);

		WordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.SU_NOTE_COLOR)), 0, WordToSpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// setText replaces any earlier content, and the later appends add to it, so this call must
		// come first.
		note.setText(WordToSpan);

		Spannable WordToSpan1 = new SpannableString(noteStr2);

		WordToSpan1.setSpan(new NonUnderlinedClickableSpan() {
			@Override
			public void onClick(View widget) {

				// Opens the in-app page activity with the terms link and the button's own text as
				// the title.
				Intent i = new Intent(SignUpActivity.this, webpage.class);
				i.putExtra("link", config.TERMSANDCOND);
				i.putExtra("title", getResources()
						.getString(R.string.SU_T_AND_C_BTN));
				startActivity(i);
			}
		}, 0, WordToSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		WordToSpan1.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.SU_YOUR_OFFER_COLOR)), 0, WordToSpan1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		note.append(WordToSpan1);

		Spannable WordToSpan2 = new SpannableString(noteStr3);

		note.append(WordToSpan2);
		// LinkMovementMethod is what lets the clickable spans receive taps; without it the links
		// would show but not respond.
		note.setMovementMethod(LinkMovementMethod.getInstance());

		Spannable WordToSpan11 = new SpannableString(noteStr4);

		WordToSpan11.setSpan(new NonUnderlinedClickableSpan() {
			@Override
			public void onClick(View widget) {

				// Same as the terms link, but with the privacy link and title.
				Intent i = new Intent(SignUpActivity.this, webpage.class);
				i.putExtra("link", config.PRIVACY_POLICY);
				i.putExtra("title", getResources()
						.getString(R.string.SU_T_PRIV_BTN));
				startActivity(i);
			}
		}, 0, WordToSpan11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		WordToSpan11.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.SU_YOUR_OFFER_COLOR)), 0, WordToSpan11.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		note.append(WordToSpan11);

	}

	/**
	 * Loads typefaces by asset file name through FontTypeFormat.getFont and assigns them to the
	 * title, the notes, the inputs and the button.
	 */
	private void setFontType() {

		Typeface normalT = FontTypeFormat.getFont("Lato-Bol.ttf");
		Typeface lightT = FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface headFont = FontTypeFormat.getFont("rock.ttf");
		Typeface btnFont = FontTypeFormat.getFont("Lato-Bla.ttf");
		Typeface myriadItalic = FontTypeFormat.getFont("MyriadPro-It.otf");
		Typeface easyFont = FontTypeFormat.getFont("MyriadPro-Regular.otf");

		TextView mTitle = (TextView) findViewById(R.id.mTitle);
		mTitle.setTypeface(headFont);
		((TextView) findViewById(R.id.mobileOffers)).setTypeface(lightT);
		((TextView) findViewById(R.id.passwordNote)).setTypeface(myriadItalic);
		((TextView) findViewById(R.id.warningTextSu)).setTypeface(myriadItalic);		((TextView) findViewById(R.id.noteSU)).setTypeface(easyFont);

		((EditText) findViewById(R.id.usernameSU)).setTypeface(lightT);
		((EditText) findViewById(R.id.passwordSU)).setTypeface(lightT);
		((EditText) findViewById(R.id.cpasswordSU)).setTypeface(lightT);
		((Button) findViewById(R.id.Signupbutton)).setTypeface(btnFont);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageEmailTickSUP:
			// Toggles the tick image's background. The first tap, with isUnselected false, shows
			// checkbox_editaccount and sets the flag.
			if (isUnselected) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.checkbox_editaccounts));
				isUnselected = false;
			} else {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.checkbox_editaccount));
				isUnselected = true;
			}
			break;
		case R.id.Signupbutton:
			// Only reachable once checkValidity has enabled the button.
			callSignupwebservice();
			break;
		default:
			break;
		}
	}

	private void callSignupwebservice() {
		// Posts only when mwgutils.isConnected passes. Otherwise it shows a non-cancelable popup
		// and keeps config.IsNetworkPopup true until its button is tapped.
		if (mwgutils.isConnected(ctxt)) {
			// The progress dialog can be cancelled by the user, but the thread still finishes and
			// the handler still runs.
			pbdialog = MyProgressDialog.show(this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();
			// The post runs off the main thread because callPostService returns only after the
			// reply. The result goes back through the handler.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					String uid = mwgutils.getUuid(ctxt).trim();
					String user = User.getText().toString().trim();
					String pass = Pass.getText().toString().trim();
					String url = config.API_URL + "xmlsu.jsp";
					// The form is sent as fields uuid, u and p, all with trimmed values, to
					// config.API_URL plus "xmlsu.jsp".
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uuid", uid));
					params.add(new BasicNameValuePair("u", user));
					params.add(new BasicNameValuePair("p", pass));

					String response = mwgutils.callPostService(url, params);

					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putString("response", response);
					msg.setData(bun);
					// sendMessage queues the reply on the handler's thread, so popups and views
					// are touched there, not on this worker.
					handler.sendMessage(msg);
				}
			});
			thread.start();
		} else {
			config.IsNetworkPopup = true;
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
			alertbox1.setCancelable(false);
			alertbox1.setMessage(getResources().getString(R.string.POPUP_115));
			alertbox1.setNeutralButton(
					getResources().getString(R.string.POPUP_115_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							config.IsNetworkPopup = false;
						}
					});
			alertbox1.show();
		}

	}

	/**
	 * Created as a field, the handler binds to the thread that builds the activity. The reply is
	 * matched by substring, in order, against the res tags.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = msg.getData().getString("response");
			if (pbdialog != null) {
				// The dialog is cancelled before the finishing check, so it is dismissed even when
				// no popup follows.
				pbdialog.cancel();
			}
			// A screen already left shows no popup.
			if (isFinishing()) {
				return;
			}
			// The res 1 popup's only button closes this screen.
			if (data.contains("<res>1</res>")) {

				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(
						SignUpActivity.this);
				alertbox1.setMessage(getResources().getString(
						R.string.POPUP_109));
				alertbox1.setNeutralButton(
						getResources().getString(R.string.POPUP_109_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								SignUpActivity.this.finish();
							}
						});
				alertbox1.show();
			} else if (data.contains("<res>2</res>")) {
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(
						SignUpActivity.this);
				alertbox1.setMessage(getResources().getString(
						R.string.POPUP_104));
				alertbox1.setNeutralButton(
						getResources().getString(R.string.POPUP_104_Y),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				alertbox1.show();
			} else if (data.contains("<res>0</res>")) {
			} else if (data.contains("<res>6</res>")) {

				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(
						SignUpActivity.this);
				alertbox1.setMessage(getResources().getString(
						R.string.POPUP_114));
				// The res 6 popup offers a dismiss button and a help button. The help button opens
				// the device help page with this device's uuid appended to config.DEVICE_HELP.
				alertbox1.setPositiveButton(
						getResources().getString(R.string.POPUP_114_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				alertbox1.setNegativeButton(
						getResources().getString(R.string.POPUP_114_HELP),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent i = new Intent(SignUpActivity.this,
										webpage.class);
								i.putExtra("link", config.DEVICE_HELP
										+ mwgutils.getUuid(ctxt));
								i.putExtra("title", getResources().getString(
										R.string.DH_PG_HDR));
								startActivity(i);
							}
						});

				alertbox1.show();
			}
		}

	};
}
