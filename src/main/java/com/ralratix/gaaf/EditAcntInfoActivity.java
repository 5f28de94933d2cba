/*
 * Lets the user edit the account's date of birth, email tick and profile photo, then posts the
 * changes to a server. onCreate fills the fields from the intent extras and the stored "User"
 * value, and wires the date field to SelectDateFragment, which hands the picked date back through
 * populateSetDate. The save button runs a background POST and passes the reply to handlerSetData
 * on the main thread, which shows a confirmation and, on an "ok" reply, returns the new date and
 * tick to the caller with result code 2. Photo picking starts in mwgutils.selectImage and finishes
 * in onActivityResult, which saves and redisplays the image.
 */
package com.ralratix.gaaf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditAcntInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	TextView mTitleEI;
	TextView addImageBtn;
	ImageView userImageMyAccount;
	EditText dobEditText, emailEditText;
	ImageView imageEmailTick;
	Resources mResources;
	Typeface tfbRock;
	Typeface tfbLatoReg, tfbLatoBla, tfbLatoBol;
	TextView recieveTextEditAcc, futEmailEdit;
	Button SaveChangeBtn;
	DialogFragment newFragment;
	/**
	 * True means the email tick is off. It is sent as "F" when true and "T" when false, and a
	 * "markEmail" extra equal to "T" in any case starts it as false.
	 */
	boolean isUnselected = true;
	/**
	 * Shared instance from getInstance; its getBitmapImage supplies the photo shown in
	 * userImageMyAccount.
	 */
	ImageHandler imageHandler;
	/**
	 * Shown while a save is running and dismissed by handlerSetData when the reply arrives.
	 */
	private MyProgressDialog pbdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		// Must run before anything below, because setFonts is also where addImageBtn, dobEditText,
		// emailEditText and SaveChangeBtn are looked up; without it they would still be null here.
		setFonts();
		imageHandler = ImageHandler.getInstance(getApplicationContext());
		mResources = getResources();
		mwgutils.setImageBtn(imageHandler, addImageBtn, mResources,
				EditAcntInfoActivity.this);

		String dob = getIntent().getStringExtra("dob");
		String markEmail = getIntent().getStringExtra("markEmail");
		imageEmailTick = (ImageView) findViewById(R.id.imageEmailTick);
		imageEmailTick.setOnClickListener(this);
		// An empty or "?" date leaves the field blank, so the picker later falls back to its
		// default of 13 years ago, because blank text does not split into three parts.
		if (dob != null && !dob.equals("") && !dob.equals("?")) {

			dobEditText.setText(getIntent().getStringExtra("dob"));
		}
		// A missing extra and any value other than "T" both show the unticked drawable, which
		// matches isUnselected still being true.
		if (markEmail != null) {
			if (markEmail.equalsIgnoreCase("T")) {
				isUnselected = false;
				imageEmailTick
						.setBackgroundDrawable(mResources
								.getDrawable(R.drawable.checkbox_editaccounts));
			} else {
				imageEmailTick.setBackgroundDrawable(mResources
						.getDrawable(R.drawable.checkbox_editaccount));
			}
		} else {
			imageEmailTick.setBackgroundDrawable(mResources
					.getDrawable(R.drawable.checkbox_editaccount));
		}

		SaveChangeBtn.setOnClickListener(this);
		userImageMyAccount = (ImageView) findViewById(R.id.userImageMyEdit);

		// show the saved image
		userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());

		emailEditText.setText(mwgutils.getAppParam(EditAcntInfoActivity.this,
				"User"));
		// The email is shown read-only: its listeners are cleared and focus is turned off, so it
		// cannot be edited here.
		emailEditText.setOnKeyListener(null);
		emailEditText.setOnClickListener(null);
		emailEditText.setFocusable(false);

		RelativeLayout innerPhotoLayEI = (RelativeLayout) findViewById(R.id.innerPhotoLayEI);
		innerPhotoLayEI.setOnClickListener(this);

		// Both a click and gaining focus open the picker. On a focusable field the first tap can
		// just move focus, so the focus listener covers that case.
		dobEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDate(v);
			}
		});
		dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					selectDate(v);

				}
			}
		}
		);
	}

	/**
	 * On each text change the space and symbol checks run, the warning is hidden and the save
	 * button is re-checked. When the field loses focus, the warning shows if EmailValidate rejects
	 * the text.
	 */
	private void emailValidation() {

		emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String val = s.toString();
				mwgutils.checkSpace(s.toString(), emailEditText);
				mwgutils.checkForSpecialSymbols(emailEditText, val);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				TextView warningTextFP = (TextView) findViewById(R.id.warningTextEdu);
				warningTextFP.setVisibility(View.INVISIBLE);
				EnableDisableButton();

			}
		});
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView warningTextFP = (TextView) findViewById(R.id.warningTextEdu);
				String emailFTStr = emailEditText.getText().toString();
				if (!hasFocus) {
					if (mwgutils.EmailValidate(emailFTStr)) {
						warningTextFP.setVisibility(View.INVISIBLE);
					} else {
						warningTextFP.setVisibility(View.VISIBLE);
					}
				}

			}
		});
	}

	/**
	 * Save is enabled only while EmailValidate accepts the current email text. populateSetDate
	 * also calls this, so picking a date re-checks the email too.
	 */
	private void EnableDisableButton() {
		String emailFTStr = emailEditText.getText().toString();
		if (mwgutils.EmailValidate(emailFTStr)) {
			SaveChangeBtn.setClickable(true);
			SaveChangeBtn.setEnabled(true);
			SaveChangeBtn.setOnClickListener(this);

		} else {
			SaveChangeBtn.setClickable(false);
			SaveChangeBtn.setEnabled(false);
		}

	}

	/**
	 * Each call builds a new fragment and passes it the current field text, so the picker opens at
	 * the date already entered.
	 */
	public void selectDate(View view) {
		newFragment = new SelectDateFragment(dobEditText.getText().toString());
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	/**
	 * Loads the four typefaces and also does the findViewById lookups for the views that onCreate
	 * uses next.
	 */
	private void setFonts() {
		tfbRock = FontTypeFormat.getFont("rock.ttf");
		tfbLatoBol = FontTypeFormat.getFont("Lato-Bol.ttf");
		tfbLatoReg = FontTypeFormat.getFont("Lato-Regular.ttf");
		tfbLatoBla = FontTypeFormat.getFont("Lato-Bla.ttf");
		mTitleEI = (TextView) findViewById(R.id.mTitleEI);
		mTitleEI.setTypeface(tfbRock);

		addImageBtn = (TextView) findViewById(R.id.addImageBtnMyEdit);
		addImageBtn.setTypeface(tfbLatoBol);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		emailEditText.setTypeface(tfbLatoReg);
		dobEditText = (EditText) findViewById(R.id.dobEditText);
		dobEditText.setTypeface(tfbLatoReg);
		recieveTextEditAcc = (TextView) findViewById(R.id.recieveTextEditAcc);
		recieveTextEditAcc.setTypeface(tfbLatoReg);
		futEmailEdit = (TextView) findViewById(R.id.futEmailEdit);
		futEmailEdit.setTypeface(tfbLatoReg);
		SaveChangeBtn = (Button) findViewById(R.id.SaveChangeBtn);
		SaveChangeBtn.setTypeface(tfbLatoBla);

	}

	/**
	 * The class is static with an empty constructor, so Android can make it again after a
	 * rotation; the date travels in its arguments and populateSetDate is called on the activity it
	 * is shown in. The annotation silences the lint check on fragments that take constructor
	 * arguments.
	 */
	@SuppressLint("ValidFragment")
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		DatePickerDialog mDatePickerDialog;
		String dob;

		public SelectDateFragment() {
		}

		public SelectDateFragment(String dob) {
			Bundle args = new Bundle();
			args.putString("dob", dob);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current date as the default date in the picker
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			mDatePickerDialog = new DatePickerDialog(getActivity(), this, yy,
					mm, dd);
			// Reflection reads the dialog's private picker. setMaxMin then calls init on it,
			// replacing the current date passed to the constructor with the saved date or the
			// upper limit.
			DatePicker mDatePicker = getDatePick(mDatePickerDialog);
			// No title feature is requested before the dialog is shown. The empty title set below
			// keeps the header blank.
			mDatePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setMaxMin(mDatePicker);
			// To hide title of date picker
			mDatePickerDialog.setTitle("");

			return mDatePickerDialog;
		}

		/**
		 * Keeps the picked date between 100 and 13 years before today.
		 * 
		 * @param mDatePicker
		 *            the picker to limit
		 */
		private void setMaxMin(DatePicker mDatePicker) {

			Calendar calendar = new GregorianCalendar();
			dob = getArguments().getString("dob");

			// Text in month-day-year form splits into three parts. Blank text splits into one part
			// and takes the default branch. A part that is not a number makes parseInt throw.
			String[] dobArray = dob.split("-");

			// The upper limit is today's month and day, 13 years back. For a current year Y, that
			// is the same day in year Y-13.
			final int maxYear = calendar.get(Calendar.YEAR) - 13;
			final int maxMonth = calendar.get(Calendar.MONTH);
			final int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
			// To Show counter set date, from Dob, whose month-day-year text counts months from 1.
			int showMonth, showDay, showYear;
			if (dobArray.length == 3) {
				showMonth = Integer.parseInt(dobArray[0]) - 1;
				showDay = Integer.parseInt(dobArray[1]);
				showYear = Integer.parseInt(dobArray[2]);
			} else {
				showMonth = maxMonth;
				showDay = maxDay;
				showYear = maxYear;
			}
			// From here, calendar holds the latest allowed date and acts as the upper bound in the
			// listener below. Its time of day is still the time it was created.
			calendar.set(maxYear, maxMonth, maxDay);

			mDatePicker.init(showYear, showMonth, showDay,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view,
								int yearT, int monthOfYear, int dayOfMonth) {
							// Each change is compared against the two bounds. A date later than
							// calendar snaps to the upper limit, and one earlier than minDate
							// snaps to the lower limit. Re-initialising with this keeps the
							// listener attached for the next change.
							Calendar newDate = Calendar.getInstance();
							newDate.set(yearT, monthOfYear, dayOfMonth);
							Calendar minDate = Calendar.getInstance();

							// maxYear - 87 is the current year minus 100. For a current year Y,
							// the earliest allowed date is the same month and day in year Y-100.
							minDate.set(maxYear - 87, maxMonth, maxDay);
							if (newDate.after(calendar)) {
								view.init(maxYear, maxMonth, maxDay, this);
							} else if (newDate.before(minDate)) {
								view.init(maxYear - 87, maxMonth, maxDay,
										this);
							} else {
								view.init(yearT, monthOfYear, dayOfMonth,
										this);
							}

						}
					});

		}

		/**
		 * Returns null if the dialog has no such field or it can't be read. The exceptions are
		 * only printed.
		 */
		private DatePicker getDatePick(DatePickerDialog dialog) {
			Field mDatePickerField = null;
			DatePicker mDatePickerInstance = null;
			try {
				mDatePickerField = dialog.getClass().getDeclaredField(
						"mDatePicker");
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}
			if (mDatePickerField != null) {
				mDatePickerField.setAccessible(true);
				try {
					mDatePickerInstance = (DatePicker) mDatePickerField
							.get(dialog);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return mDatePickerInstance;
		}

		/**
		 * The picker's month is zero-based. Adding one gives the 1-based month that the text field
		 * and setMaxMin's parsing expect. The cast requires the host activity to be
		 * EditAcntInfoActivity.
		 */
		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {

			((EditAcntInfoActivity) getActivity()).populateSetDate(yy, mm + 1, dd);
		}

	}

	/**
	 * Writes month-day-year with no zero padding. For example, picker month 0 on day 5 becomes
	 * "1-5-" followed by the year.
	 */
	public void populateSetDate(int year, int month, int day) {
		dobEditText.setText(new StringBuilder().append(month).append("-")
				.append(day).append("-").append(year));
		EnableDisableButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.innerPhotoLayEI:
			mwgutils.selectImage(EditAcntInfoActivity.this, userImageMyAccount,
					addImageBtn);
			break;
		// Toggles the tick. checkbox_editaccounts is the ticked look, the same one onCreate uses
		// for "T".
		case R.id.imageEmailTick:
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
		case R.id.SaveChangeBtn:
			if (mwgutils.isConnected(EditAcntInfoActivity.this)) {

				pbdialog = MyProgressDialog.show(EditAcntInfoActivity.this, "",
						"");
				// Cancelling only hides the progress dialog. The thread keeps running, and
				// handlerSetData still shows the result popup.
				pbdialog.setCancelable(true);

				pbdialog.show();

				// The POST runs off the main thread. Its results are passed back through
				// handlerSetData rather than touching the views directly.
				Thread t = new Thread(new Runnable() {
					public void run() {

						String resp = null;
						String url = config.API_URL + "xmlsetudata.jsp";

						String user = emailEditText.getText().toString();
						String dobStr = dobEditText.getText().toString();

						Resources mResources = getResources();

						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						// Sent as form fields: the app version, the email as "un", the date
						// text as "dob" exactly as shown in the field, and the tick as "markemail".
						params.add(new BasicNameValuePair("ver", mResources
								.getString(R.string.version)));

						// The form fields are the app version as "ver", the email as "un", the
						// date text as "dob" exactly as shown, and the tick as "markemail".
						params.add(new BasicNameValuePair("un", user));
						params.add(new BasicNameValuePair("dob", dobStr));
						String mailSel = isUnselected ? "F" : "T";
						params.add(new BasicNameValuePair("markemail", mailSel));

						resp = mwgutils.callPostService(url, params);

						// The reply, date and tick go in a Bundle so the main-thread handler can
						// pass the same date and tick back to the caller.
						Message msg = new Message();
						Bundle bun = new Bundle();
						bun.putString("response", resp);
						bun.putString("dob", dobStr);
						bun.putString("mailSel", mailSel);
						msg.setData(bun);

						handlerSetData.sendMessage(msg);

					}
				});
				t.start();

			} else {
				// IsNetworkPopup stays true while the no-network popup is open and is cleared when
				// its button is pressed.
				config.IsNetworkPopup = true;
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);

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
			break;

		}

	}

	/**
	 * Created without a Looper argument while the activity is being built on the main thread, so
	 * handleMessage runs on the main thread.
	 */
	Handler handlerSetData = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			final String dob = msg.getData().getString("dob");
			final String data = msg.getData().getString("response");
			final String isMail = msg.getData().getString("mailSel");
			if (pbdialog != null) {
				pbdialog.dismiss();
			}
			// A screen already left shows no popup.
			if (isFinishing()) {
				return;
			}

				// The "changes saved" popup appears for every reply. Only pressing its button with
				// a reply containing "ok" or "OK" returns the data and closes the screen;
				// otherwise the user stays here.
				final AlertDialog.Builder alertbox1 = new AlertDialog.Builder(
						EditAcntInfoActivity.this);

				alertbox1.setCancelable(false);
				alertbox1.setMessage(getResources().getString(
						R.string.EA_CHANGES_SAVED));
				alertbox1.setNeutralButton(
						getResources().getString(R.string.POPUP_115_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								if (data.contains("ok") || data.contains("OK")) {
									Intent i = new Intent(
											EditAcntInfoActivity.this,
											MyAccountActivity.class);
									i.putExtra("dob", dob);
									i.putExtra("mailSel", isMail);
									// Result code 2 is used rather than RESULT_OK. The caller
									// receives the saved "dob" text and the "mailSel" value of "T"
									// or "F".
									setResult(2, i);

									finish();
								}
							}
						});
				alertbox1.show();

		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				// The locale is re-applied on every result before anything else. A stored "Lang"
				// wins; otherwise the system language is used if it is en or es, falls back to en
				// otherwise, and is then stored.
				String val = mwgutils.getAppParam(EditAcntInfoActivity.this, "Lang");
				if (val != null) {
					mwgutils.setLocale(val, this);
				} else {
					String lang = mwgutils.getSystemLang(EditAcntInfoActivity.this);
					if (!lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("es")) {
						lang = "en";
					}
					mwgutils.setLocale(lang, this);
					mwgutils.setAppParam(EditAcntInfoActivity.this, "Lang", lang);
				}
		if (resultCode == RESULT_OK) {
			if (requestCode == MyAccountActivity.REQUEST_CAMERA) {
				// Looks for the camera's temp.jpg at the root of external storage by matching the
				// file name.
				File f = new File(Environment.getExternalStorageDirectory()
						.toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				mwgutils.saveImage(EditAcntInfoActivity.this,
						f.getAbsolutePath());
				// show the saved image
				userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());
				// set the default background of the imageview when image
				// is saved.
				Drawable drawableimg = getResources().getDrawable(
						R.drawable.photo02);
				ImageView userImageMyAccountContent = (ImageView) findViewById(R.id.userImageMyEdit);
				userImageMyAccountContent.setBackgroundDrawable(drawableimg);
				mwgutils.setImageBtn(imageHandler, addImageBtn, mResources,
						EditAcntInfoActivity.this);
				// The temporary capture is removed once saveImage has used its path and the view
				// has been refreshed.
				f.delete();

			} else if (requestCode == MyAccountActivity.SELECT_FILE) {
				// The gallery Uri is turned into a file path by mwgutils.getPath before saving.
				Uri selectedImageUri = data.getData();
				String tempPath = mwgutils.getPath(selectedImageUri,
						EditAcntInfoActivity.this);
				mwgutils.saveImage(EditAcntInfoActivity.this, tempPath);
				// show the saved image
				userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());
				mwgutils.setImageBtn(imageHandler, addImageBtn, mResources,
						EditAcntInfoActivity.this);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns result code 2 with no extras, so the caller gets no "dob" or "mailSel" and
		// can tell nothing was saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, MyAccountActivity.class);
			setResult(2, i);
			finish();

			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
