/*
 * Shows the stores near the device's stored position as a list or on a map, fetching them as XML
 * from a server on a background thread and parsing them on the main thread. onCreate starts the
 * location service if needed, reads lat and lon and calls callNearbyWebservice. Its worker thread
 * writes the reply into data and signals handler, which runs parseChain to fill nearbyStores (no
 * search) or filteredNearbyStores (search set), sorted by distance, and then swaps a list or map
 * fragment into one shared container. The fields search, isList, isMapFirst, isSearchFirst and
 * showList decide which list is shown and whether fragments and markers are rebuilt. Search,
 * filter and store detail screens return through onActivityResult, and a static activity counter
 * shared with MainActivity stops the location service once no activity of the app is started.
 */
package com.ralratix.gaaf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SecActivity extends FragmentActivity implements
        View.OnClickListener, CustomMapFragment.OnMapReadyListener, ListFragmentStores.OnStoreSelected {

    static String TAG = "Store";
    private RelativeLayout mapFramelay, listFrameLay;
    private boolean firstFocus = true;
    private boolean showList = false;
    private Double lat = null, lon = null;
    /**
     * Raw XML reply of the last store fetch, written by the worker thread in callNearbyWebservice
     * and read by parseChain when handler runs on the main thread; it is null after a failed
     * fetch, which makes parseChain do nothing.
     */
    private String data = "";
    /**
     * Filter pattern from the filter screen; only a value of exactly four characters takes part in
     * searchByFilter or is passed back to FlipFilterActivity.
     */
    String filterVal = "";
    boolean debug = true;
    private Context ctxt;
    private String uuid = null;
    private String mid = null;
    boolean mIsBound = false;
    /**
     * Lets onCreate fetch the store list at most once, and only after setCurrentLatlon reports a
     * usable location.
     */
    private boolean isFirst = true;
    /**
     * setMapView draws markers and sets the camera only while this is true and then clears it, so
     * callers set it to true whenever the store data or search state changes and the map must be
     * redrawn.
     */
    private boolean isMapFirst = true;
    private int firstLaunchMap = 0;

    private MyProgressDialog pbdialog;
    private boolean POPUP_ON = false;

    boolean isSearchFirst = false;
    /**
     * Request codes for startActivityForResult; onActivityResult treats any code other than
     * SEARCH_ACTIVITY and FLIP_ACTIVITY, STORE_DETAILS included, as a cue to refresh the location.
     */
    private int STORE_DETAILS = 1;
    private int SEARCH_ACTIVITY = 2;
    private int FLIP_ACTIVITY = 3;
    private Intent servIntent;
    private boolean isKeyboardUp = false;
    /**
     * True while the list tab is shown and false while the map tab is shown; onClick,
     * setFilteredList and the fetch handler use it to decide which fragment to put back.
     */
    private boolean isList = true;
    /**
     * Done flag from the last search result; setFilteredList shows the search-term bar only when
     * it is true.
     */
    private boolean isDone = false;
    /**
     * Current server search term. Null means no search is active, so parseChain writes to
     * nearbyStores; any non-null value sends parsed results to filteredNearbyStores and makes the
     * map show that list.
     */
    private String search;

    /**
     * Infers the soft keyboard from how much of the root view the visible window frame leaves out,
     * e.g. a 1920 px root with a visible frame from 0 to 1100 gives a difference of 820, which is
     * over 100, so the keyboard is taken as up.
     */
    ViewTreeObserver.OnGlobalLayoutListener keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View mainLayout = findViewById(R.id.mainLaySec);
            mainLayout.getWindowVisibleDisplayFrame(r);
            int heightDiff = mainLayout.getRootView().getHeight() - (r.bottom - r.top);
            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                isKeyboardUp = true;
            } else if (isKeyboardUp) {
                // Only the first layout pass after the keyboard closes gets here, since
                // onKeyboardDownSearch clears isKeyboardUp.
                onKeyboardDownSearch();
            }
        }
    };

    SupportMapFragment supportMapFragment;
    private CustomMapFragment mapFragment;
    private GoogleMap mapView;
    private View mapViewContainer;
    /**
     * Route points drawn by handler1; it must be non-null before that handler runs.
     */
    private ArrayList<LatLng> directionPoint;
    private ArrayList<NearbyStore> nearbyStores;
    private ArrayList<String> filtered;
    /**
     * Stores from a server search, a name filter or the filter pattern; after the cross button it
     * refers to the same list object as nearbyStores.
     */
    private ArrayList<NearbyStore> filteredNearbyStores;
    /**
     * Stores whose markers are on the map, in the same order as the markers handed to the info
     * window adapter.
     */
    private ArrayList<NearbyStore> shownStores;
    private ListFragmentStores listFragment;
    private Polyline polyLine;
    /**
     * Destination of the last tapped info window, read by the direction thread and by handler1 for
     * the route bounds.
     */
    private double latdest;
    private double londest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec);

        Typeface titleFont = FontTypeFormat.getFont("rock.ttf");
        TextView title = (TextView) this.findViewById(R.id.mTitle);
        title.setTypeface(titleFont);

        ctxt = this;
        // Sent as the org parameter of every store request.
        mid = getIntent().getStringExtra("mid");
        ImageView crossBut = (ImageView) findViewById(R.id.crossStoreP);
        crossBut.setOnClickListener(this);

        // MainActivity.isServiceRunning is a shared static flag, so the location service is
        // started here only if no other activity has already started it.
        if (!MainActivity.isServiceRunning) {
            config.LOCATION_POPUP_ON = false;
            servIntent = new Intent(this, MyLocationService.class);
            mwgutils.startLocService(servIntent, this);
            MainActivity.isServiceRunning = true;
        }
        // The keypad listener is registered once here and stays on the layout's tree observer for
        // the activity's life.
        checkKeyPadDown();
        // lat and lon are assigned inside setCurrentLatlon whether or not its check passes; the
        // first fetch runs only when the check passes, and isFirst keeps it from repeating.
        if (setCurrentLatlon() && isFirst) {
            callNearbyWebservice(null);
            isFirst = false;
        }
        mapFramelay = (RelativeLayout) findViewById(R.id.mTitle1Rest);
        listFrameLay = (RelativeLayout) findViewById(R.id.mTitle2Rest);
        mapFramelay.setOnClickListener(this);
        listFrameLay.setOnClickListener(this);

        LinearLayout searchLay = (LinearLayout) findViewById(R.id.searchSLay);
        searchLay.setOnClickListener(this);
    }

    private void checkKeyPadDown() {
        final View mainLayout = findViewById(R.id.mainLaySec);
        ViewTreeObserver viewTreeObserver = mainLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(keypadListener);
    }

    /**
     * Restores the header when the keyboard closes and resets the flag so the listener waits for
     * the next keyboard.
     */
    private void onKeyboardDownSearch() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        isKeyboardUp = false;
    }

    /**
     * Called by CustomMapFragment once its map exists; replaceToMapView puts that fragment in
     * place, so this is where markers are first drawn.
     */
    @Override
    public void onMapReady() {
        setMapView();
    }

    /**
     * Does nothing until mapFragment yields a map, and draws markers only while isMapFirst is set.
     */
    public void setMapView() {
        if (mapFragment != null) {
            mapView = mapFragment.getMap();
        }

        if (mapView != null) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapViewContainer = mapFragment.getView();
            if (isMapFirst) {
                shownStores = new ArrayList<NearbyStore>();
                // lat and lon are unboxed here, so setCurrentLatlon must already have set them.
                LatLng latlng = new LatLng(lat, lon);
                // A non-empty search term shows filteredNearbyStores without moving the camera
                // here, and the camera listener below fits the view to the results instead;
                // otherwise the camera centers on the device with a zoom from calZoomLevel.
                if (search != null && !search.equals("")) {
                    if (filteredNearbyStores == null) {
                        filteredNearbyStores = new ArrayList<NearbyStore>();
                    }
                    shownStores = filteredNearbyStores;
                } else {
                    if (nearbyStores == null) {
                        nearbyStores = new ArrayList<NearbyStore>();
                    }
                    shownStores = nearbyStores;
                    float zoomlvl = calZoomLevel();
                    mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                            zoomlvl));
                }

                // Removes earlier markers and any route polyline before redrawing, so repeated
                // redraws don't stack pins.
                mapView.clear();
                Marker mcdMarker;
                Marker nonMcdMarker;
                ArrayList<Marker> markerList = new ArrayList<Marker>();
                // markerList is built in the same order as shownStores, one marker per store,
                // and both go to the info window adapter together.
                for (int i = 0; i < shownStores.size(); i++) {
                    // An mcdFlg of Y or T, in either case, gets the mcdpin icon; every other
                    // value, empty included, gets nonmcds.
                    if (shownStores.get(i).getMcdFlg().equalsIgnoreCase("Y")
                            || shownStores.get(i).getMcdFlg().equalsIgnoreCase("T")) {
                        mcdMarker = mapView
                                .addMarker(new MarkerOptions()
                                        .title(shownStores.get(i).getMname())
                                        .position(shownStores.get(i).getLatLng())
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.mcdpin)));
                        markerList.add(mcdMarker);
                    } else {
                        nonMcdMarker = mapView
                                .addMarker(new MarkerOptions()
                                        .title(shownStores.get(i).getMname())
                                        .position(shownStores.get(i).getLatLng())
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.nonmcds)));
                        markerList.add(nonMcdMarker);
                    }
                }

                // The device marker is added after the store markers and handed to the adapter
                // separately, so it is not part of markerList.
                Marker cMarker = mapView.addMarker(new MarkerOptions().position(latlng)
                        .title(getResources().getString(R.string.RT_CUR_LOC))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.pin)));

                mapView.setInfoWindowAdapter(new Custominfowindowadpater(ctxt, markerList,
                        shownStores, cMarker));

                // Tapping a store's info window opens the route in an external maps app through
                // getDirections.
                mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        marker.hideInfoWindow();
                        getDirections(marker);
                    }
                });

                // The listener removes itself on the first camera change, so the fit to store pins
                // happens at most once per redraw, and only while a search is active.
                mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        if (search != null) {
                            FocusOnStorePins(shownStores);
                        }
                        mapView.setOnCameraChangeListener(null);
                    }
                });
                isMapFirst = false;
            }
        }
    }

    /**
     * Picks the store at index min(size - 1, config.SHOW_STORES) of the distance-sorted list and
     * sizes the view to twice its distance; e.g. with 4 stores and SHOW_STORES 10 it uses index 3,
     * then subtracts 0.5 to zoom out a little.
     */
    private float calZoomLevel() {
        if (nearbyStores == null) {
            nearbyStores = new ArrayList<NearbyStore>();
        }
        int zmStores = nearbyStores.size() - 1;
        if (zmStores > config.SHOW_STORES) {
            zmStores = config.SHOW_STORES;
        }
        float zoom;
        // zmStores is -1 only for an empty list, which falls to a fixed zoom of 6.
        if (zmStores > -1) {
            final double distance = (nearbyStores.get(zmStores)
                    .getDistanceCurrent());
            zoom = mwgutils.calculateZoomLevel(2 * distance);
            zoom -= 0.5;
        } else {
            zoom = 6.0f;
        }
        return zoom;
    }

    /**
     * Shows a non-cancelable message whose only button just closes it.
     */
    private void showPopNoStore(String msg, String neutralStr) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setCancelable(false);
        alertbox.setMessage(msg);

        alertbox.setNeutralButton(neutralStr,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertbox.show();
    }

    /**
     * Same as showPopNoStore but with a title.
     */
    private void showPopNoRoute(String msg, String neutralStr, String head) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setCancelable(false);
        alertbox.setTitle(head);
        alertbox.setMessage(msg);

        alertbox.setNeutralButton(neutralStr,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertbox.show();
    }


    /**
     * Fits the camera to at most config.SHOW_STORES stores from the head of the list, which after
     * sortList are the nearest ones, with 50 px padding. An empty list leaves the camera alone,
     * since LatLngBounds.Builder.build fails when nothing was included.
     */
    private void FocusOnStorePins(ArrayList<NearbyStore> stores) {
        LatLngBounds bounds;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int storeSize;
        if (stores.size() > config.SHOW_STORES) {
            storeSize = config.SHOW_STORES;
        } else {
            storeSize = stores.size();
        }

        if (stores.size() >= 1) {
            for (int i = 0; i < storeSize; i++) {
                builder.include(stores.get(i).getLatLng());
            }
            if (stores.size() >= 1) {
                // Stores found
                if (search == null) {
                    // The device position is added only when no search is active, so search
                    // results are framed by themselves.
                    builder.include(new LatLng(lat, lon));
                }
                bounds = builder.build();
                mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, 50));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static counter counts started activities of the app; onStop decrements it.
        MainActivity.activities++;
    }

    @Override
    protected void onRestart() {
        // onRestart runs before onStart increments the counter, so zero here means the app is
        // coming back from the background after onStop stopped the service.
        if (MainActivity.activities == 0) {
            Log.v("APP", "BACK FROM BACKGROUND");
            config.LOCATION_POPUP_ON = false;
            servIntent = new Intent(this, MyLocationService.class);
            mwgutils.startLocService(servIntent, this);
            MainActivity.isServiceRunning = true;
        }

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {
        // When the last started activity stops, the location service is stopped and the shared
        // flag cleared so the next onCreate or onRestart starts it again.
        MainActivity.activities--;
        if (MainActivity.activities == 0) {
            // stop location service
            servIntent = new Intent(this, MyLocationService.class);
            mwgutils.stopLocService(servIntent, this);

            Log.v("here", "it is going background");
            MainActivity.isServiceRunning = false;
        }

        super.onStop();
    }

    /**
     * Loads the stored position into lat and lon, then returns the result of
     * mwgutils.checkLocFromActivity with the POPUP_116 message; callers use the return only to
     * decide whether to fetch.
     */
    boolean setCurrentLatlon() {
        lat = mwgutils.getLat(ctxt);
        lon = mwgutils.getLon(ctxt);
        // Get current latitude and longitude
        Log.v("Map", "Lat " + lat.toString() + ", Long " + lon.toString());
        return mwgutils.checkLocFromActivity(ctxt, "", getResources().getString(R.string.POPUP_116));
    }

    /**
     * Without a connection it shows a message whose button finishes the activity. With one it
     * shows a progress dialog that handler later cancels and fetches on a new thread. The search
     * parameter only shapes the URL; parseChain and handler go by the field search, which callers
     * set beforehand.
     */
    void callNearbyWebservice(final String search) {
        if (mwgutils.isConnected(ctxt)) {
            pbdialog = MyProgressDialog.show(this, "", "");
            pbdialog.setCancelable(false);
            pbdialog.show();

            // launch a separate thread for HTTP connection
            new Thread(new Runnable() {
                public void run() {
                    try {
                        mwgutils.getAppParam(ctxt, "locationPreference");
                        String uid = mwgutils.getUuid(ctxt);
                        // A SortValStore extra takes precedence: when present, the request carries
                        // sortby and no search term.
                        String sortBy = getIntent().getStringExtra("SortValStore");
                        String ver = getResources().getString(R.string.version);
                        if (sortBy != null) {
                            data = mwgutils.getAndStore(ctxt,
                                    "xmlnearby.jsp?org="
                                            + mid
                                            + "&lat="
                                            + String.valueOf(lat)
                                            + "&lon="
                                            + String.valueOf(lon)
                                            + "&uuid="
                                            + uid
                                            + "&sortby=" + sortBy + "&ver=" + ver,
                                    "chainlist");
                        } else if (search != null) {
                            // The term is URL-encoded as UTF-8 so spaces and reserved characters
                            // stay inside the parameter value.
                            String searchVal = URLEncoder.encode(search, "UTF-8");
                            data = mwgutils.getAndStore(ctxt,
                                    "xmlnearby.jsp?org="
                                            + mid
                                            + "&lat="
                                            + String.valueOf(lat)
                                            + "&lon="
                                            + String.valueOf(lon)
                                            + "&uuid=" + uid
                                            + "&search=" + searchVal + "&ver=" + ver, "chainlist");
                        } else {
                            data = mwgutils.getAndStore(ctxt,
                                    "xmlnearby.jsp?org="
                                            + mid
                                            + "&lat="
                                            + String.valueOf(lat)
                                            + "&lon="
                                            + String.valueOf(lon)
                                            + "&uuid=" + uid + "&ver=" + ver, "chainlist");
                        }
                        if (debug)
                            Log.v(TAG, data);
                    } catch (IOException e) {
                        Log.e(TAG, "FAILED to get chain list from server." + e.getMessage());
                        e.printStackTrace();
                        // The handler must not parse the reply of an earlier fetch.
                        data = null;
                    }
                    // let the handler parse the returned store list
                    handler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setMessage(getResources().getString(R.string.POPUP_115));
            alertBox.setNeutralButton(getResources().getString(R.string.POPUP_115_OK),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            final AlertDialog alrt = alertBox.show();
            alrt.setCancelable(false);
        }
    }

    /**
     * Saves the tapped marker's position in latdest and londest, then starts the external maps
     * activity with the device position as saddr and the marker as daddr. Any failure, such as
     * that app not being installed, is only logged.
     */
    private void getDirections(Marker marker) {
        latdest = marker.getPosition().latitude;
        londest = marker.getPosition().longitude;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://maps.google.com/maps?" + "saddr="
                                    + String.valueOf(lat) + ","
                                    + String.valueOf(lon) + "&daddr="
                                    + latdest + "," + londest));

                    // Naming the class sends the intent only to that maps activity instead of
                    // letting the system pick a handler.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");

                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("getting route", "error : " + e);
                }
            }
        }).start();
    }

    /**
     * Turns a directions XML document into one point list: for each step element, in document
     * order, it adds the step's start_location, the points decoded from its polyline, and its
     * end_location. A document without step elements gives an empty list.
     */
    public ArrayList<LatLng> getDirection(Document doc) {

        ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
        NodeList steps = doc.getElementsByTagName("step");
        if (steps.getLength() > 0) {
            for (int i = 0; i < steps.getLength(); i++) {
                Node step = steps.item(i);
                NodeList children = step.getChildNodes();

                // Children are found by name with getNodeIndex; if one is absent, item(-1) returns
                // null and the next call throws a NullPointerException out of this method.
                Node startLocationNode = children.item(getNodeIndex(children,
                        "start_location"));
                NodeList locations = startLocationNode.getChildNodes();
                Node startLocation = locations.item(getNodeIndex(locations,
                        "lat"));
                double startlat = Double.parseDouble(startLocation
                        .getTextContent());
                startLocation = locations.item(getNodeIndex(locations, "lng"));
                double startlon = Double.parseDouble(startLocation
                        .getTextContent());
                listGeopoints.add(new LatLng(startlat, startlon));

                Node polylineNode = children.item(getNodeIndex(children,
                        "polyline"));
                locations = polylineNode.getChildNodes();
                Node points = locations
                        .item(getNodeIndex(locations, "points"));
                ArrayList<LatLng> arr = decodePoly(points.getTextContent());
                for (int j = 0; j < arr.size(); j++) {
                    listGeopoints.add(new LatLng(arr.get(j).latitude, arr
                            .get(j).longitude));

                }
                Node endLocationNode = children.item(getNodeIndex(children,
                        "end_location"));
                locations = endLocationNode.getChildNodes();
                Node endLocation = locations.item(getNodeIndex(locations,
                        "lat"));
                double endlat = Double.parseDouble(endLocation
                        .getTextContent());
                endLocation = locations.item(getNodeIndex(locations, "lng"));
                double endlng = Double.parseDouble(endLocation
                        .getTextContent());
                listGeopoints.add(new LatLng(endlat, endlng));
            }

        } return listGeopoints;

    }

    /**
     * Returns the index of the first direct child with this node name, or -1 if none; text nodes
     * between elements never match because their name is #text.
     */
    private int getNodeIndex(NodeList nl, String nodename) {
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals(nodename))
                return i;
        }
        return -1;
    }

    /**
     * Decodes the encoded polyline format: each coordinate is a delta from the previous one,
     * written as 5-bit groups offset by 63, low group first, with bit 0x20 set while more groups
     * follow. The delta's lowest bit marks a negative value stored inverted, and the running sums
     * are divided by 1e5 to give degrees.
     */
    private ArrayList<LatLng> decodePoly(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        // These locals shadow the fields of the same names and hold the running integer sums.
        int lat = 0, lng = 0;
        // A string that ends inside a group, or gives a latitude without a longitude, makes charAt
        // throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // For example the character 'A' is 65, so b is 2 with no continuation bit, result
                // is 2 and even, and dlat is 1, adding 0.00001 degrees; '@' gives result 1, which
                // is odd, so dlat is ~0, i.e. -1.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }

    /**
     * Parses the store list XML into NearbyStore objects for the list chosen by the field search,
     * then sorts it by distance from the stored position. Any exception, from parsing or from a
     * missing or non-numeric mid, lat or lon, stops the loop and is only logged, leaving the new
     * list with the stores read so far, unsorted. A null data leaves both lists untouched.
     */
    private void parseChain(String data) {
        if (debug)
            Log.v(TAG, "Parsing chain elements");
        if (data != null) {
            data = data.trim();
            int i = 0;
            try {
                // factory object to create a document builder object
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource in = new InputSource();
                in.setCharacterStream(new StringReader(data));
                Document doc = db.parse(in);
                int mid;

                NodeList nodes = doc.getElementsByTagName("store");
                NodeList nodesOc = doc.getElementsByTagName("stores");
                // The oc value comes from the first stores element and is stored globally in
                // config.OC_SHOW_STORE_FLAG; a value of ? becomes F.
                Node aNode = nodesOc.item(0);
                Element currentChannelElement = (Element) aNode;
                NodeList sc = currentChannelElement.getElementsByTagName("oc");
                String Oc = mwgutils.getCharacterDataOrEmpty((Element) sc.item(0)).trim();
                if (Oc != null && !Oc.equalsIgnoreCase("?")) {
                    config.OC_SHOW_STORE_FLAG = Oc;
                } else {
                    config.OC_SHOW_STORE_FLAG = "F";
                }
                // A new list replaces the old one before the loop, so results from an earlier
                // fetch are dropped even if this parse fails.
                if (search == null) {
                    nearbyStores = new ArrayList<NearbyStore>();
                } else {
                    filteredNearbyStores = new ArrayList<NearbyStore>();
                }

                for (i = 0; i < nodes.getLength(); i++) {
                    NearbyStore nearbyStore = new NearbyStore();
                    Node storeNode = nodes.item(i);
                    Element currentfeedElement = (Element) storeNode;
                    sc = currentfeedElement.getElementsByTagName("mid");
                    mid = Integer.parseInt(mwgutils.getCharacterDataFromElement(
                            (Element) sc.item(0)).trim());
                    nearbyStore.setMid(mid);

                    sc = currentfeedElement.getElementsByTagName("mname");
                    nearbyStore.setMname(mwgutils.getCharacterDataOrEmpty(
                            (Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("lat");
                    double dlat = Double.parseDouble(mwgutils
                            .getCharacterDataFromElement((Element) sc.item(0))
                            .trim());

                    sc = currentfeedElement.getElementsByTagName("lon");
                    double dlon = Double.parseDouble(mwgutils
                            .getCharacterDataFromElement((Element) sc.item(0))
                            .trim());
                    nearbyStore.setLatLng(new LatLng(dlat, dlon));

                    sc = currentfeedElement.getElementsByTagName("street");
                    nearbyStore.setMaddress(mwgutils.getCharacterDataOrEmpty(
                            (Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("ocflag");
                    nearbyStore.setOcflag(mwgutils.getCharacterDataOrEmpty((Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("mcdflg");
                    nearbyStore.setMcdFlg(mwgutils.getCharacterDataOrEmpty(
                            (Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("city");
                    nearbyStore.setCity(mwgutils.getCharacterDataOrEmpty(
                            (Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("type");
                    nearbyStore.setType(mwgutils.getCharacterDataFromElement(
                            (Element) sc.item(0)).trim());

                    sc = currentfeedElement.getElementsByTagName("filter");
                    nearbyStore.setFilter(mwgutils.getCharacterDataFromElement(
                            (Element) sc.item(0)).trim());

                    // Distance is measured to the position mwgutils holds now, with unit argument
                    // m, and sets the sort order that calZoomLevel and FocusOnStorePins rely on.
                    nearbyStore.setDistanceCurrent(mwgutils.distance(dlat, dlon,
                            mwgutils.getLat(ctxt), mwgutils.getLon(ctxt), "m"));
                    if (search == null) {
                        nearbyStores.add(nearbyStore);
                    } else {
                        filteredNearbyStores.add(nearbyStore);
                    }
                }
                if (search == null) {
                    sortList(nearbyStores);
                } else {
                    sortList(filteredNearbyStores);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to extract store data");
            }
            if (debug)
                Log.v(TAG, " " + i + " stores found nearby.");
        }
    }

    /**
     * Sorts in place by ascending distance; Double.compareTo puts NaN after all numbers, and equal
     * distances keep their parsed order because Collections.sort is stable.
     */
    private void sortList(ArrayList<NearbyStore> sList) {
        Collections.sort(sList, new Comparator<NearbyStore>() {
            @Override
            public int compare(NearbyStore lhs, NearbyStore rhs) {
                Double lh = new Double(lhs.getDistanceCurrent());
                Double rh = new Double(rhs.getDistanceCurrent());
                return lh.compareTo(rh);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If Done is false, no search is active (search is reset to null), and with isCurrent
        // the already loaded stores are filtered by name on the device. If Done is true with a
        // non-blank term, the server is queried instead.
        if (requestCode == SEARCH_ACTIVITY) {
            if (data == null) {
                return;
            }
            search = data.getStringExtra("Search");
            isDone = data.getBooleanExtra("Done", false);
            boolean isCurrent = data.getBooleanExtra("isCurrent", false);
            if (!isDone) {
                search = null;
                if (isCurrent) {
                    filteredNearbyStores = Lists.newArrayList(Collections2.filter(nearbyStores, searchByNamePredicate));
                    if (filteredNearbyStores == null) {
                        filteredNearbyStores = new ArrayList<NearbyStore>();
                    }
                    // isMapFirst is set so the next map display redraws markers for the new list.
                    isMapFirst = true;
                    search = null;
                    setFilteredList(search);
                }
            } else {
                // A blank term submitted with Done leaves the current lists and view as they are.
                if (!search.trim().equals("")) {
                    // isSearchFirst makes replaceToMapView build a new map fragment for the
                    // results.
                    isSearchFirst = true;
                    isMapFirst = true;
                    callNearbyWebservice(search);
                }
            }
        } else if (requestCode == FLIP_ACTIVITY) {
            // filterVal takes the SortValStore extra; isClicked defaults to true, so the list is
            // refiltered unless the filter screen returns false.
            filterVal = data.getStringExtra("SortValStore");
            boolean valClicked = data.getBooleanExtra("isClicked", true);
            if (valClicked) {
                ShowFilterList();
            }
        } else {
            // Any other request, such as the return from store details, only refreshes lat and
            // lon.
            setCurrentLatlon();
        }
    }

    /**
     * Filters the full nearby list with searchByFilter and shows the result in a new list
     * fragment, whichever tab was active.
     */
    private void ShowFilterList() {
        filteredNearbyStores = Lists.newArrayList(Collections2.filter(nearbyStores, searchByFilter));
        if (filteredNearbyStores == null) {
            filteredNearbyStores = new ArrayList<NearbyStore>();
        }
        updateTheList(filteredNearbyStores);
    }

    /**
     * A store matches when some position holds T in both filterVal and its filter string, e.g.
     * TFFT against FFFT matches at index 3, while TFFF against FTTT matches nothing. A filterVal
     * of any length other than 4 matches no store.
     */
    Predicate<NearbyStore> searchByFilter = new Predicate<NearbyStore>() {
        @Override
        public boolean apply(NearbyStore s) {
            if (filterVal.length() == 4) {
                for (int i = 0; i < 4; i++) {
                    if (filterVal.charAt(i) == 'T') {
                        if (s.getFilter().charAt(i) == 'T') {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Compares the store name with the field search both lowercased and uppercased, so case
     * doesn't matter. A null search is replaced by an empty string in the field itself, and an
     * empty term matches every name.
     */
    Predicate<NearbyStore> searchByNamePredicate = new Predicate<NearbyStore>() {
        @Override
        public boolean apply(NearbyStore nearbyStore) {
            if (search == null) {
                search = "";
            }
            return nearbyStore.getMname().toLowerCase().trim().contains(search.toLowerCase()) ||
                    nearbyStore.getMname().toUpperCase().trim().contains(search.toUpperCase());
        }
    };

    /**
     * With no filtered list, or a search not submitted with Done, the search-result bar is hidden
     * and the list shown; otherwise the bar shows the term. The view then follows isList, so the
     * list fragment may be replaced twice in one call.
     */
    private void setFilteredList(String search) {
        if (filteredNearbyStores == null || !isDone) {
            LinearLayout searchResult = (LinearLayout) findViewById(R.id.searchResult);
            searchResult.setVisibility(View.GONE);
            updateTheList(filteredNearbyStores);
        } else {
            if (search == null || search.trim().equals("")) {
                TextView searchText = (TextView) findViewById(R.id.searchText);
                searchText.setVisibility(View.GONE);
            } else {
                TextView searchText = (TextView) findViewById(R.id.searchTextReal);
                LinearLayout searchResult = (LinearLayout) findViewById(R.id.searchResult);
                searchResult.setVisibility(View.VISIBLE);
                searchText.setText(" " + search);
            }
        }
        if (isList) {
            updateTheList(filteredNearbyStores);
        } else {
            replaceToMapView();
        }

    }

    /**
     * Builds a new list fragment for the given stores each time and swaps it into the shared
     * container. commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
     * after onSaveInstanceState, at the cost of this change not being in that saved state.
     */
    private void updateTheList(ArrayList<NearbyStore> stores) {
        changeBarColors(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        listFragment = new ListFragmentStores(ctxt, stores);
        fragmentTransaction.replace(R.id.fragmentLayRest, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws the route in directionPoint as a 6 px blue line, removing any earlier route so only
     * one is shown, and fits the camera to the device, the destination and every route point with
     * 100 px padding. An empty route shows the no-route dialog instead. mapView and directionPoint
     * must be set before a message arrives.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            if (pbdialog != null) {
                pbdialog.dismiss();
            }
            PolylineOptions rectLine = new PolylineOptions().width(6).color(
                    Color.BLUE);
            rectLine.addAll(directionPoint);
            if (polyLine != null) {
                polyLine.remove();
                polyLine = null;
            }
            if (directionPoint.size() > 0) {
                polyLine = mapView.addPolyline(rectLine);

                LatLng latlng = new LatLng(lat, lon);
                LatLng destLatLng = new LatLng(latdest, londest);

                LatLngBounds bounds;
                LatLngBounds.Builder builder = LatLngBounds.builder();

                builder.include(latlng);
                builder.include(destLatLng);
                for (int i = 0; i < directionPoint.size(); i++) {
                    builder.include(directionPoint.get(i));
                }
                bounds = builder.build();
                mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, 100));
            } else {
                String noRouteMsg = getResources().getString(R.string.NO_ROUTE_POPUP);
                String head = getResources().getString(R.string.NO_ROUTE_HEAD);
                showPopNoRoute(noRouteMsg, "OK", head);
            }
        }
    };

    // handles the downloaded store list
    private Handler handler = new Handler() {
        // Runs on the main thread, where this Handler was created, after the fetch thread
        // finishes, so all view and fragment changes for a fetch happen here.
        public void handleMessage(Message msg) {
            parseChain(data);
            // Without a search the full list is shown and the map marked for redraw; with one, the
            // current tab is kept and filled with the results.
            if (search == null) {
                isMapFirst = true;
                replaceToMapList();
                if (nearbyStores == null || nearbyStores.size() < 1) {
                    showPopNoStore(getResources().getString(R.string.POPUP_120),
                            getResources().getString(R.string.POPUP_120_OK));
                }
            } else {
                if (filteredNearbyStores == null || filteredNearbyStores.size() < 1) {
                    showPopNoStore(getResources().getString(R.string.POPUP_121),
                            getResources().getString(R.string.POPUP_121_OK));
                }
                if (!isList) {
                    replaceToMapView();
                } else {
                    replaceToMapList();
                }
            }
            if (search != null) {
                setFilteredList(search);
            }
            // The progress dialog is cancelled last, after the fragments have been swapped.
            if (pbdialog != null) {
                pbdialog.cancel();
            }
        }
    };
    /**
     * Asks listFragment for its list view; listFragment must exist before a message arrives.
     */
    Handler notifyHandler = new Handler() {
        public void handleMessage(Message msg) {

            listFragment.getListView();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each tab swaps fragments only when switching away from the other tab, so tapping the
            // active tab does nothing but set isList.
            case R.id.mTitle2Rest:
                if (!isList) {
                    replaceToMapList();
                }
                isList = true;
                break;
            case R.id.mTitle1Rest:
                if (isList) {
                    replaceToMapView();
                }
                isList = false;
                break;
            case R.id.filterBtn:
                flipToFilter();
                break;
            case R.id.searchSLay:
                // The search screen gets the full nearby list, not the current filtered one.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putParcelableArrayListExtra("NearbyStores", nearbyStores);
                startActivityForResult(intent, SEARCH_ACTIVITY);
                break;
            case R.id.crossStoreP:
                // Clearing a search makes the full list the filtered list (the same object), and
                // isSearchFirst and showList force new map and list fragments on the next display.
                search = null;
                isSearchFirst = true;
                isMapFirst = true;
                showList = true;
                filteredNearbyStores = nearbyStores;
                LinearLayout searchResult = (LinearLayout) findViewById(R.id.searchResult);
                searchResult.setVisibility(View.GONE);
                if (!isList) {
                    replaceToMapView();
                } else {
                    replaceToMapList();
                }
                break;
        }
    }

    /**
     * Passes the current pattern only if it has four characters, and replaces the default
     * transition with the from_middle and to_middle animations.
     */
    private void flipToFilter() {
        Intent intent = new Intent(getApplicationContext(), FlipFilterActivity.class);
        if (filterVal.length() == 4) {
            intent.putExtra("filterVal", filterVal);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, FLIP_ACTIVITY);
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    /**
     * Picks one of two drawable pairs for the map and list tab images, one pair for map mode and
     * one for list mode.
     */
    private void changeBarColors(boolean isMap) {
        if (isMap) {
            ((ImageView) findViewById(R.id.mTitle1RestImg)).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.framemap));
            ((ImageView) findViewById(R.id.mTitle2RestImg)).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.framelist2));
        } else {
            ((ImageView) findViewById(R.id.mTitle1RestImg)).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.framemap2));
            ((ImageView) findViewById(R.id.mTitle2RestImg)).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.framelist));
        }
    }

    /**
     * Reuses the map fragment unless none exists or a new search needs a fresh one; a new fragment
     * gets the activity's intent extras and later calls onMapReady, which draws markers while
     * isMapFirst is set.
     */
    private void replaceToMapView() {
        changeBarColors(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (mapFragment == null || isSearchFirst) {
            mapFragment = new CustomMapFragment(ctxt);
            mapFragment.setArguments(getIntent().getExtras());
            isSearchFirst = false;
        }
        fragmentTransaction.replace(R.id.fragmentLayRest, mapFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the list from nearbyStores the first time with no search, from filteredNearbyStores
     * while a search is active or after the cross button, and otherwise puts the existing list
     * fragment back.
     */
    private void replaceToMapList() {
        changeBarColors(false);
        if (listFragment == null && search == null) {
            listFragment = new ListFragmentStores(ctxt, nearbyStores);
            listFragment.setArguments(getIntent().getExtras());
        } else if (search != null || showList) {
            listFragment = new ListFragmentStores(ctxt, filteredNearbyStores);
            listFragment.setArguments(getIntent().getExtras());
            showList = false;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragmentLayRest, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back finishes the activity directly, so the back key never pops the fragment back-stack
     * entries.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Takes the store from filteredNearbyStores when that list exists and the position falls
     * within it, otherwise from nearbyStores, and opens its details. The result returns to
     * onActivityResult as STORE_DETAILS, which refreshes the location.
     */
    @Override
    public void OnStoreClick(int position) {
        Intent intent = new Intent(this, StoreDetailsActivity.class);
        if (filteredNearbyStores != null && position < filteredNearbyStores.size()) {
            intent.putExtra("name", filteredNearbyStores.get(position).getMname());
            intent.putExtra("city", filteredNearbyStores.get(position).getCity());
            if (position != -1) {
                intent.putExtra("lat", filteredNearbyStores.get(position)
                        .getLatLng().latitude);
                intent.putExtra("lon", filteredNearbyStores.get(position)
                        .getLatLng().longitude);
                intent.putExtra("mid", filteredNearbyStores.get(position)
                        .getMid());
                intent.putExtra("Maddress", filteredNearbyStores.get(
                        position).getMaddress());
                intent.putExtra("OcFlag", filteredNearbyStores.get(
                        position).getOcflag());
            }

        } else {
            intent.putExtra("name", nearbyStores.get(position).getMname());
            intent.putExtra("lat", nearbyStores.get(position).getLatLng().latitude);
            intent.putExtra("city", nearbyStores.get(position).getCity());
            intent.putExtra("lon", nearbyStores.get(position).getLatLng().longitude);
            intent.putExtra("mid", nearbyStores.get(position).getMid());
            intent.putExtra("Maddress", nearbyStores.get(position).getMaddress());
            intent.putExtra("OcFlag", nearbyStores.get(position).getOcflag());
        }
        startActivityForResult(intent, STORE_DETAILS);
    }
}
