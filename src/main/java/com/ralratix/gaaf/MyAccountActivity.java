/*
 * Runs the account screen, which shows the user's email, date of birth, member-since label, photo
 * and email-confirmation tick. These values come from intent extras and the stored "User" app
 * parameter. Clicks open photo selection, the account editor, password change or SecActivity.
 * Results come back through onActivityResult, which reapplies the locale, saves a newly chosen
 * photo, takes in the edited email mark and date of birth, and passes END_HOME back to the caller.
 * Views are looked up in onCreate and setFonts, so those lookups must happen before any view is
 * used.
 */
package com.ralratix.gaaf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class MyAccountActivity extends MainActivity implements View.OnClickListener {

	Typeface tfbRock;
	Typeface tfbLatoBol;
	Typeface tfbLatoReg;
	Typeface tfbLatoBla;
	
	TextView fbTextView;
	TextView addImageBtn;
	TextView mailEdit;
	String dob;
	TextView dobEdit;
	TextView showPassText;
	Button editInfo;
	Button changePassMyAcc;
	ImageView imageEmailTick;
	ImageView userImageMyAccount;
	ImageView backToMenuAcc;
	ImageView forkknifeMyAcc;
	Button linkMyAcc;
	TextView mcdUserSince;
	TextView mTitleMyAct;
    /**
     * The "F" default is overwritten in onCreate by the "markEmail" extra, which may be null;
     * showEmailTick shows null as unticked.
     */
    String markEmail="F";
	
	ImageHandler imageHandler;
	private Resources mResources;
	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult.
	 */
	public static int SELECT_FILE = 1;
	public static int REQUEST_CAMERA = 2;
	public static int EDIT_ACOUNT = 3;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_on_left);
  		setContentView(R.layout.activity_my_account);
  		
  		// Must be looked up before setFonts, because setFonts sets its typeface through this
  		// field.
  		editInfo= (Button)findViewById(R.id.editInfo);
  		editInfo.setOnClickListener(this);
  		mResources = this.getResources();
  		imageEmailTick= (ImageView)findViewById(R.id.imageEmailTick);


  		
  		// setFonts also finds mcdUserSince, dobEdit, mailEdit, addImageBtn and changePassMyAcc, so
  		// it must run before any of them is used below.
  		setFonts();

		String memberSince = getIntent().getStringExtra("userSince");
		dob = getIntent().getStringExtra("dob");
		markEmail = getIntent().getStringExtra("markEmail");
		showEmailTick();
		if(memberSince!=null){
			mcdUserSince.setText(mResources.getString(R.string.MA_SINCE_LBL)+" " + memberSince);	
		}
		
		// An empty date or "?" counts as no date. The view keeps its layout placeholder and
		// colour, and dob becomes "".
		if(dob != null && !dob.equals("") && !dob.equals("?")){
			dobEdit.setText(dob);
			dobEdit.setTextColor(Color.WHITE);
		}else{
			dob = "";
		}

  		imageHandler=ImageHandler.getInstance(getApplicationContext());
  		// Repeated at the end of onActivityResult so the photo button follows the stored image.
  		mwgutils.setImageBtn(imageHandler, addImageBtn, mResources,this);
  		userImageMyAccount= (ImageView)findViewById(R.id.userImageMyAccount);
  		userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());

  	
		backToMenuAcc=(ImageView) findViewById(R.id.backToMenuAcc);
		backToMenuAcc.setOnClickListener(this);

		// The email comes from the stored "User" parameter, not from the intent.
		mailEdit.setText(mwgutils.getAppParam(this ,"User"));

		forkknifeMyAcc= (ImageView)findViewById(R.id.forkknifeMyAcc);
		forkknifeMyAcc.setOnClickListener(this);
		changePassMyAcc.setOnClickListener(this);
		
		RelativeLayout innerPhotoLay=(RelativeLayout) findViewById(R.id.innerPhotoLay);
		innerPhotoLay.setOnClickListener(this);
	}
	
	/** Ticked only for "T", in any case, as EditAcntInfoActivity shows it. */
	private void showEmailTick(){
		imageEmailTick.setBackgroundDrawable(mResources.getDrawable("T".equalsIgnoreCase(markEmail) ? R.drawable.checkbox_editaccounts : R.drawable.checkbox_editaccount));
	}

	private void setFonts(){

		tfbRock = FontTypeFormat.getFont("rock.ttf");
  		tfbLatoBol = FontTypeFormat.getFont("Lato-Bol.ttf");
  		tfbLatoReg = FontTypeFormat.getFont("Lato-Regular.ttf");
  		tfbLatoBla = FontTypeFormat.getFont("Lato-Bla.ttf");
  		
  		mTitleMyAct = (TextView)findViewById(R.id.mTitleMyAct);
  		mTitleMyAct.setTypeface(tfbRock);
  		addImageBtn = (TextView)findViewById(R.id.addImageBtn);
  		addImageBtn.setTypeface(tfbLatoBol);
  		mailEdit = (TextView)findViewById(R.id.mailEdit);
  		mailEdit.setTypeface(tfbLatoBol);
  		dobEdit = (TextView)findViewById(R.id.dobEdit);
  		dobEdit.setTypeface(tfbLatoReg);
  		
  		editInfo.setTypeface(tfbLatoBla);
  		showPassText = (TextView)findViewById(R.id.showPassText);
  		showPassText.setTypeface(tfbLatoReg);
  		changePassMyAcc = (Button)findViewById(R.id.changePassMyAcc);
  		changePassMyAcc.setTypeface(tfbLatoBla);
  		mcdUserSince = (TextView)findViewById(R.id.mcdUserSince);
  		mcdUserSince.setTypeface(tfbLatoReg);

	}


	@Override
	public void onClick(View v){

		int id=v.getId();

		switch(id){ 

		case R.id.backToMenuAcc:
			callSlidingTransition();
			break;
		
		case R.id.forkknifeMyAcc:
			Intent intent = new Intent(this,SecActivity.class);
			// The store id is sent as a String extra named "mid".
			intent.putExtra("mid", String.valueOf(config.STORE_MID));
  			startActivity(intent);  	
			break;
		
		case R.id.innerPhotoLay:
			mwgutils.selectImage(this,userImageMyAccount,addImageBtn);
			break;
		
		case R.id.editInfo:
   		Intent editIntent = new Intent(this,EditAcntInfoActivity.class);
		// Reads the date back from the view, which holds either a real date or the placeholder.
		// The placeholder "MM-DD-YYYY", matched in any case, is never sent.
		dob = dobEdit.getText().toString();
		if(dob != null && !dob.equalsIgnoreCase("MM-DD-YYYY")){
			editIntent.putExtra("dob", dob);
		}
		if(markEmail !=  null){
			editIntent.putExtra("markEmail", markEmail);
		}
   		startActivityForResult(editIntent, EDIT_ACOUNT);
			break;
			
		case R.id.changePassMyAcc:
			Intent changePIntent = new Intent(this,ChangePassActivity.class);
			startActivityForResult(changePIntent, config.CHANGE_PASSWORD);
			break;

		}
	}

	/**
	 * Closes the screen with a slide-back animation
	 */
	private void callSlidingTransition(){
		// Calling overridePendingTransition right after finish makes the slide-back animation play
		// for this close.
		finish();
		overridePendingTransition(R.anim.exit_on_right, R.anim.enter_from_left);

	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
		String val = null;
		String lang = null;
	    // The locale is reapplied after every result. A stored "Lang" wins; otherwise the system
	    // language is used only if it is en or es, else "en", and it is then stored. For example,
	    // a system language of "fr" gives "en".
	    val = mwgutils.getAppParam(this,"Lang");
		if (val != null) {
			mwgutils.setLocale(val,this);
		} else {
			lang = mwgutils.getSystemLang(this);
			// Check if we support this language
			if (!lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("es")) {
				lang = "en";
			}
			mwgutils.setLocale(lang,this);
			mwgutils.setAppParam(this,"Lang",lang);
		}
		
		if (resultCode == RESULT_OK) { 
            if (requestCode == REQUEST_CAMERA) {        
                // Looks for temp.jpg in the top level of external storage, saves it as the user
                // image through mwgutils, then deletes it.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                mwgutils.saveImage(this,f.getAbsolutePath());
                userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());
			        
                Drawable drawableimg = getResources().getDrawable(R.drawable.photo02);
                ImageView userImageMyAccountContent=(ImageView)findViewById(R.id.userImageMyAccountContent);
                userImageMyAccountContent.setBackgroundDrawable(drawableimg);
                f.delete();
            } else if (requestCode == SELECT_FILE) {

                // A picked gallery image arrives as a Uri, is turned into a file path, saved, and
                // then reloaded through ImageHandler.
                Uri selectedImageUri = data.getData();
                String tempPath = mwgutils.getPath(selectedImageUri, this);
                mwgutils.saveImage(this,tempPath);  
    			userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());
            }
        }
		
		// Handled whatever the result code, as long as data came back. A non-empty mailSel and
		// a non-empty dob are each taken on their own.
		if (requestCode == EDIT_ACOUNT && data != null) {
			if(data.getStringExtra("mailSel") != null && !data.getStringExtra("mailSel").equals("")){
			markEmail = data.getStringExtra("mailSel");
			showEmailTick();
			}
			if(data.getStringExtra("dob") != null && !data.getStringExtra("dob").equals("")){
			dob= data.getStringExtra("dob");
			dobEdit.setText(data.getStringExtra("dob"));
			}
			// The photo is refreshed after editing as well, since the editor may have changed the
			// stored image.
			userImageMyAccount.setImageBitmap(imageHandler.getBitmapImage());

		}
        mwgutils.setImageBtn(imageHandler, addImageBtn, mResources,this);
		// When password change returns END_HOME, that code is passed up to this screen's caller
		// and the screen closes, so the whole chain unwinds to home.
		if (requestCode == config.CHANGE_PASSWORD && resultCode == config.END_HOME) {
			setResult(config.END_HOME);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the same slide-back close as the back icon.
		callSlidingTransition();
	}
}
