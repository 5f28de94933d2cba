/*
 * Lists five feedback categories as radio buttons, each with a help icon that shows that
 * category's popup text. Checking a category enables the send button. Sending opens an email
 * chooser filled with the chosen category's recipient, subject and body. The selected index in
 * checked ties the radio buttons, the help icons and FeedbackTextList together, so all three must
 * keep the same order. onCheckedChanged enforces a single choice by unchecking the previous button
 * itself.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class FeedbackActivity extends MainActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener{

	/**
	 * One array per category, in radio and help order. Each array holds five strings: [0] label,
	 * [1] help popup text, [2] recipient address, [3] subject and [4] body.
	 */
	private ArrayList<String[]> FeedbackTextList = new ArrayList<String[]>();
	private ArrayList<RadioButton> radioList;
	private ArrayList<String> radioStringList;
	/**
	 * Stays -1 until a radio is checked, and then holds the index into FeedbackTextList and
	 * radioList.
	 */
	private int checked = -1;
	/**
	 * Lets the first checked-change event enable the send button once and skips that step on later
	 * events.
	 */
	private boolean isCheckedRadio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setFonts();
		// The button starts disabled; the same call also registers this activity as its click
		// listener.
		EnableFeedbackButton(false);
		initializeFeedbackList();
		initializeRadios();
		helpClickListner();
	}

	private void initializeFeedbackList() {

		// 1st Issue
		
		String[] TechIssue = { getResources().getString(R.string.FB_APP_TECH) , getResources().getString(R.string.FB_APP_TECH_POPUP) , 
				getResources().getString(R.string.FB_APP_TECH_EMAIL) , getResources().getString(R.string.FB_APP_TECH_EMAIL_SUB) , getResources().getString(R.string.FB_APP_TECH_EMAIL_BODY) };
		// The order of the add calls sets the indices: tech is 0, app restaurant 1, other
		// restaurant 2, food 3 and other 4.
		FeedbackTextList.add(TechIssue);
		
		// 2nd Issue
		
		String[] RestIssue = { getResources().getString(R.string.FB_APP_REST) , getResources().getString(R.string.FB_APP_REST_POPUP) , 
				getResources().getString(R.string.FB_APP_REST_EMAIL) , getResources().getString(R.string.FB_APP_REST_EMAIL_SUB) , getResources().getString(R.string.FB_APP_REST_EMAIL_BODY) };
		FeedbackTextList.add(RestIssue);
		
		// 3rd Issue
		
		String[] ORestIssue = { getResources().getString(R.string.FB_OTH_REST) , getResources().getString(R.string.FB_OTH_REST_POPUP) , 
				getResources().getString(R.string.FB_OTH_REST_EMAIL) , getResources().getString(R.string.FB_OTH_REST_EMAIL_SUB) , getResources().getString(R.string.FB_OTH_REST_EMAIL_BODY) };
		FeedbackTextList.add(ORestIssue);
		
		// 4th Issue
		
		String[] FoodIssue = { getResources().getString(R.string.FB_FOOD_COM) , getResources().getString(R.string.FB_FOOD_COM_POPUP) , 
				getResources().getString(R.string.FB_FOOD_COM_EMAIL) , getResources().getString(R.string.FB_FOOD_COM_EMAIL_SUB) , getResources().getString(R.string.FB_FOOD_COM_EMAIL_BODY) };
		FeedbackTextList.add(FoodIssue);
		
		// 5th Issue
		
		String[] OtherIssue = { getResources().getString(R.string.FB_OTH) , getResources().getString(R.string.FB_OTH_POPUP) , 
				getResources().getString(R.string.FB_OTH_EMAIL) , getResources().getString(R.string.FB_OTH_EMAIL_SUB) , getResources().getString(R.string.FB_OTH_EMAIL_BODY) };
		FeedbackTextList.add(OtherIssue);
	}

	private void setFonts() {
		Typeface tfbR = FontTypeFormat.getFont("rock.ttf");
		Typeface tfbLR = FontTypeFormat.getFont("Lato-Regular.ttf");
		Typeface tfbLB = FontTypeFormat.getFont("Lato-Bla.ttf");
		((TextView)findViewById(R.id.mTitle)).setTypeface(tfbR);		
		((TextView)findViewById(R.id.selectFdbk)).setTypeface(tfbR);
		
		((TextView)findViewById(R.id.opp1txtFeed)).setTypeface(tfbLR);
		((TextView)findViewById(R.id.opp2txtFeed)).setTypeface(tfbLR);
		((TextView)findViewById(R.id.opp3txtFeed)).setTypeface(tfbLR);
		((TextView)findViewById(R.id.opp4txtFeed)).setTypeface(tfbLR);
		((TextView)findViewById(R.id.opp5txtFeed)).setTypeface(tfbLR);

		((Button)findViewById(R.id.feedbackButton)).setTypeface(tfbLB);
	}

	private void helpClickListner() {
		((ImageButton)findViewById(R.id.help0)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.help1)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.help2)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.help3)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.help4)).setOnClickListener(this);
	}

	private void initializeRadios() {
		radioList = new ArrayList<RadioButton>();
		radioList.add((RadioButton)findViewById(R.id.radio0Feed));
		radioList.add((RadioButton)findViewById(R.id.radio1Feed));
		radioList.add((RadioButton)findViewById(R.id.radio2Feed));
		radioList.add((RadioButton)findViewById(R.id.radio3Feed));
		radioList.add((RadioButton)findViewById(R.id.radio4Feed));
		
		radioStringList = new ArrayList<String>();
		radioStringList.add(getResources().getString(R.string.FB_APP_TECH));
		radioStringList.add(getResources().getString(R.string.FB_APP_REST));
		radioStringList.add(getResources().getString(R.string.FB_APP_REST));
		radioStringList.add(getResources().getString(R.string.FB_FOOD_COM));
		radioStringList.add(getResources().getString(R.string.FB_OTH));
		
		// Every radio reports to onCheckedChanged, which replaces the grouping that a radio group
		// would otherwise provide.
		for(int i=0; i<radioList.size(); i++){
			radioList.get(i).setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.help0:
				showDialogHelp(0);
				break;
				
			case R.id.help1:
				showDialogHelp(1);
				break;
				
			case R.id.help2:
				showDialogHelp(2);
				break;
				
			case R.id.help3:
				showDialogHelp(3);
				break;
				
			case R.id.help4:
				showDialogHelp(4);
				break;
				
			case R.id.feedbackButton:
				// The button is disabled until a radio is checked, and this check also keeps
				// sendFeedback from reading index -1.
				if(checked!=-1)
					this.sendFeedback();
				break;
		}
	}

	private void showDialogHelp(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Help icon i shows element [1] of category i, the popup text.
		builder.setMessage(FeedbackTextList.get(i)[1])
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void sendFeedback() {
		String devID = mwgutils.getUuid(this);
		Intent fdbIntent = new Intent(Intent.ACTION_SEND);
		// The type message/rfc822 asks for apps that handle email messages.
		fdbIntent.setType("message/rfc822");
		fdbIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { FeedbackTextList.get(checked)[2] });
		fdbIntent
				.putExtra(Intent.EXTRA_SUBJECT, FeedbackTextList.get(checked)[3]);
		// The device id and app version are appended to the body; for example, body "Hi", id "abc"
		// and version "2.1" give "Hi abc, v2.1".
		fdbIntent.putExtra(Intent.EXTRA_TEXT, FeedbackTextList.get(checked)[4]
				+ " " + devID + ", v" + getResources().getString(R.string.version));

		startActivity(Intent.createChooser(fdbIntent,
				"Send mail..."));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button is enabled on the first event of any kind, but an uncheck can only follow an
		// earlier check.
		if(!isCheckedRadio){
			isCheckedRadio = true;
			EnableFeedbackButton(true);
		}
		
		if(isChecked){
			int id = buttonView.getId();
			// Unchecking the previous button fires this listener again with isChecked false, which
			// does nothing; then checked takes the new index. For example, moving from 0 to 2
			// unchecks radio 0 and sets checked to 2.
			if(checked!=-1){
				radioList.get(checked).setChecked(false);
			}
			
			switch (id) {
				case R.id.radio0Feed:
					checked = 0;
					break;

				case R.id.radio1Feed:
					checked = 1;
					break;
			
				case R.id.radio2Feed:
					checked = 2;
					break;

				case R.id.radio3Feed:
					checked = 3;
					break;
				
				case R.id.radio4Feed:
					checked = 4;
					break;
			}
		}
	}

	/**
	 * The click listener is set again on every call, which does no harm because it is the same
	 * listener each time.
	 */
	private void EnableFeedbackButton(boolean check) {
		Button feedbackButton = (Button)findViewById(R.id.feedbackButton);
		feedbackButton.setOnClickListener(this);
		feedbackButton.setClickable(check);
		feedbackButton.setEnabled(check);
	}
	
}
