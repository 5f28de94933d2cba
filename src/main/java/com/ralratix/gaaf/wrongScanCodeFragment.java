/*
 * Shows the wrong-scanned-code panel with the scanned promo code prefilled, and reports taps on
 * its close cross and its scan button to the host activity. newInstance stores the application
 * context and the code in static fields that onCreateView reads, so it must run before the view is
 * built, and the latest call's code is the one any instance shows. onAttach binds the host as the
 * setOnCrossClicked listener, and onClick forwards both taps to it.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class wrongScanCodeFragment extends Fragment implements
		View.OnClickListener {
	static Context context;
	private static String promoCode;
	private RelativeLayout EO_SCAN_BTN_LAYWSC;
	private TextView enterCodeEnterFragWSC;
	private EditText enterOfferCodeWSC;
	private TextView noteTextWSC,EO_SCAN_BTNWSC,EO_OR_LBLWSC;
	//from fragment to Activity
	interface setOnCrossClicked {
		public void onCrossClicked();
	}
	private setOnCrossClicked msetOnCrossClicked;
	/**
	 * The returned fragment carries no arguments; its only inputs are the static fields set here.
	 */
	public static wrongScanCodeFragment newInstance(
			Context ctxt,String promC) {
				  context = ctxt.getApplicationContext();
				  promoCode = promC;
				  return new wrongScanCodeFragment();
				 }
 
				  @Override
				  public void onCreate(Bundle savedInstanceState) {
				  super.onCreate(savedInstanceState);
				 }
 
				 @Override
				  public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
				  // Five typefaces are fetched by file name and set on the views below, one per
				  // view.
				  Typeface tfbRB = FontTypeFormat.getFont("rockb.ttf");
				  Typeface tfbLR = FontTypeFormat.getFont("Lato-Regular.ttf");
				  Typeface tfbMP = FontTypeFormat.getFont("MyriadPro-It.otf");
				  Typeface tfbLB = FontTypeFormat.getFont("Lato-Bla.ttf");
				  Typeface tfbRo = FontTypeFormat.getFont("rock.ttf");
				  
				  View view =  inflater.inflate(R.layout.fragment_wrong_scannedcode, container, false);
				  ImageView crossImageEnterFragWSC = (ImageView) view.findViewById(R.id.crossImageEnterFragWSC);
				  crossImageEnterFragWSC.setOnClickListener(this);
				  EO_SCAN_BTN_LAYWSC = (RelativeLayout) view.findViewById(R.id.EO_SCAN_BTN_LAYWSC);
				  EO_SCAN_BTN_LAYWSC.setOnClickListener(this);
				  
				  
				  enterCodeEnterFragWSC = (TextView) view.findViewById(R.id.enterCodeEnterFragWSC);
				  enterCodeEnterFragWSC.setTypeface(tfbRB);
				  enterOfferCodeWSC = (EditText)  view.findViewById(R.id.enterOfferCodeWSC);
				  enterOfferCodeWSC.setTypeface(tfbLR);
				  noteTextWSC = (TextView) view.findViewById(R.id.noteTextWSC);
				  noteTextWSC.setTypeface(tfbMP);
				  EO_SCAN_BTNWSC = (TextView) view.findViewById(R.id.EO_SCAN_BTNWSC);
				  EO_SCAN_BTNWSC.setTypeface(tfbLB);
				  enterOfferCodeWSC.setText(promoCode);
				  EO_OR_LBLWSC = (TextView) view.findViewById(R.id.EO_OR_LBLWSC);
				  EO_OR_LBLWSC.setTypeface(tfbRo);
				  
				  return view ;
				  
				  }
				 
				  @Override
				  public void onAttach(Activity activity) {
				  super.onAttach(activity);
				  try {
					  // A host that does not implement setOnCrossClicked fails here with a
					  // ClassCastException naming the activity, before any click can reach a null
					  // listener.
					  msetOnCrossClicked = (setOnCrossClicked) activity;
				  } catch (ClassCastException e) {
				  throw new ClassCastException(activity.toString() + "should implement onCrossClicked");
				  }
				  }
 
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					
					case R.id.crossImageEnterFragWSC:
						msetOnCrossClicked.onCrossClicked();
						break;
					// The scan button closes the panel the same way as the cross; the host decides
					// what follows.
					case R.id.EO_SCAN_BTN_LAYWSC:
						msetOnCrossClicked.onCrossClicked();
						break;
					}
				}		
}
