/*
 * Lists search entries in one of two modes, picked by which constructor ran. In the first mode the
 * rows show the names of NearbyStore entries. In the second they show plain strings. Every method
 * checks serachList first and falls back to searchListStrings when it is null.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSearchList extends BaseAdapter{

	Context ctxt;
	ArrayList<NearbyStore> serachList;
	ArrayList<String> searchListStrings;
	CustomSearchList(Context ctxt,ArrayList<NearbyStore> serachList){
		this.ctxt = ctxt;
		this.serachList=serachList;
	}
	
	/**
	 * The boolean only selects this overload. Its value is not stored, so true and false behave
	 * the same.
	 */
	CustomSearchList(Context ctxt,ArrayList<String> serachListStrings,boolean isRecentSearch){
		this.ctxt = ctxt;
		this.searchListStrings=serachListStrings;
	}
	
	
	
	@Override
	public int getCount() {
		return (serachList!=null)?serachList.size():searchListStrings.size();
	}

	@Override
	public Object getItem(int position) {
		return (serachList!=null)?serachList.get(position):searchListStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.searchlist_row, null);
		}
		TextView txt = (TextView)convertView.findViewById(R.id.serachItem);
		if(serachList!=null)
			txt.setText(serachList.get(position).getMname());
		else
			txt.setText(searchListStrings.get(position));	
		
		return convertView;
	}

}
