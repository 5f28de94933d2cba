/*
 * Builds the custom info-window bubble that Google Maps shows for a store marker. The constructor
 * inflates one custominfowindow view, which is reused for every marker. markerList and
 * nearByStores are parallel lists: the marker's index in the first picks the store in the second.
 * render fills in the name, the address, the distance and an optional open or closed status. For
 * cMarker, getInfoWindow returns null. Because getInfoContents also returns null, the map then
 * falls back to its default window for that marker.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Custominfowindowadpater implements GoogleMap.InfoWindowAdapter {
			/**
			 * There is only this one view, so each render must reset every text and the status
			 * icon, or values from the previous marker stay on screen.
			 */
			private final View mymarkerview;
		    private Context ctxt;
		   private ArrayList<Marker> markerList;
		   private Marker cMarker;
			private ArrayList<NearbyStore> nearByStores;

			public Custominfowindowadpater(Context ctxt,ArrayList<Marker> markerList,ArrayList<NearbyStore> nearByStores,Marker cMarker) {
		        LayoutInflater mInflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        this.ctxt=ctxt;
		        mymarkerview = mInflater.inflate(R.layout.custominfowindow, null);
		        this.markerList=markerList;
		        this.nearByStores=nearByStores;
		        this.cMarker=cMarker;
			}

		    
		    @Override 
		    public View getInfoContents(Marker marker) {
		        return null;
		    }

		    @Override
		    public View getInfoWindow(Marker marker) {
		    	
		    	// The local copy stays null for cMarker, which tells the map to use its default
		    	// window.
		    	View mymarkerview = null;
		    	if(!marker.equals(cMarker)){
		            render(marker, this.mymarkerview);
		            mymarkerview=this.mymarkerview;
		    	}
		            return mymarkerview;
		        
		    }

		    private void render(Marker marker, View mymarkerview) {
		    	Typeface typeface=FontTypeFormat.getFont("Lato-Regular.ttf");
		        // indexOf compares with Marker.equals. When the marker is not in the list, pos is
		        // -1, nothing is written, and the view keeps what the last render put in it.
		        int pos=markerList.indexOf(marker);
		        
		        DecimalFormat df=new DecimalFormat("#####.##");
		        if(pos!=-1)
		        {
		        	// Requires nearByStores to be at least as long as markerList and in the same
		        	// order.
		        	NearbyStore nearbyStore=nearByStores.get(pos);
		            
		        	TextView tx1 = (TextView)mymarkerview.findViewById(R.id.headingBubble);
		        	 tx1.setTypeface(typeface);
		            tx1.setText(nearbyStore.getMname());
		            
		           
		            String addStr=mwgutils.handleEmptyStrings( nearbyStore.getMaddress(),  ", ", nearbyStore.getCity());
		            
		            TextView add = (TextView)mymarkerview.findViewById(R.id.addressMapV);
		            add.setTypeface(typeface);
		            add.setText(addStr);
		            
		            double mile=mwgutils.distance(nearbyStore.getLatLng().latitude, nearbyStore.getLatLng().longitude, mwgutils.getLat(ctxt),mwgutils.getLon(ctxt)  ,"m");
		            TextView storeTypeM = (TextView)mymarkerview.findViewById(R.id.storeTypeM);
		             storeTypeM.setTypeface(typeface);
		            ImageView status = (ImageView)mymarkerview.findViewById(R.id.imageOpenV);
		           
		           TextView tx2 = (TextView)mymarkerview.findViewById(R.id.descriptionbubble);
		            tx2.setTypeface(typeface);
		            // With a distance of 1.234, an ocflag of "y" and the config flag at "T", the
		            // text becomes "1.23 miles - Open".
		            if((nearbyStore.getOcflag().equalsIgnoreCase("Y")||nearbyStore.getOcflag().equalsIgnoreCase("T"))&& config.OC_SHOW_STORE_FLAG.equalsIgnoreCase("T"))
		            {
		                tx2.setText(df.format(mile)+" miles - Open");
		                status.setVisibility(View.VISIBLE);
		                status.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.storeopen));
		            }else if((nearbyStore.getOcflag().equalsIgnoreCase("N")||nearbyStore.getOcflag().equalsIgnoreCase("F"))
		            		 && config.OC_SHOW_STORE_FLAG.equalsIgnoreCase("T"))
		            {
		            	tx2.setText(df.format(mile)+" miles - Closed");
		                status.setVisibility(View.VISIBLE);
		                status.setBackgroundDrawable(ctxt.getResources().getDrawable(R.drawable.storeclosed));
		            }
		            else
		            {
		            	tx2.setText(df.format(mile)+" miles");
		            	// INVISIBLE hides the icon but keeps its space, so the bubble layout does
		            	// not shift.
		            	status.setVisibility(View.INVISIBLE);
		            }
	        	
		        }
		        
		    }

		}
