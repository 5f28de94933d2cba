/*
 * Backs a list of ParentCategory rows. Each row shows the category text as a Spannable in Lato
 * Regular, and its image is fetched by BitmapManager from a URL built from the category id.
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

public class CustomBaseCategory extends BaseAdapter implements View.OnClickListener
{

	DrawableManager images=new DrawableManager();
	private Context context;
	private ArrayList<ParentCategory> pCat;
	private int caseNo;

	public CustomBaseCategory(Context context,ArrayList<ParentCategory> pCat,int caseNo)
	{
		this.context=context;
		this.pCat=pCat;
		this.caseNo=caseNo;
	}

	@Override
	public int getCount() {

		return pCat.size();
	}

	@Override
	public Object getItem(int position) {

		return pCat.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Index of the first element equal to it under ParentCategory's equals.
		return pCat.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Reuses the recycled row when one is passed in.
		if (convertView == null) 
			convertView = mInflater.inflate(R.layout.first_category, null);
		
		// Writes the converted text back into the model, so later calls see "&#153;" already
		// turned into the trademark sign.
		pCat.get(position).setPctxt(mwgutils.removeSpecialCharacter(pCat.get(position).getPctxt(), "&#153;","\u2122"));
		
		// mwgutils wraps the converted text in a Spannable, which the row shows as is.
		Spannable wordtospan=mwgutils.setSpecialCharRegister(pCat.get(position).getPctxt(),context);
		
		Typeface tfbLR=FontTypeFormat.getFont("Lato-Regular.ttf");
		TextView text=(TextView)convertView.findViewById(R.id.pcat);
		text.setText(wordtospan);
		text.setTypeface(tfbLR);
		
		ImageView iv=(ImageView) convertView.findViewById(R.id.productImg);
		
		// The image URL is built from the category id: an id of 12 gives IMAGE_URL + PRODUCT_DIR +
		// "c12.png". BitmapManager loads it into this row's ImageView.
		BitmapManager.INSTANCE.loadBitmap(config.IMAGE_URL+config.PRODUCT_DIR+"c"+pCat.get(position).getPcid()+".png", iv, 0, 0);
		
		return convertView;
	}

	@Override
	public void onClick(View v) 
	{

	}
}
