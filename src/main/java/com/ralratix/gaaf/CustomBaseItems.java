/*
 * Shows each ItemDetails as a list row with its name and a product image. getView inflates
 * first_category only when no recycled row is passed in. It then cleans the item's name with
 * mwgutils, stores the cleaned name back on the item, styles it through
 * mwgutils.setSpecialCharRegister and sets it on the pcat text view. Last, it asks BitmapManager
 * to load the product picture into productImg.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomBaseItems extends BaseAdapter {
	private Context context;
	private ArrayList<ItemDetails> Items;
	private DrawableManager images=new DrawableManager();
	private int caseNo;


	public CustomBaseItems(Context context,ArrayList<ItemDetails> Items,int caseNo) {
		this.context=context;
		this.Items=Items;
		this.caseNo=caseNo;
	}

	@Override
	public int getCount() {
		return Items.size();
	}

	@Override
	public Object getItem(int position) {
		return Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so when the list holds equal items, later
		// copies get the id of the first one instead of their own position.
		return Items.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.first_category, null);
		}
		Typeface typeface=FontTypeFormat.getFont("Lato-Regular.ttf");
		TextView text = (TextView)convertView.findViewById(R.id.pcat);
 		// The cleaned name is written back into the shared list item, so the change outlives this
 		// row, and later calls clean an already-cleaned name.
 		Items.get(position).setName(mwgutils.removeSpecialCharacter(Items.get(position).getName(), "&#153;", "™"));
 		 Spannable wordtospan= mwgutils.setSpecialCharRegister(Items.get(position).getName(),context);
		text.setText(wordtospan);
		text.setTypeface(typeface);
		ImageView iv = (ImageView) convertView.findViewById(R.id.productImg);
		// The URL is config.IMAGE_URL, then config.PRODUCT_DIR, then the pid with ".png" added; a
		// pid of 42 gives ...PRODUCT_DIR + "42.png".
		BitmapManager.INSTANCE.loadBitmap(config.IMAGE_URL+config.PRODUCT_DIR+Items.get(position).getPid()+".png", iv, 0, 0);
		
		return convertView;
	} 

}
