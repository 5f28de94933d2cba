/*
 * Runs a search screen that takes a query, keeps up to ten recent searches and returns the choice
 * to its caller with result code 11 before closing. On creation it loads saved searches into the
 * list and reads nearby stores from the launching intent. A tap on a saved entry, the keyboard
 * search action with a valid query, or the back key all pass through callMapActivity, which
 * records the query and finishes. The search button and the current-location row finish directly
 * with their own extras.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Predicate;

import java.util.ArrayList;

public class SearchActivity extends MainActivity implements View.OnClickListener{

	private EditText searchEdit;
	private LinearLayout currenLocaionLay;
	private ArrayList<String> searchList;
	private ArrayList<NearbyStore> nearbyStores;
	/**
	 * Becomes true once a layout pass sees the keyboard open, so a later pass with the keyboard
	 * closed can count as submitting the text.
	 */
	private boolean isKeyboardUp = false;
	/**
	 * Returned as the "Done" extra; it is set true only when a saved entry is tapped or the
	 * keyboard search action is accepted.
	 */
	private boolean isDone = false;
	private ArrayList<NearbyStore> filteredNearbyStores = new ArrayList<NearbyStore>();
	
	AdapterView.OnItemClickListener listClickListener =new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> viewAdapter, View v, int position, long arg3) {
			// Set before callMapActivity, because that method reads isDone when it builds the
			// result.
			isDone = true;
			String val = searchList.get(position);
			callMapActivity(val);
		}
	}; 
	
	ViewTreeObserver.OnGlobalLayoutListener keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			View mainLayout = findViewById(R.id.mainLaySearch);
			mainLayout.getWindowVisibleDisplayFrame(r);
	
			// The height hidden from the visible frame; for example, a 1920 px root with 1100 px
			// visible gives 820, which is over 100, so the keyboard counts as up.
			int heightDiff = mainLayout.getRootView().getHeight() - (r.bottom - r.top);
			if (heightDiff > 100) { 
				isKeyboardUp=true;
			}else if(isKeyboardUp){
				String val = searchEdit.getText().toString();
				callMapActivity(val);
			}
		}
	};
	Predicate<NearbyStore> searchByNamePredicate = new Predicate<NearbyStore>() {
	    @Override
	    public boolean apply(NearbyStore nearbyStore) {
	    	String search = searchEdit.getText().toString().trim();
	        // The match ignores case and is a substring test on the trimmed query, so an empty
	        // query matches every store.
	        return nearbyStore.getMname().toLowerCase().trim().contains(search.toLowerCase()) || nearbyStore.getMname().toUpperCase().trim().contains(search.toUpperCase());
	    }
	};
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchEdit = (EditText)findViewById(R.id.searchEdit);
		currenLocaionLay = (LinearLayout)findViewById(R.id.currenLocaionLay);
		currenLocaionLay.setOnClickListener(this);
		setPrevSearchList();
		searchOnFocus();
		Intent intent = getIntent();
		nearbyStores = getIntent().getParcelableArrayListExtra("NearbyStores");
		Button btn = (Button)findViewById(R.id.searchButton);
		btn.setOnClickListener(this);
	}

	private void setPrevSearchList() {
		
		searchList = mwgutils.getSavedSearch(this); 
		ListView mapStoreView = (ListView)findViewById(R.id.searchList);
        // If there are no saved searches, the list gets no adapter, but the click listener is
        // still attached.
        if(searchList!=null){
        	CustomSearchList adapter = new CustomSearchList(this, searchList,true);
	        mapStoreView.setAdapter(adapter);
        }
        mapStoreView.setOnItemClickListener(listClickListener);
	}

	private void checkKeyPadDown() {
		View mainLayout= findViewById(R.id.mainLaySearch);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener);
		
	}
	
	@Override
	public void onBackPressed() {
		String val = searchEdit.getText().toString();
		callMapActivity(val);
	}
	private void callMapActivity(String val){
		if(val != null){
			// Only queries with at least three characters after trimming are saved; shorter or
			// blank ones are still returned below.
			if(filteredNearbyStores != null && val.trim().length() >= 3){
				if(searchList == null){
					searchList = new ArrayList<String>();	
				}
				// Removing the value and reinserting it at index 0 moves a repeat to the front
				// instead of storing it twice.
				if(searchList.contains(val)){
					searchList.remove(val);
				}
				searchList.add(0, val);
				// This caps the list at ten: with ten entries, a new one makes eleven, and index
				// 10 (the oldest) is dropped.
				if(searchList.size() > 10){
					searchList.remove(10);
				}
				mwgutils.addSavedSearchs(searchList,this);
			}
		}
		// Every path here finishes with result code 11 and the raw text as given, even when it was
		// not saved.
		Intent i = new Intent(this, SecActivity.class);
		i.putExtra("Search", val);
		i.putExtra("Done", isDone);
		setResult(11, i);
		finish();
		
	}
	
	private void searchOnFocus(){
		searchEdit = (EditText) findViewById(R.id.searchEdit); 
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	String val = v.getText().toString();
		            	// The untrimmed length is checked here, so three spaces pass this test but
		            	// are not saved by callMapActivity.
		            	if(val.length() < 3){
		            		// Returning true consumes the action, so the screen stays open behind
		            		// the dialog.
		            		showTextPopup();
		            		return true;
		            	}else{
			            	isDone = true;
							callMapActivity(searchEdit.getText().toString());
		            	}
					Log.v("here", "done clicked");
		        }
		        // Other actions, and the accepted search after callMapActivity, return false so
		        // default editor handling still runs.
		        return false;
		    }
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			public void onFocusChange(View v, boolean hasFocus) {
            }
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
			
	}
	private void showTextPopup() {
		
		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
		alertbox1.setCancelable(false);
		alertbox1.setMessage(getResources().getString(R.string.RT_SRCH_VAL));
		alertbox1.setNeutralButton("OK", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Dismissing the dialog clears the shared config.IsNetworkPopup flag.
					config.IsNetworkPopup=false;
				}
			});
		alertbox1.show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.searchButton:
				// The search button returns only the "Done" flag, with no "Search" text.
				Intent i = new Intent(this, SecActivity.class);
				i.putExtra("Done", isDone);
				setResult(11, i);
				finish();
				break;
			case R.id.currenLocaionLay:
				// Change background color of current location
				currenLocaionLay.setBackgroundColor(0xFF9D9B8A);
				// The current-location choice returns an empty search, "Done" set to false, and
				// "isCurrent" set to true.
				i = new Intent(this, SecActivity.class);
				i.putExtra("Search", "");
				i.putExtra("Done", false);
				i.putExtra("isCurrent", true);
				setResult(11, i);
				finish();
				break;
		}
		
	}
	/**
	 * Each message rebuilds the adapter from filteredNearbyStores, which replaces the saved-search
	 * entries in the same list.
	 */
	Handler notifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			 ListView mapStoreView = (ListView)findViewById(R.id.searchList);
			 CustomSearchList adapter = new CustomSearchList(SearchActivity.this, filteredNearbyStores);
		     mapStoreView.setAdapter(adapter);
		}
	};
}
