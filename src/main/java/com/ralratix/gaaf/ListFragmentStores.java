package com.ralratix.gaaf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class ListFragmentStores extends ListFragment {
    public OnStoreSelected mCallback;

    private ArrayList<NearbyStore> nearbyStores;
    private Context ctxt;

    /**
     * Only this constructor sets the context and the list. With the no-argument one, which Android
     * uses to make the fragment again, the list comes back from the saved state, and onCreate
     * substitutes an empty list when there is none.
     */
    public ListFragmentStores(Context ctxt, ArrayList<NearbyStore> nearbyStores){
        super();
        this.ctxt = ctxt;
        this.nearbyStores = nearbyStores;
    }
    public ListFragmentStores(){
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
      if(nearbyStores==null && savedInstanceState!=null)
      	nearbyStores = savedInstanceState.getParcelableArrayList("nearbyStores");
      if(nearbyStores==null)
      	nearbyStores = new ArrayList<NearbyStore>();
      CustomMapListAdapter adapter=new CustomMapListAdapter(getActivity(), nearbyStores);
      setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("nearbyStores", nearbyStores);
    }
    
	// Container Activity must implement this interface
    public interface OnStoreSelected {
        public void OnStoreClick(int position);
    }
        
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnStoreSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStoreClick");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView ls=getListView();
        
        ls.setCacheColorHint(Color.TRANSPARENT);
        // The 2 px divider fades from transparent to faint white (alpha 0x0f) and back across the
        // row.
        ls.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{0x00000000,0x0fffffff,0x00000000}));
        ls.setDividerHeight(2);    
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	 	 // The activity is notified before the row is marked checked.
    	 	 mCallback.OnStoreClick(position);
    	     getListView().setItemChecked(position, true);
    }
    
}
