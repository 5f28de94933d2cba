/*
 * Builds the rows of a menu list. Each row shows the label at the same position in list, a
 * drawable whose name is taken by position from a fixed icon list, and an alternating background.
 * Row 0 also shows the count passed in as size. When row 0's label is not the plain offers text,
 * it becomes a local-offers row with that label shown in brackets beside it. The label list must
 * line up with the icon list entry for entry.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomBaseAdapter extends BaseAdapter 
{
	ArrayList<String> list;
	Context context;
	int caseNo=0;
	int size;
	ArrayList<String> images;

	public CustomBaseAdapter(Context context,ArrayList<String> list,int caseNo,int size)
	{
		this.context=context;
		this.list=list;
		this.caseNo=caseNo;
		this.size=size;
		// Icon names by row. "offercode" is present only when logged in, which moves every later
		// icon one place down, so labels must follow the same order.
		images=new ArrayList<String>();
		images.add("offers");
		if(mwgutils.isLoggedIn(context))
			images.add("offercode");
		images.add("history");
		images.add("food");
		images.add("findarest");
		images.add("settings");
		images.add("tutorial");
		images.add("faqs");
		images.add("termsconditions");
		images.add("reportprob");
		images.add("faqmenu");
		images.add("logout");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Index of the first equal string, so duplicate labels share an id: for ["A","B","A"],
		// position 2 gives 0.
		return list.indexOf(getItem(pos));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Rows are recycled, so each branch below sets the visibility of the views it uses again.
		if (convertView == null) 
			convertView = mInflater.inflate(R.layout.deal_menu, null);

		TextView text=(TextView)convertView.findViewById(R.id.nameText);
		TextView count = (TextView) convertView.findViewById(R.id.countDeals);
		TextView subLoc=(TextView) convertView.findViewById(R.id.subLocation);	
		TextView subLocBrac=(TextView) convertView.findViewById(R.id.subLocationBrack);

		count.setTypeface(FontTypeFormat.getFont("Lato-Bol.ttf"));
		if(list.get(position).equals(context.getResources().getString(R.string.GT_HISTORY)) || list.get(position).equals(context.getResources().getString(R.string.GT_SETTINGS)))
		{
			// History and Settings rows are dimmed when the list has exactly 11 entries and entry
			// 10 is the login label, compared trimmed and ignoring case. All other rows are white.
			if(list.size()==11 && list.get(10).trim().equalsIgnoreCase(context.getResources().getString(R.string.GT_LOGIN)))
			text.setTextColor(context.getResources().getColor(R.color.disabled_btnMenu));
			else
				text.setTextColor(Color.WHITE);
		}
		else
			text.setTextColor(Color.WHITE);
			
		text.setTypeface(FontTypeFormat.getFont("Lato-Regular.ttf")); 

		// Row 0's text is set further down, after its label is chosen.
		if(position!=0)
		text.setText(list.get(position));
		convertView.setTag(position);

		// Even rows get bg_menulista and odd rows bg_menulistb.
		if(position%2==0)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menulista));
		else
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menulistb));

		ImageView image = (ImageView) convertView.findViewById(R.id.nameImage);

		// Looks the icon up by name among this package's drawables. A name with no drawable gives
		// 0, which getDrawable rejects, and a position past the icon list throws.
		int id=context.getResources().getIdentifier(images.get(position), "drawable", context.getApplicationInfo().packageName);
		image.setBackgroundDrawable(context.getResources().getDrawable(id));

		if(position==0)
		{
			count.setVisibility(View.VISIBLE);
			count.setText(""+size);
			String val=context.getApplicationContext().getString(R.string.GT_OFFERS);
			String setVal=list.get(position);
			if(!val.equals(list.get(position)))
			{
				setCustomizedText(convertView,(int)context.getResources().getDimension(R.dimen.seventydp));
				setVal=context.getResources().getString(R.string.GT_LOCAL_OFFERS);
				subLoc.setVisibility(View.VISIBLE);
				// Width check for the bracketed label. With "Downtown", stringLen is 8 + 2 = 10;
				// if breakText fits only 7 characters in seventy dp, subLoc shows "(Downtown" and
				// the closing bracket moves to its own view.
				int stringLen=list.get(position).length()+2;
				float subWidth=context.getResources().getDimension(R.dimen.seventydp);

				int totalCharstoFit=subLoc.getPaint().breakText("("+list.get(position)+")", 0, stringLen, true, subWidth, null);

				if(totalCharstoFit < stringLen)
				{
					subLocBrac.setVisibility(View.VISIBLE);
					subLoc.setText("("+list.get(position));
				}
				else
				{
					subLocBrac.setVisibility(View.GONE);
					subLoc.setText("("+list.get(position)+")");
				}
			}
			else
			{
				subLoc.setVisibility(View.GONE);
				subLocBrac.setVisibility(View.GONE);
			}			
			text.setText(setVal);
		}
		else
		{
			count.setVisibility(View.GONE);
			subLoc.setVisibility(View.GONE);
			subLocBrac.setVisibility(View.GONE);
			setCustomizedText(convertView, (int)context.getResources().getDimension(R.dimen.onesevenfivedp));
		}

		return convertView;
	}

	/**
	 * Fixes nameText to the given width, to the right of the icon. subLocation goes to the right
	 * of nameText, sixty dp wide with a 2 px margin, and both are centred in the row.
	 */
	void setCustomizedText(View v,int width)
	{
		TextView tv1=(TextView)v.findViewById(R.id.nameText);
		RelativeLayout.LayoutParams rLp=new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLp.addRule(RelativeLayout.RIGHT_OF, R.id.nameImage);
		rLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tv1.setLayoutParams(rLp);

		RelativeLayout.LayoutParams rLp1=new RelativeLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.sixtydp),RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLp1.addRule(RelativeLayout.RIGHT_OF, R.id.nameText);
		rLp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rLp1.leftMargin = 2;

		TextView tv2=(TextView)v.findViewById(R.id.subLocation);
		tv2.setLayoutParams(rLp1);	
	}
}
