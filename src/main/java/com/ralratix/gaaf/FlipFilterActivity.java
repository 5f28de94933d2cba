/*
 * Lets the user toggle four filters (play area, drive-through, arch and wifi), each shown by a
 * check image, and returns them as a four-letter T/F string. Each boolean is true while its filter
 * is off; a toggle shows or hides the image and flips the boolean. The "filterVal" extra restores
 * an earlier string on start. Done returns it under "SortValStore", together with isClicked, as
 * result code 1. Back is ignored, so Done is the only exit this class provides.
 */
package com.ralratix.gaaf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlipFilterActivity extends MainActivity implements
		View.OnClickListener {
	/**
	 * A toggle shows the image while the flag is true and then flips it, so false means the filter
	 * is selected and gives "T".
	 */
	boolean wifiBool = true;
	boolean driveBool = true;
	boolean archBool = true;
	boolean playBool = true;
	boolean isClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flip_filter);
		
		String filterVal = getIntent().getStringExtra("filterVal");
		// Only a string of exactly four characters is restored; anything else leaves all four
		// filters off.
		if(filterVal!=null && filterVal.length()==4){
			setChecks(filterVal);
		}
		((Button) findViewById(R.id.doneFilter)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.wifiLayFlip)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.driveThruLayFlip)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.archLayFlip)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.playLayFlip)).setOnClickListener(this);
	}

	private void setChecks(String filterVal) {
		// The letter positions run play, drive, arch, wifi, the same order makeSortVariable
		// writes. For example, "TFFT" turns on play and wifi.
		if(filterVal.charAt(0) == 'T'){
			ImageView img = ((ImageView)findViewById(R.id.playImgFlip));
			showView(img, playBool);
			playBool = playBool?false:true;
		}
		
		if(filterVal.charAt(1) == 'T'){
			ImageView img = ((ImageView)findViewById(R.id.driveImgFlip));
			showView(img, driveBool);
			driveBool = driveBool?false:true;
		}
		
		if(filterVal.charAt(2) == 'T'){
			ImageView img = ((ImageView)findViewById(R.id.archImgFlip));
			showView(img, archBool);
			archBool = archBool?false:true;
		}
		
		if(filterVal.charAt(3) == 'T'){
			ImageView img = ((ImageView)findViewById(R.id.wifiImgFlip));
			showView(img, wifiBool);
			wifiBool = wifiBool?false:true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.doneFilter:
			animatedStartActivity();
			break;
		case R.id.playLayFlip:
			// Set only by user taps; state restored through setChecks leaves it false.
			isClicked = true;
			ImageView img = ((ImageView)findViewById(R.id.playImgFlip)); 
			showView(img, playBool);
			playBool = playBool?false:true;
			break;
		case R.id.driveThruLayFlip:
			isClicked = true;
			img = ((ImageView)findViewById(R.id.driveImgFlip)); 
			showView(img, driveBool);
			driveBool = driveBool?false:true;
			break;
		case R.id.archLayFlip:
			isClicked = true;
			img = ((ImageView)findViewById(R.id.archImgFlip)); 
			showView(img, archBool);
			archBool = (archBool?false:true);
			break;
		case R.id.wifiLayFlip:
			isClicked = true;
			img = ((ImageView)findViewById(R.id.wifiImgFlip)); 
			showView(img, wifiBool);
			wifiBool = wifiBool?false:true;
			break;
		default:
			break;
		}
	}

	private void showView(View v, boolean toShow) {
		if (toShow) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	private void animatedStartActivity() {
		Intent intent = new Intent(getApplicationContext(),
				SecActivity.class);
		String val = makeSortVariable();
		intent.putExtra("SortValStore", val);
		intent.putExtra("isClicked",isClicked);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The filter string and flag travel back in the result intent; SecActivity here only names
		// the intent's target.
		setResult(1 , intent);
		finish();
		overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
	}

	/**
	 * The letters come out in the order setChecks reads them, so the string round-trips. For
	 * example, with play and wifi toggled once the result is "TFFT".
	 */
	private String makeSortVariable() {
		StringBuilder val = new StringBuilder("");
		if(!playBool){
			val = val.append("T");
		}else{
			val = val.append("F");
		}
		if(!driveBool){
			val = val.append("T");
		}else{
			val = val.append("F");
		}
		if(!archBool){
			val = val.append("T");
		}else{
			val = val.append("F");
		}
		if(!wifiBool){
			val = val.append("T");
		}else{
			val = val.append("F");
		}
		return val.toString();
	}

	/**
	 * Back does nothing, so the activity returns its result only through the Done button.
	 */
	@Override
	    public void onBackPressed() {
	        // Do nothing.
	    }
}
