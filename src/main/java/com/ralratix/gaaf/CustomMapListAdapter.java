/*
 * Fills one map-list row per NearbyStore. Each row shows the store name and the address joined to
 * the city. It also shows the distance in miles from the user's saved position, read through
 * mwgutils.getLat and getLon, and a pin icon chosen by the store's mcd flag. An open or closed
 * status block appears only when config.OC_SHOW_STORE_FLAG is "T". Rows are recycled, so every
 * branch sets its views explicitly and leaves nothing from the previous store.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomMapListAdapter extends BaseAdapter
{
	private Context ctxt;
	private ArrayList<NearbyStore> nearbyStores;
	
	public CustomMapListAdapter(Context ctxt, ArrayList<NearbyStore> nearby_Stores)
	{
	 this.ctxt=ctxt;
	 this.nearbyStores=nearby_Stores;
	}
	
	@Override
	public int getCount() {
		return nearbyStores.size();
	}

	@Override
	public Object getItem(int position) {
		return nearbyStores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts empty, so a store with a blank name shows no text rather than keeping a recycled
		// row's old name.
		String valWord="";
		LayoutInflater mInflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.maplistrow, null);
		}
		Typeface typeface=FontTypeFormat.getFont("Lato-Regular.ttf");
		// Trimming first means a name of only spaces counts as blank.
		if(!nearbyStores.get(position).getMname().trim().equalsIgnoreCase(""))
		{
			valWord=nearbyStores.get(position).getMname();
			    
		}
	   if(!(nearbyStores.get(position).getCity().trim().equalsIgnoreCase("?")))
		{
		   nearbyStores.get(position).getCity();
		}
	  TextView txt = (TextView)convertView.findViewById(R.id.listText);
	  txt.setText(valWord);
	  txt.setTypeface(typeface);
	  // mwgutils.handleEmptyStrings receives the address, the ", " separator and the city, and
	  // builds the second line from them.
	  String valAddr=mwgutils.handleEmptyStrings(nearbyStores.get(position).getMaddress(), ", ", nearbyStores.get(position).getCity());
	  
	  TextView mileText = (TextView)convertView.findViewById(R.id.mapMiles);   // MILES ID
	  TextView txt1 = (TextView)convertView.findViewById(R.id.mAddress);
	  txt1.setText(valAddr);
	  // The store's coordinates and the user's are passed with the unit "M", and the result is
	  // shown with the label "miles".
	  double mile=mwgutils.distance(nearbyStores.get(position).getLatLng().latitude, nearbyStores.get(position).getLatLng().longitude, mwgutils.getLat(ctxt),mwgutils.getLon(ctxt)  ,"M");
	  
	  // Keeps at most two decimals and drops trailing zeros, so 3.456 shows as "3.46 miles" and
	  // 2.0 as "2 miles".
	  DecimalFormat df=new DecimalFormat("#####.##");
	  mileText.setText(df.format(mile)+" miles");  // SETTING MILES TEXT
	  mileText.setTypeface(typeface);
	  ImageView hookImg = (ImageView)convertView.findViewById(R.id.hookImg);
	  // "Y" or "T" in any case picks the mcdpin icon; every other value, including an empty
	  // string, picks nonmcds.
	  if(nearbyStores.get(position).getMcdFlg().equalsIgnoreCase("Y")||nearbyStores.get(position).getMcdFlg().equalsIgnoreCase("T")){
		  hookImg.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.mcdpin));
	  }
	  else
	  {
		 
		  hookImg.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.nonmcds));
	  }
	  TextView tx1 = (TextView)convertView.findViewById(R.id.statusTxt);
	  ImageView imgStatus = (ImageView)convertView.findViewById(R.id.statusImg);
	  // A flag of Y or T with the config flag at "T" shows Open. A flag of N or F under the same
	  // config shows Closed. Anything else hides the status block with INVISIBLE, which keeps its
	  // space in the row.
	  if((nearbyStores.get(position).getOcflag().equalsIgnoreCase("Y")||nearbyStores.get(position).getOcflag().equalsIgnoreCase("T")) && config.OC_SHOW_STORE_FLAG.equalsIgnoreCase("T"))
	  {
		  tx1.setText("Open");
		  imgStatus.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.storeopen));
		  LinearLayout statLayList = (LinearLayout)convertView.findViewById(R.id.statLayList);
			 statLayList.setVisibility(View.VISIBLE);
	  }
	  else
	  {
		  if((nearbyStores.get(position).getOcflag().equalsIgnoreCase("N")||nearbyStores.get(position).getOcflag().equalsIgnoreCase("F")) && config.OC_SHOW_STORE_FLAG.equalsIgnoreCase("T"))
		  {
			  tx1.setText("Closed");
			  imgStatus.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.storeclosed));
			  LinearLayout statLayList = (LinearLayout)convertView.findViewById(R.id.statLayList);
				 statLayList.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  LinearLayout statLayList = (LinearLayout)convertView.findViewById(R.id.statLayList);
				 statLayList.setVisibility(View.INVISIBLE);
		  }
		
	  }
	  return convertView;
		}
    }
