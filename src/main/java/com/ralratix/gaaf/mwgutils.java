/*
 * Static helpers for the app's screens: they fetch XML over HTTP, parse it with DOM into arrays
 * and model objects, cache responses as private files, keep small values in SharedPreferences,
 * check location and show the location dialog, filter text typed into fields, and load pictures.
 * Most network reads go through readHttpFile, which prefixes config.API_URL and reports failure by
 * returning the string "null". getAndStore, getAndStoreCard and writeFile save responses as files,
 * and getStoreNames, getMerchantData, getCardData, getCodes and getProductData later read them
 * back through readStorageFile, so a file must be written before it can be parsed. State is shared
 * through the static flags in config (LOCATION_ENABLED, NETWORK_LOCATION_ENABLED,
 * LOCATION_POPUP_ON, isHome) and through the preference file named by R.string.sharedpref, which
 * setAppParam and getAppParam use. getZip, getUserRadius, getBaseURL and copyFileFromURL open the
 * file named by PREFS_NAME instead.
 */
package com.ralratix.gaaf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every helper is static except getPath(Uri, Context), which needs an instance only because it is
 * declared without static; the class keeps no per-instance state that any method reads.
 */
public class mwgutils {
      /**
       * Name of the preference file read by getZip, getUserRadius and getBaseURL; the app
       * parameters written by setAppParam live in the file named by R.string.sharedpref, so the
       * two sets of values meet only if those names match.
       */
      static final String PREFS_NAME = "MyPrefsFile";
      String fname = null;
      /**
       * When false, the Log.v calls guarded by it are skipped; several logs in getCodes,
       * getCardData, OpenHttpConnection and the parsers are written whether or not it is set.
       */
      static Boolean debug = false;
      /**
       * File name in private storage that getMerchantData parses for <store> entries.
       */
      static final String MERCHANTS_FILE = "stores";
      static final int NEW_USER = 1;
      /**
       * Preference key under which addSavedSearchs writes the serialized search list and
       * getSavedSearch reads it back; both use the R.string.sharedpref file.
       */
      static String SAVED_SEARCH_LIST = "SearchList";
      public mwgutils(Context ctxt) {
            SharedPreferences settings =
                ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      }
      /**
       * Returns the two- or three-letter language code of the process default Locale, such as
       * "en"; the passed context is not consulted.
       */
      public static String getSystemLang(Context mContext){
            return Locale.getDefault().getLanguage();
            
            }
      /**
       * Changes the locale only in this Resources object's configuration, so later getString calls
       * on it resolve in the new language while text already placed in views keeps the old one.
       */
      public static void setLocale(String locale,Context mContext){
            Locale myLocale = new Locale(locale);
            Resources res = mContext.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // updateConfiguration applies the changed configuration with the current display
            // metrics, so strings loaded afterwards use the new locale.
            res.updateConfiguration(conf, dm);
            }
      /**
       * Returns true only when the stored "Login" parameter equals "yes" ignoring case, so "YES"
       * and "Yes" both count.
       */
      public static boolean isLoggedIn(Context ctxt){            
           String val = getAppParam(ctxt,"Login");
           // A missing parameter comes back from getAppParam as null and is treated as "No", so a
           // fresh install reports logged out instead of throwing.
           val =  (val != null) ? val : "No"; 
           
            return val.equalsIgnoreCase("yes");
      }

    /**
     * Returns the screen size in pixels as a two-element list: index 0 is the width and index 1 is
     * the height, both for the current orientation.
     */
    public static ArrayList<Integer> getDimensionsofScreen(Context context){
          DisplayMetrics d = context.getResources().getDisplayMetrics();
         ArrayList<Integer> Dimensions = new ArrayList<Integer>();
            Dimensions.add(d.widthPixels);
            Dimensions.add(d.heightPixels);
            return Dimensions;
      }
    
      /**
       * Issues a GET to config.API_URL followed by path and returns the body as a string, or the
       * literal four-character string "null" when the connection fails or the status is not 200.
       * Callers such as getAndStore, getAndStoreCard and submitRSVP compare against that string
       * rather than against a Java null.
       */
      public static String readHttpFile(Context ctxt, String path) throws UnsupportedEncodingException {
            final int BUFFER_SIZE = 1000;
            InputStream in;           
            int size = 0;
            String baseURL = config.API_URL;


            if (debug)
                  Log.v("getHttpUrl", "trying to read file: " + baseURL + path);
            try {
                  in = OpenHttpConnection(baseURL + path);
                  // OpenHttpConnection returns null for any status other than 200, so HTTP errors
                  // and redirects it does not follow also produce the "null" marker.
                  if (in == null) return "null";
            } catch (IOException e1) {
                  e1.printStackTrace();
                  return "null";
            }
            // ISO-8859-1 maps each byte to exactly one char, so the body is never rejected as
            // malformed, but a multi-byte UTF-8 character arrives as several separate chars.
            InputStreamReader isr = new InputStreamReader(in,"ISO-8859-1");
            String data = "";
            int readSize;
            char[] inputBuffer = new char[BUFFER_SIZE];
            
            try {
                  // read returns -1 at end of stream; only the first readSize chars of the buffer
                  // hold new data, which is why copyValueOf is bounded by readSize.
                  while((readSize = isr.read(inputBuffer))>0){
                        size += readSize;
                        data = data + String.copyValueOf(inputBuffer, 0, readSize);
                        
                        inputBuffer = new char[BUFFER_SIZE];
                  }
                  in.close();
                  if (debug)
                        Log.v("getHttpUrl", "File("+Integer.toString(size)+": " + baseURL + path);
            } catch (IOException e) {
                  e.printStackTrace();
                  return "null";
            }
            // Logs the full body when debug is set, which can be long for large XML responses.
            if (debug) Log.v("getHttpUrl",data);
            return data;
      }
      /**
       * Refreshes the location state through checkLocationSettings and, when it reports the GPS
       * provider off, shows the location dialog before returning that same result. The message is
       * chosen in order: the POPUP_116 resource when config.LOCATION_ENABLED is false and no
       * message was passed; otherwise a fixed text without a settings button when network location
       * is flagged unavailable; otherwise the caller's message with a settings button.
       */
      public static boolean checkLocFromActivity(Context ctxt, String val, String msg){
            boolean isOn = checkLocationSettings(ctxt, "");
            if(!isOn)
            {
                  boolean showSettings=true;
                  // checkLocationSettings has just set LOCATION_ENABLED to false whenever it
                  // returns false, so with msg null this branch always applies. For example, GPS
                  // off and msg null shows POPUP_116 with the settings button.
                  if(!config.LOCATION_ENABLED && msg == null)
                  {
                        msg = ctxt.getResources().getString(R.string.POPUP_116);
                        
              }
                  else if(!config.NETWORK_LOCATION_ENABLED)
                  {
                        // Here location cannot be turned on from settings, so showSettings is
                        // cleared and the dialog only offers the cancel button.
                        msg = "The Application is not able to get your present Location. Please try again later.";
                        showSettings=false;
                  }
                  // makeLocationPopup shows nothing if another location dialog is already open, so
                  // repeated calls do not stack dialogs.
                  mwgutils.makeLocationPopup(msg,ctxt,showSettings);
            }
            
            return isOn;      
      }
      
      /**
       * Sets the label of the add-image button and its width from the ImageHandler's saved state.
       * A saved image gives the "change" label at the forty-dp width; no image gives the "add"
       * label at forty dp when the "Lang" parameter is "es" and thirty dp otherwise.
       */
      public static void setImageBtn(ImageHandler imageHandler,TextView addImageBtn,Resources mResources, Context ctxt){
            
            if(imageHandler.isImageSaved()){
                  addImageBtn.setText(mResources.getString(R.string.EA_CHANGE));
                  changeParamAddBtn(addImageBtn,
                              (int)mResources.getDimension(R.dimen.fortydp),
                              (int)mResources.getDimension(R.dimen.fifteendp));
                  
            }else{
                  addImageBtn.setText(mResources.getString(R.string.EA_ADD));
                  
                  // Expects the "Lang" parameter to be stored already: getAppParam returns null
                  // for a missing key, and calling equals on that null throws.
                  if (mwgutils.getAppParam(ctxt, "Lang").equals("es"))
                  {
                        changeParamAddBtn(addImageBtn,(int)mResources.getDimension(R.dimen.fortydp),(int)mResources.getDimension(R.dimen.fifteendp));                        
                  }  
                  else{
                        changeParamAddBtn(addImageBtn,(int)mResources.getDimension(R.dimen.thirtydp),(int)mResources.getDimension(R.dimen.fifteendp));

                  }      
                  }
      }
      
      
      /**
       * The Camera returned is held exclusively by this process until the caller releases it, and
       * other apps cannot open it meanwhile.
       */
      public static Camera getCameraInstance(){
            Camera c = null;
            try {
                c = Camera.open(); // attempt to get a Camera instance
            }
            catch (Exception e){
                // Camera is not available (in use or does not exist)
            }
            return c; // returns null if camera is unavailable
        }
      /**
       * Sets the button's layout width in pixels; the height argument does not reach the layout
       * parameters.
       */
      public static void changeParamAddBtn(TextView addImageBtn, int width, int height){
          
          // The cast requires the view to sit inside a RelativeLayout; with any other parent it
          // throws ClassCastException.
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addImageBtn.getLayoutParams();
          params.width =width;
          
      }
      /**
       * Accepts an address of fewer than 65 characters that contains something shaped like an
       * email; a null argument throws at length().
       */
      public static boolean EmailValidate(String e_mail) {
          int length = e_mail.length();
          boolean flag = false;
          if (length < 65 && length >= 0) {
              String EMAIL_REGEX = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
              Pattern pattern = Pattern.compile(EMAIL_REGEX);
              Matcher matcher = pattern.matcher(e_mail);
              flag = matcher.find();
          }
      
          return flag;
      }
      /**
       * Builds a SpannableString of str in which every U+00AE registered sign gets its own
       * CustomizedSuperScript span covering just that character.
       */
      public static SpannableString setSpecialCharRegister(String str, Context ctxt)
      {
          SpannableString WordtoSpan = new SpannableString(str);
          
          ArrayList<Integer> regList=new ArrayList<Integer>();
      
           // First pass records the index of each registered sign; for "Brand® X®" the list
           // becomes 5 and 8.
           for(int i=0;i < str.length();i++){
          	 if(str.charAt(i) == '\u00ae'){
          		regList.add(i);
        
           }
           }
           // Second pass attaches one span from index i to i+1 per recorded sign, with exclusive
           // bounds so text typed next to the sign does not join the span.
           for(int i=0;i<regList.size();i++){
          	 WordtoSpan.setSpan(new CustomizedSuperScript(1.0f, ctxt), regList.get(i), regList.get(i)+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
          
          return WordtoSpan;
      
      }

      /**
       * Looks up the file path stored in the MediaStore DATA column for a content Uri; the context
       * must be an Activity because managedQuery belongs to Activity and ties the cursor to its
       * lifecycle.
       */
      public String getPath(Uri uri, Context ctxt) {
          String[] projection = { MediaStore.Images.Media.DATA };
          // A null cursor or an empty result makes the following calls throw, so the Uri must
          // resolve to an existing media row.
          Cursor cursor = ((Activity) ctxt).managedQuery(uri, projection, null, null, null);
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          cursor.moveToFirst();
          return cursor.getString(column_index);
      }
      
      /**
       * Decodes the picture at tempPath, reduced by a power of two while both sides stay at least
       * 166 pixels, and hands it to the shared ImageHandler instance. If decoding fails the
       * handler receives null.
       */
      public static void saveImage(Context ctxt, String tempPath){

            ImageHandler imageHandler = ImageHandler.getInstance(ctxt.getApplicationContext());
            
            // The application context is used for the handler so the singleton does not keep the
            // calling activity alive.
            Bitmap bm = decodeSampledBitmapFromResource(ctxt, tempPath,166,166);
            imageHandler.setBitmapImage(bm);
            
            }
      
      /**
       * Writes the bitmap as a PNG file named PROFILE_PIC inside dir, replacing any existing file
       * of that name.
       */
      public static void saveImageLocally(File dir,String PROFILE_PIC,Bitmap profileBitmap){
            
            File file = new File(dir, PROFILE_PIC);
            FileOutputStream fOut;
            try {
                  fOut = new FileOutputStream(file);
                  // PNG is lossless, so Bitmap.compress ignores the quality value 50 and the file
                  // keeps full quality.
                  profileBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
                  fOut.close();
            } catch (Exception e) {
                  e.printStackTrace();
            }
            
            
            }
      
      /**
       * Accepts a password whose length is 6 to 16 characters inclusive: "abc12" (5) fails, a
       * 16-character string passes and 17 characters fail. A null argument throws.
       */
      public static boolean validatePasswords(String primaryPass)
      {
      	boolean bSuccess = false;
      	int passSize = 0;
      	passSize = primaryPass.length();
      	if ((passSize >=6) &&(passSize <= 16))
      	{
      		bSuccess = true;
      	}
      	return bSuccess;
      }
      
      /**
       * Formats seconds since the epoch with a pattern giving abbreviated weekday, abbreviated
       * month, day, year and a 12-hour time with AM/PM marker.
       */
      public static String unixToDate(String unix_timestamp) throws ParseException {
          
          return unixToDate(unix_timestamp,"EEE. MMM d, yyyy h:mm a");
      }
      public static String unixToDate(String unix_timestamp, String formatToConvert) throws ParseException {
          
           // The seconds value is converted to milliseconds in long arithmetic, so "1" becomes
           // 1000; a non-numeric string makes Long.parseLong throw NumberFormatException.
           long timestamp = Long.parseLong(unix_timestamp) * 1000L;

            // Locale.US fixes the English day and month names, but the time zone is still the
            // device default, so the same timestamp prints differently across zones.
            SimpleDateFormat sdf = new SimpleDateFormat(formatToConvert,Locale.US);
            return sdf.format(timestamp);
        }
      /**
       * Compares the two password entries, puts sU_PWD_WRN into passwordNote when they are
       * accepted and sU_RPT_PWD_WRN otherwise, and returns the same verdict.
       */
      public static boolean checkEqualPass(Context ctxt, String primaryPassword, String repeatSecondryPass,String sU_PWD_WRN,String sU_RPT_PWD_WRN, TextView passwordNote)
      {
          boolean bValid = false;
          String password = primaryPassword;
          String repeatPass = repeatSecondryPass;
          int passLen = password.length();
          int cPassLen = repeatPass.length();
          String compPass = "";
          String compCPass = "";
          int compareLen = 0;
          // compareLen becomes the shorter length when both strings are non-empty and stays 0 when
          // either is empty.
          if (passLen != 0 && cPassLen != 0)
        	  {
        	  		if (passLen < cPassLen)
        	  		{
        	  			compareLen = passLen;
        	  		}
        	  		else
        	  		{
        	  			compareLen = cPassLen;
        	  		}
        	  }
        	  compPass = password.substring(0, compareLen);
        	  compCPass = repeatPass.substring(0, compareLen);
        	  // Accepted when the compared prefixes match and either compareLen is 0 or the
        	  // lengths are equal. "abc"/"abd" fails on the prefix, "abc"/"abcd" fails on length,
        	  // and "" with "abc" passes because both empty prefixes are equal.
        	  if (compPass.equals(compCPass) && (compareLen == 0 || passLen == cPassLen))
      	  {
            	  passwordNote.setText(sU_PWD_WRN);
            	  bValid = true;
        	  }else 
        	  {
              	  passwordNote.setText(sU_RPT_PWD_WRN);        	  		
        	  }
          
      	  return bValid;
        }
      /**
       * Removes every space from str, writes the result back into the field with the cursor at its
       * end, and returns false to tell the caller the text was changed; text without spaces
       * returns true and the field is left alone.
       */
      public static  boolean checkSpace(String str,EditText email)
      {
          boolean flag=true;
          
          if(str.contains(" "))
          {
              String ns = str.replace(" ", "");
              
              
              // For "a b c" the field becomes "abc" and the cursor is placed at index 3.
              email.setText(ns);
              if(str.length()>0)
                  {
                  email.setText(ns);
              email.setSelection(ns.length());
                  }else
                      email.setText("");
              
              flag=false;
          }
          
          return flag;
          }
      public static  boolean checkForSpecialSymbolsEmail(EditText field,String val)
      {
              String check="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLKMNOPQRSTUVWXYZ0123456789@_.+-";
              boolean flag= false;
              String lastVal="";
              
              // For an empty val lastVal stays "" and contains("") is always true, so the method
              // returns true without touching the field.
              if(val.length()>0)
              {lastVal=val.substring(val.length()-1);
              }
              
             if(!check.contains(lastVal))
              {
                 if(val.length()>0)
                 {
                 // The new text is one character shorter, so val.length()-1 places the cursor at
                 // its end.
                 field.setText(val.substring(0, val.length()-1));
                 field.setSelection(val.length()-1);
                 }else
                 field.setText("");
              }
              
              else
                  flag=true;
              
              return flag;
              
      }
      
      /**
       * Same last-character filter as checkForSpecialSymbolsEmail but allowing only letters and
       * digits, so "pass!" is cut back to "pass" and false is returned.
       */
      public static  boolean checkForSpecialSymbols(EditText Pass,String val)
          {
                  String check="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLKMNOPQRSTUVWXYZ0123456789";
                  boolean flag= false;
                  String lastVal="";
                  
                  if(val.length()>0)
                  {lastVal=val.substring(val.length()-1);
                  }
                  
                 // Characters before the last one are not checked, so pasting "a!b" keeps the "!"
                 // because only "b" is examined.
                 if(!check.contains(lastVal))
                  {
                     if(val.length()>0)
                     {
                     Pass.setText(val.substring(0, val.length()-1));
                     Pass.setSelection(val.length()-1);
                     }else
                     Pass.setText("");
                  }
                  
                  else
                      flag=true;
                  
                  return flag;
                  
          }
      
      /**
       * Converts a 24-hour "HH:mm" time into outFormat, for example "13:05" with "h:mm a" gives
       * "1:05 PM"; an unparsable input returns "12 am".
       */
      public static String convertTime(String tym, String outFormat)              
          {

            String time = "12 am" ;
            SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat outFormatter = new SimpleDateFormat(outFormat);
            try {
                // Both formatters use the default locale, so AM/PM markers and digits follow the
                // device language.
                time = outFormatter.format(inFormat.parse(tym));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            
            return time;
        }
        
        /**
         * Replaces a separator with FormatChange only when val splits into exactly two parts;
         * anything else is returned unchanged.
         */
        public static String removeSpecialCharacter(String val, String comingFormat, String FormatChange)
        {
        
            String result = "";
                // comingFormat is a regular expression, not plain text, and split drops trailing
                // empty strings, so "10:" yields one part and is returned as is.
                String[] split = val.split(comingFormat);
                // ("10:30", ":", ".") gives "10.30", while "1:2:3" splits into three parts and
                // comes back unchanged.
                if(split.length==2){
                    result = split[0] + FormatChange+ split[1];
                }
                else{
                    result = val;
                }
            
            return result;
        
        }

        /**
         * Reports whether the last character of val is a letter or digit without editing the
         * field; an empty val counts as valid.
         */
        public static boolean checkSpecialSymbol(EditText Pass,String val)
          {
                  String check="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLKMNOPQRSTUVWXYZ0123456789";
                  String lastVal="";
                  
                  if(val.length()>0)
                  {lastVal=val.substring(val.length()-1);
                  }
                  
                  return check.contains(lastVal);
                  
          }
      
      /**
       * Fetches an absolute URL, not one prefixed with config.API_URL, and parses the body
       * straight into a DOM Document; any connection, status or parse failure returns null.
       */
      public static Document getRouteResponse(String urlstr) {

            
            InputStream in;
            Document doc ;
            
            try {
                  in = OpenHttpConnection(urlstr);
                  if (in == null) return null;
                  
            } catch (IOException e1) {
                  e1.printStackTrace();
                  return null;
            }
            try {
                  new InputStreamReader(in,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                  e1.printStackTrace();
                  return null;
            }
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                
                  // Parsing the raw byte stream lets the XML parser pick the character set from
                  // the XML declaration or byte order mark.
                  doc = db.parse(in);
                  
            }
            catch (ParserConfigurationException e) {
                  e.printStackTrace();
                  return null;
            }
            catch (SAXException e) {
                  e.printStackTrace();
                  return null;
            } catch (IOException e) {
                  e.printStackTrace();
                  return null;
            }
            return doc;
      }      
      
      
      /**
       * Opens a GET connection and returns its body stream only for status 200; any other status
       * returns null, and any exception while connecting becomes an IOException with a fixed
       * message, so the original cause is not passed on.
       */
      private static InputStream OpenHttpConnection(String urlstr)            throws IOException {
            InputStream in = null;
            int response = -1;
            
            URL url = new URL(urlstr);
            URLConnection conn = url.openConnection();
            
            // Only http and https URLs produce an HttpURLConnection; other schemes are rejected
            // before any request is sent.
            if (!(conn instanceof HttpURLConnection))
                  throw new IOException("Not an HTTP connection");
            
            try{
                  HttpURLConnection httpConn = (HttpURLConnection) conn;
                  httpConn.setAllowUserInteraction(false);
                  // HttpURLConnection follows redirects only within the same protocol, so a
                  // redirect from http to https arrives as a non-200 status and yields null.
                  httpConn.setInstanceFollowRedirects(true);
                  httpConn.setRequestMethod("GET");
                  httpConn.connect();
                  response = httpConn.getResponseCode();
                  Log.v("here","response is :: "+response);
                  // The input stream is requested only on 200, because for error statuses
                  // getInputStream throws instead of returning the error body.
                  if (response == HttpURLConnection.HTTP_OK) {
                        in = httpConn.getInputStream();                                 
                  }                     
            }
            catch (Exception ex) {
                  throw new IOException("Error connecting to server.");
            }
            
            return in; 
      }
      /**
       * Returns a copy of str with the character at position replaced, so (1, 'x', "abc") gives
       * "axc"; a position outside the string throws ArrayIndexOutOfBoundsException.
       */
      public static String changeCharInPosition(int position, char ch, String str){
            char[] charArray = str.toCharArray();
            charArray[position] = ch;
            return new String(charArray);
          }  
      
      /**
       * True only for SIM_STATE_READY; absent, PIN-locked, PUK-locked and unknown states all
       * return false.
       */
      public static boolean isSimExists(Context ctxt){
            TelephonyManager mTelephonyMgr = (TelephonyManager)ctxt.getSystemService(Context.TELEPHONY_SERVICE); 

            int SIM_STATE = mTelephonyMgr.getSimState();

            switch (SIM_STATE) {

                 case TelephonyManager.SIM_STATE_READY:
                       return true;

                 default:
                   return false;
            }
      }    

      /**
       * Fetches path from the API and, unless the "null" failure marker came back, saves it as
       * fname in private storage so later readers can use the cached copy.
       */
      public static String getAndStore(Context ctxt, String path, String fname) throws IOException {
            String data = readHttpFile(ctxt, path );
            // The marker check keeps a failed request from overwriting a previously stored good
            // file; the marker itself is still returned to the caller.
            if (data != null && !data.equals("null"))
                  mwgutils.writeFile(ctxt, fname, data);
            return data;
      }
      
      /**
       * Joins two address parts with pipe between them when both are non-blank, otherwise returns
       * whichever part is present. ("12 Main", " | ", "Apt 4") gives "12 Main | Apt 4".
       */
      public static String handleEmptyStrings(String addr1, String pipe, String addr2){
               
            String val=null; 
            if(addr1!= null && !addr1.trim().equalsIgnoreCase("")){
                  
                  if(addr2!= null && !addr2.trim().equalsIgnoreCase("")){
                        val = addr1 + pipe +addr2;
                  
                  }else{
                        val = addr1;
                  }
              }else{
             
              // When addr1 is null or blank, addr2 is returned untouched, so it may itself be
              // null, empty or whitespace.
              val= addr2; 
              }
            return val;
      }
      /**
       * Treats fname as an API path and returns the response or the "null" marker; ISO-8859-1
       * support is required on every Java platform, so the catch does not fire in practice.
       */
      public static String getUserLogin(Context ctxt, String fname) {
            String data = null;
            try {
                  data = readHttpFile(ctxt, fname );
            } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
            }
            return data;
      }
      
      /**
       * Returns the API response for fname, or the "null" marker on failure; no preference is
       * written here.
       */
      public static String setOffersPreference(Context ctxt, String fname) throws IOException {
           return readHttpFile(ctxt, fname );
      }
      /**
       * Same plain API read as setOffersPreference, returning the response body or the "null"
       * marker.
       */
      public static String getFoodCategories(Context ctxt, String fname) throws IOException {
         return readHttpFile(ctxt, fname );
      }
          
	  /**
	   * Picks a map zoom level from a distance: zoom = round(log2(EQUATOR_LENGTH / distance) + 1),
	   * clamped to 1..21 and returned as a float.
	   */
	  public static float calculateZoomLevel(double distance) {
	       int MAX_ZOOM = 21;
	       int MIN_ZOOM = 1;
	       double EQUATOR_LENGTH = 21638.0;
	       // For distance 10 the ratio is 2163.8, log2 of it is about 11.08, plus 1 rounds to 12;
	       // distance equal to EQUATOR_LENGTH gives exactly 1.
	       int zoom = (int) Math.round(Math.log(EQUATOR_LENGTH / distance) / Math.log(2) + 1);
	       // Very small distances exceed the top level, for example 0.001 gives about 25, which is
	       // cut to 21.
	       if(zoom > MAX_ZOOM ){
	           zoom = MAX_ZOOM ;
	       }
	       if(zoom < MIN_ZOOM)
	           zoom = MIN_ZOOM;
	       return zoom;
	    }
	  
	  /**
	   * Great-circle distance by the spherical law of cosines, returned in statute miles unless
	   * unit is "K" for kilometres or "N" for nautical miles; a null unit throws.
	   */
	  public static double distance(double lat1, double lon1, double lat2,
			    double lon2, String unit) {

		   double theta = lon1 - lon2;
		   double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				      + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				      * Math.cos(deg2rad(theta));
		   // acos yields the central angle in radians, which rad2deg turns into degrees of arc.
		   dist = Math.acos(dist);
		   dist = rad2deg(dist);
		   // Each degree of arc is 60 nautical miles, and 1.1515 converts that to statute miles:
		   // one degree of latitude gives about 69.09 miles.
		   dist = dist * 60 * 1.1515;
		   // 69.09 miles become about 111.19 km with "K" and about 60.0 with "N"; any other string
		   // keeps miles.
		   if (unit.equals("K")) {
		    dist = dist * 1.609344;
		   } else if (unit.equals("N")) {
		     dist = dist * 0.8684;
		   }
		   return (dist);
		 }
	  
	  private static double deg2rad(double deg) {
		  return (deg * Math.PI / 180.0);
		}
	  
	  private static double rad2deg(double rad) {
		   return (rad * 180 / Math.PI);
		 }

	/**
	 * Parses an XML string into ParentCategory objects, one per <pcat> element, filling pcid,
	 * pctxt and sub from the first matching child of each. A null response returns an empty list;
	 * a parse or field failure logs and returns the categories built so far.
	 */
	public static ArrayList<ParentCategory> parseParentCategories(String resp) {
		ArrayList<ParentCategory> pCat = new ArrayList<ParentCategory>();
		if (resp != null) {
			String xmlString = resp.trim();
			
			try {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = domFactory.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(xmlString));

	            Document doc = builder.parse(is);

	            // getElementsByTagName searches all descendants in document order, so nested
	            // elements with the same tag name are picked up too.
	            NodeList categories = doc.getElementsByTagName("pcat");
				 for (int i = 0; i < categories.getLength(); i++) {
					    ParentCategory cat = new ParentCategory();
					    Node aNode = categories.item(i);
					    Element aCategory = (Element) aNode;
					    // A missing child makes item(0) null, which getCharacterDataFromElement
					    // turns into ""; an empty child such as <pcid/> gives "?".
					    NodeList sc = aCategory.getElementsByTagName("pcid");
					    cat.setPcid(getCharacterDataFromElement((Element) sc.item(0)).trim());
					    
					    sc = aCategory.getElementsByTagName("pctxt");
					    cat.setPctxt(getCharacterDataFromElement((Element) sc.item(0)).trim());
					    sc = aCategory.getElementsByTagName("sub");
					    cat.setSub(getCharacterDataFromElement((Element) sc.item(0)).trim());
					    pCat.add(cat);
				 }
	        }
	        catch (Exception e) {
	            // Categories already added stay in the list, so callers may receive a partial
	            // result without any error signal.
	            Log.e("plist", "failed due to :: " + e);
	            return pCat;
	        }
		}
		return pCat;
	}
	
	/**
	 * Decides from the config flags alone, without querying the LocationManager, so it reflects
	 * the last checkLocationSettings call; it shows the location dialog and returns false when
	 * either flag is off.
	 */
	static boolean isLocationAvailable(Context ctxt){
        boolean locationAvailable =true;
        String alert = "To get the latest offers, please enable location services.";
      // With LOCATION_ENABLED false the dialog offers the settings button; only when that flag is
      // true is the network flag examined, and then the dialog has no settings button.
      if (!config.LOCATION_ENABLED) {
          
            locationAvailable = false;
            makeLocationPopup(alert, ctxt,true);
      } else {
            if (!config.NETWORK_LOCATION_ENABLED) {
                  alert = "The Application is not able to get your present Location. Please try again later.";
                  locationAvailable = false;
                  makeLocationPopup(alert, ctxt,false);
            
            } 
      }
      return locationAvailable;
  }
	 /**
	  * Parses an XML string into ItemDetails, one per <prd> element, copying pid, name and price
	  * as trimmed strings. Null input gives an empty list and a failure returns the items parsed
	  * so far.
	  */
	 public static ArrayList<ItemDetails> parseFinalCategory(String Xmlresp){

		 ArrayList<ItemDetails> Items = new ArrayList<ItemDetails>();
			if (Xmlresp != null) {
				String xmlString = Xmlresp.trim();
				
				try {
					DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder builder = domFactory.newDocumentBuilder();
		            InputSource is = new InputSource();
		            is.setCharacterStream(new StringReader(xmlString));

		            Document doc = builder.parse(is);

		            // Prices stay strings here; no numeric conversion happens, so formats like
		            // "1,99" pass through unchanged.
		            NodeList categories = doc.getElementsByTagName("prd");
					 for (int i = 0; i < categories.getLength(); i++) {
						 ItemDetails itmdetails = new ItemDetails();
						    Node aNode = categories.item(i);
						    Element aCategory = (Element) aNode;
						    NodeList sc = aCategory.getElementsByTagName("pid");
						    itmdetails.setPid(getCharacterDataFromElement((Element) sc.item(0)).trim());
						    
						    sc = aCategory.getElementsByTagName("name");
						    itmdetails.setName(getCharacterDataFromElement((Element) sc.item(0)).trim());
						    sc = aCategory.getElementsByTagName("price");
						    itmdetails.setPrice(getCharacterDataFromElement((Element) sc.item(0)).trim());
						    Items.add(itmdetails);
					 }
		        }
		        catch (Exception e) {
		            Log.e("ProductDetails", "failed due to :: " + e);
		            return Items;
		        }
			}
			return Items;
		 
	 }

	  /**
	   * Returns false only when the GPS provider is switched off, and in that case also sets
	   * config.LOCATION_ENABLED to false. With GPS on it stores the last GPS fix as "lat", "lon",
	   * "lacc" and "lsrc" and sets the flag true; without a GPS fix it stores the last network fix
	   * instead, leaving the flag as it was. It returns true in every GPS-on case, even when no
	   * fix is found.
	   */
	  public static boolean checkLocationSettings(Context ctxt, String fromWhere){
          boolean gpsEnabled = true;
          LocationManager locMan = (LocationManager) ctxt.getSystemService(Context.LOCATION_SERVICE);
          // getLastKnownLocation and isProviderEnabled need a location permission; without one the
          // platform throws SecurityException.
          if (!locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                config.LOCATION_ENABLED = false;
                gpsEnabled = false;
          } else {
                if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                      // A last known fix can be old, since no new fix is requested here.
                      Location loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                      if (loc != null) {
                            setAppParam(ctxt,"lat", Double.toString(loc.getLatitude()));
                            setAppParam(ctxt,"lon", Double.toString(loc.getLongitude()));
                            setAppParam(ctxt,"lacc", Double.toString(loc.getAccuracy()));
                            setAppParam(ctxt,"lsrc", loc.getProvider());
                            config.LOCATION_ENABLED = true;
                      } else {
                            // Example: GPS on, no GPS fix, network fix present: coordinates come
                            // from the network provider, "lsrc" becomes "network", and true is
                            // returned.
                            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                  loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                  if (loc != null) {
                                        setAppParam(ctxt,"lat", Double.toString(loc.getLatitude()));
                                        setAppParam(ctxt,"lon", Double.toString(loc.getLongitude()));
                                        setAppParam(ctxt,"lacc", Double.toString(loc.getAccuracy()));
                                        setAppParam(ctxt,"lsrc", loc.getProvider());
                                  } else {
                                        // With no fix from either provider the stored coordinates
                                        // keep their earlier values.
                                        gpsEnabled = true;
                                  }
                            } else {
                                  gpsEnabled = true;
                            }
                      }
                }
          }
          
        return gpsEnabled;  
          
          }
      

      /**
       * Starts the service only while the GPS provider is on; the check also refreshes the stored
       * coordinates as a side effect.
       */
      public static void startLocService(Intent servIntent, Context ctxt){
            boolean isLocationOn = checkLocationSettings(ctxt, "");
            if(isLocationOn){
                  ctxt.startService(servIntent);
            }
          }
      
      /**
       * stopService is harmless when the service is not running; the platform then returns false
       * and nothing else happens.
       */
      public static void stopLocService(Intent servIntent, Context ctxt){
            ctxt.stopService(servIntent);
      }
      
      /**
       * Shows a non-cancellable location dialog with msg, an optional button that opens the system
       * location settings, and a cancel button. config.LOCATION_POPUP_ON keeps a second dialog
       * from opening while one is showing; each button handler clears it.
       */
      static void makeLocationPopup(String msg, final Context ctxt, final boolean showSettings){
            String cancelText = ctxt.getResources().getString(R.string.POPUP_116_N);
            // The flag is set before the dialog is shown, so a call made while the dialog is open
            // falls through and shows nothing.
            if (!config.LOCATION_POPUP_ON) {
                  config.LOCATION_POPUP_ON = true;
                  AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                  // setCancelable(false) stops the back key from dismissing the dialog, so the
                  // flag is always reset through one of the two buttons.
                  builder.setMessage(msg).setCancelable(false);
                  if(showSettings){
                        // The settings screen is started for result with request code 100 on the
                        // context, which must be an Activity or the cast throws when the button is
                        // pressed.
                        builder.setPositiveButton(ctxt.getString(R.string.POPUP_116_Y),
                                                      new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                          
                                          ((Activity) ctxt).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100); 
                                          config.LOCATION_POPUP_ON = false;
                                    } // onClick
                              });
                  }
                  // The cancel button clears the flag and closes the calling activity unless
                  // config.isHome is set.
                  builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                              config.LOCATION_POPUP_ON = false;
                              if(!config.isHome){
                               ((Activity) ctxt).finish();
                              }

                        } // onClick
                  });
                  AlertDialog alert = builder.create();
                  alert.show();
            } 

      }
      
      /**
       * Reads a file from the app's private storage into one string using the platform default
       * character set, which is UTF-8 on Android. A missing or unreadable file returns whatever
       * was read so far, usually "", and only the close calls can throw.
       */
      public static String readStorageFile(Context ctxt, String filename) throws
                  IOException {
            int BUFFER_SIZE = 1024;
            char[] inputBuffer = new char[BUFFER_SIZE];
            String data = "";
            
            FileInputStream  fis = null;
            InputStreamReader isr = null;
            int len;
            try{
                  fis = ctxt.openFileInput(filename);
                  isr = new InputStreamReader(fis);                       
                  // The reader uses the default character set, matching writeFile, which encodes
                  // with getBytes() and the same default.
                  while((len = isr.read(inputBuffer))>0)                     
                  {                   
                        // The buffer is reused between reads, so only the first len characters are
                        // fresh; substring(0,len) drops leftovers from the previous pass.
                        data = data + new String(inputBuffer).substring(0,len);
                  }
                  if (debug)
                        Log.v("readStorageFile", "File: " + filename + ", Size: " + data.length());
            } catch (Exception e) {
                  e.printStackTrace();
                  if (debug)
                        Log.e("readStorageFile", "Failed reding ");
                  if (isr != null) isr.close();
                  if (fis != null) fis.close();
                  // The error path returns data without the trim applied on success.
                  return data;
            }
            isr.close();
            fis.close();
            if (debug) Log.v("readStorageFile", "data\n"+ data);
            // Trimming removes surrounding whitespace and newlines before the content is handed to
            // the XML parsers.
            data = data.trim();
            return data;
      }
      /**
       * Creates or replaces a private file with data_str; MODE_PRIVATE without append truncates
       * any earlier content, and write errors propagate to the caller.
       */
      public static void writeFile(Context ctxt, String filename, String data_str) throws IOException {
            
            // The file lands in the app's internal files directory, where readStorageFile finds it
            // by the same name.
            FileOutputStream fos = ctxt.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(data_str.getBytes());
            fos.flush();
            fos.close();
            if (debug)
                  Log.v("Util", "writeFile(): File " + filename + " stored");
      }
      /**
       * Reads the cached store list fname and returns a 50-by-2 table: column 0 holds each store's
       * <name> text and column 1 holds the value of the first attribute of its <store> element.
       * Unused rows stay null, and a read or parse failure leaves the table empty or partly
       * filled.
       */
      public static String[][] getStoreNames(Context ctxt, String fname) {
            // The table is fixed at 50 rows; a 51st store throws ArrayIndexOutOfBoundsException,
            // which the catch absorbs, so only the first 50 are kept.
            String[][] names = new String[50][2];
            String xmlString = null;
            int i = 0;
            try {
                  xmlString = mwgutils.readStorageFile(ctxt, fname);
            } catch (IOException e) {
                  e.printStackTrace();
            }
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  // If readStorageFile threw, xmlString is null here and trim throws
                  // NullPointerException, caught below; a missing file instead gives "", which
                  // fails to parse.
                  is.setCharacterStream(new StringReader(xmlString.trim()));

                  Document doc = db.parse(is);
                  NodeList stores = doc.getElementsByTagName("store");
                  for (i = 0; i < stores.getLength(); i++) {
                        Node aNode = stores.item(i);
                        NamedNodeMap attrs = aNode.getAttributes();
                        // The id is whatever attribute comes first in the element's attribute map,
                        // not an attribute looked up by name.
                        Node theAttribute = attrs.item(0);
                        String foundid = theAttribute.getNodeValue();
                        names[i][1] = foundid;
                        Element aStore = (Element) aNode;
                        
                        NodeList sc = aStore.getElementsByTagName("name");
                        names[i][0] = getCharacterDataFromElement((Element) sc.item(0));
                        
                        
                        if (debug)
                              Log.v("getStoreNames",
                                          " " + i + " " + names[i][1] + " " + names[i][0]);
                        
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  if (debug)             
                        Log.e("My Stores", "Failed to extract store names");           
         }

            if (debug)
                  Log.v("getStoreNames", " " + i + " merchants found.");
            return names;
            
      }
      /**
       * Finds the <store> in the MERCHANTS_FILE cache whose first attribute equals mid and copies
       * its child elements into a new Merchant, returning at the first match. When nothing
       * matches, or parsing fails, the Merchant is returned as constructed or partly filled.
       */
      public static Merchant getMerchantData(Context ctxt, String mid) {
            Merchant merchant = new Merchant();
            String xmlString = null;
            try {
                  xmlString = mwgutils.readStorageFile(ctxt, MERCHANTS_FILE);
            } catch (IOException e) {
                  if (debug)             
                        Log.e("Store", "getStoreNames() falied to read file.");           
                  e.printStackTrace();
            }
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(xmlString.trim()));

                  Document doc = db.parse(is);
                  NodeList stores = doc.getElementsByTagName("store");
                  for (int i = 0; i < stores.getLength(); i++) {
                        Node aNode = stores.item(i);
                        NamedNodeMap attrs = aNode.getAttributes();
                        Node theAttribute = attrs.item(0);
                        String foundid = theAttribute.getNodeValue();
                        // Comparison is exact and case-sensitive, so "07" does not match "7".
                        if (foundid.equals(mid)){
                              NodeList sc = ((Element) aNode).getElementsByTagName("name");
                              merchant.setMname(getCharacterDataFromElement((Element) sc.item(0)));
                              sc = ((Element)aNode).getElementsByTagName("mwg");
                              merchant.mwg = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element)aNode).getElementsByTagName("org");
                              merchant.org = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("mcat");
                              // The category must be an integer: a missing or empty <mcat> gives
                              // "" or "?", parseInt throws, and the fields after this line remain
                              // unset.
                              merchant.cat = Integer.parseInt(getCharacterDataFromElement((Element) sc.item(0)).trim());
                              sc = ((Element) aNode).getElementsByTagName("street");
                              merchant.street = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("city");
                              merchant.city = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("state");
                              merchant.state = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("zip");
                              merchant.zip = getCharacterDataFromElement((Element) sc.item(0)).trim();
                              sc = ((Element) aNode).getElementsByTagName("phone");
                              merchant.phone = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("lat");
                              // Coordinates are optional: without a <lat> or <long> element they
                              // default to 0.0, but an element that is present must hold a number.
                              if( sc.getLength() > 0 )
                                    merchant.lat = Double.valueOf( getCharacterDataFromElement((Element) sc.item(0)).trim());
                              else merchant.lat = 0.0;
                              sc = ((Element) aNode).getElementsByTagName("long");
                              if( sc.getLength() > 0 )
                                    merchant.lon = Double.valueOf( getCharacterDataFromElement((Element) sc.item(0)).trim());
                              else merchant.lon = 0.0;
                              sc = ((Element) aNode).getElementsByTagName("url");
                              merchant.url = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("deals");
                              merchant.havedeals = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("card");
                              merchant.havecard = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("products");
                              merchant.haveproducts = getCharacterDataFromElement((Element) sc.item(0));
                              return merchant;
                        }
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  if (debug)             
                        Log.e("Store", "Failed to extract store names");           
            }
            if (debug)
                  Log.v("Store", "done");
            return merchant;
                  
      }
      
      /**
       * Returns the name of the first store whose id equals mid in the table built by
       * getStoreNames from fname, or null when none matches.
       */
      public static String getMnameByMid(Context ctxt , String fname,String mid) {
            
            String[][] merchants = new String[50][2];
            String mname = null;
            
            merchants = mwgutils.getStoreNames(ctxt, fname);
            int i;
            // Scans all 50 rows of the fixed table, including the null rows after the last store.
            for (i = 0; i < merchants.length; i++) {
                  if (debug) Log.v("Util", fname+":"+ mid + " " + i + " - " + merchants[i][1]);
                  if(debug)
                        Log.v("Util", merchants[i][1]);
                  
                  // unused slots of the fixed-size table are null
                  if (merchants[i][1] != null && merchants[i][1].equals(mid)) {
                        mname = merchants[i][0]; 
                        break;
                  }
            }
            return mname;
                  
      }

      /**
       * Returns the text of an element's first child: "" when the element is null, the data when
       * that child is text or CDATA, and "?" otherwise, for example for <name/> or when the first
       * child is another element.
       */
      public static String getCharacterDataFromElement(Element e) {
          String txt = null;
          if(e == null){
          txt="";
          }else{
          Node child = e.getFirstChild();
          // Only the first child is read, so "a<b/>c" yields "a"; this is why the deal and product
          // parsers turn <br/> into newlines first.
          if (child instanceof CharacterData) {
              CharacterData cd = (CharacterData) child;
              txt = cd.getData();
          }else{
              // isEmpty treats this "?" the same as null or "", so callers can test the result
              // with it.
              txt="?";
          }
          }
          return txt;
      }
      
      /**
       * Reads the first <user> element of an XML reply into a ten-slot array: 0 email, 1 sms, 2
       * loc, 3 bstore, 4 status, 5 zip, 6 pup, 7 puptxt, 8 puplink, with slots 3 to 8 trimmed. On
       * failure the slots not yet filled stay null.
       */
      public static String[] parseShopperData(String xmlResponse) {

            String fields[] = new String[10];
            Node aNode = null;
            // The trim runs before the try, so a null xmlResponse throws NullPointerException out
            // of this method.
            String xmlString = xmlResponse.trim();
            
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(xmlString));

                  Document doc = db.parse(is);
                  NodeList shoppers = doc.getElementsByTagName("user");
                  aNode = shoppers.item(0);
                  // A missing <user> is only logged; the cast below then yields null, the next
                  // call throws, and the catch leaves every slot null.
                  if (aNode == null ) {
                        Log.e("MyStores", "parseShopperData(): aNode is NULL");
                  }
                  Element aShopper = (Element) aNode;
                  NodeList sc = aShopper.getElementsByTagName("email");
                  fields[0] = getCharacterDataFromElement((Element) sc.item(0));
                  sc = aShopper.getElementsByTagName("sms");
                  fields[1] = getCharacterDataFromElement((Element) sc.item(0));
                  sc = aShopper.getElementsByTagName("loc");
                  fields[2] = getCharacterDataFromElement((Element) sc.item(0));
                  sc = aShopper.getElementsByTagName("bstore");
                  fields[3] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aShopper.getElementsByTagName("status");
                  fields[4] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aShopper.getElementsByTagName("zip");
                  fields[5] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aShopper.getElementsByTagName("pup");
                  fields[6] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aShopper.getElementsByTagName("puptxt");
                  fields[7] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aShopper.getElementsByTagName("puplnk");
                  fields[8] = getCharacterDataFromElement((Element) sc.item(0)).trim();


            } catch (Exception e) {
                  e.printStackTrace();
                  Log.e("MyStores", "parseShopperData(): Failed to extract user data");
            }
            return fields;
            
      }

      /**
       * Same extraction as getCharacterDataFromElement except that a non-text first child gives ""
       * instead of "?".
       */
      public static String getCharacterDataOrEmpty(Element e) {
          String txt = "";
          if(e == null){
          txt="";
          }else{
          Node child = e.getFirstChild();
          if (child instanceof CharacterData) {
              CharacterData cd = (CharacterData) child;
              txt = cd.getData();
          }else{
              txt="";
          }
          }
          return txt;
      }

      /**
       * Sends the stored preferences, push id, coordinates, app name, version and user name to
       * xmluser.jsp, parses the reply with parseShopperData and writes the returned values back as
       * app parameters. The returned array has null in every slot the server did not supply.
       */
      public static String[] getUserData(String id, Context ctxt) {
            SharedPreferences settings = ctxt.getSharedPreferences(ctxt.getString(R.string.sharedpref), Context.MODE_PRIVATE);
                                    
            // Preferences are read from the R.string.sharedpref file, the same one setAppParam
            // writes, with defaults such as "Y" for ref and the resource zip code.
            String ref = settings.getString("ref", "Y");
            String zip = settings.getString("zip", ctxt.getString(R.string.defzipcode));
            String emailon = settings.getString("email", "N");
            String email = settings.getString("emailaddr", "null");
            String smson = settings.getString("sms", "N"); 
            String phone = settings.getString("phonenr", "null");
            String pupon = settings.getString("pup", "null");
            String puptxt = settings.getString("puptxt", "null");
            String loconlon = settings.getString("loc", "N");
            String regid = mwgutils.getAppParam(ctxt, "regid");
            String lat = mwgutils.getAppParam(ctxt, "lat");
            String lon = mwgutils.getAppParam(ctxt, "lon");
            String un = config.USER_NAME;
            String app = "gaaf";
            String ver = ctxt.getString(R.string.version);
            String[] fields = null;
            if (debug) Log.v("Home", "regID" + regid);

            // Values are appended as they are, without URL encoding, so each must already be safe
            // inside a query string.
            String dataString = "xmluser.jsp" +
                    "?uuid=" + id +
                    "&email=" + emailon +
                    "&emaddr=" + email + 
                    "&sms=" + smson + 
                    "&phnr=" + phone + 
                    "&loc=" + loconlon +
                    "&zip=" + zip +
                    "&devid=" + regid + 
                    "&lat=" + lat +
                    "&long=" + lon +
                    "&app=" + app +
                    "&ver=" + ver +
                    "&un=" + un;
            // The "&ref=y" flag is sent while "ref" is "Y", and the next line sets it to "N", so
            // it goes out on one call only until something resets it.
            if(ref.equals("Y")){
                 dataString = dataString + "&ref=y";                 
            }
            mwgutils.setAppParam(ctxt, "ref", "N");
            if (debug)
                  Log.v("getUserData", dataString);
            String data = null;
            try {
                  data = readHttpFile(ctxt, dataString);
            } catch (UnsupportedEncodingException e) {
                  Log.e("getUserData", "failed to read user file");
                  e.printStackTrace();
            }
            // A failed request yields the "null" marker, which does not parse, so every slot comes
            // back null and the stored values are left as they were except "ustat".
            fields = parseShopperData(data);
            if (fields[3] != null)
                  mwgutils.setAppParam(ctxt, "bstore",fields[3]);
            // Status "act" stores "act", any other status such as "pend" stores "new", and a
            // missing status also stores "act"; isNewUser reads this value.
            if (fields[4] != null)
                  if (fields[4].equals("act"))
                        mwgutils.setAppParam(ctxt, "ustat", "act");
                  else
                  mwgutils.setAppParam(ctxt, "ustat", "new");           
            else
            mwgutils.setAppParam(ctxt, "ustat", "act");
            if (fields[5] != null) {
            	// A four-digit zip gets a leading zero, so "2134" is stored as "02134"; other
            	// lengths are stored unchanged.
            	if(fields[5].length() == 4){
            		fields[5] = "0" + fields[5];
            	}
                  mwgutils.setAppParam(ctxt, "zip", fields[5]);
            }
            if (fields[6] != null) {
                  mwgutils.setAppParam(ctxt, "pup", fields[6]);
                  // puptxt is written only alongside pup; if it is null, putString with a null
                  // value removes the key.
                  mwgutils.setAppParam(ctxt, "puptxt", fields[7]);
            }
            if (fields[8] != null)
                  mwgutils.setAppParam(ctxt, "puplink", fields[8]);
            if (debug)
                  Log.v("getUserData", "bstore " + fields[3] +
                              "status: " + fields[4] +
                              "phonenr: " + phone +
                              "zip: " + zip);
            return fields;
      }

      /**
       * Reads "zip" from the PREFS_NAME file, falling back to R.string.defzipcode; getUserData
       * stores zip through setAppParam in the R.string.sharedpref file.
       */
      public static String getZip(Context ctxt) {
            SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString("zip", ctxt.getString(R.string.defzipcode));
      }
      
      /**
       * Parses the cached card file "c" + mid, written by getAndStoreCard, into an array of which
       * only slots 0 to 5 are filled: bgrd, img, tst, lst, stmpd and terms.
       */
      public static String[] getCardData(String id, String mid, Context ctxt) {
            String data = "";
            // The array has 41 slots; slots 6 to 40 are always null.
            String[] cardFields = new String[41];
            Node aNode = null;
            try {
                  // A missing file returns "" without throwing, so the parse below fails and the
                  // array stays all null.
                  data = mwgutils.readStorageFile(ctxt, "c" + mid);
                  if (debug)
                        Log.e("Util", "getCardData(): did read c" + mid);
            } catch (IOException e2) {
                  e2.printStackTrace();
                  Log.e("Util", "getCardData(): Failed to read file c" + mid);
            }

            if (debug)
                  Log.v("getCardData", data);
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(data.trim()));

                  Document doc = db.parse(is);
                  NodeList cards = doc.getElementsByTagName("card");
                  // Only the first <card> element is used; if there is none, the cast yields null
                  // and the next call throws, caught below.
                  aNode = cards.item(0);
                  Element aCard = (Element) aNode;
                  NodeList sc = aCard.getElementsByTagName("bgrd");
                  cardFields[0] = getCharacterDataFromElement((Element) sc.item(0));
                  sc = aCard.getElementsByTagName("img");
                  cardFields[1] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aCard.getElementsByTagName("tst");
                  if (debug)
                        Log.v("getCardData", "total stamps " +
                                    getCharacterDataFromElement((Element) sc.item(0)));
                  cardFields[2] =  getCharacterDataFromElement((Element) sc.item(0));
                  sc = aCard.getElementsByTagName("lst");
                  cardFields[3] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  sc = aCard.getElementsByTagName("stmpd");
                  cardFields[4] =  getCharacterDataFromElement((Element) sc.item(0));
                  sc = aCard.getElementsByTagName("terms");
                  cardFields[5] = getCharacterDataFromElement((Element) sc.item(0)).trim();
                  // The terms are logged whether or not debug is set.
                  Log.v("getCardData", "Terms" +cardFields[5] );
            } catch (Exception e) {
                  e.printStackTrace();
            
                  if (debug)             
                        Log.e("getCardData", "Failed to extract card data");           
            }
            // The dump covers indexes 0 to 39 and runs only under debug.
            for (int i=0; i<40; i++)
                  if (debug)
                        Log.v("getCardData", Integer.toString(i) + "-" + cardFields[i]);
            return cardFields;
            
      }
      
      /**
       * Returns the MediaStore DATA column value, the file path, for the first row of a content
       * Uri; an unknown Uri yields a null or empty cursor and the calls below throw.
       */
      public static String getPath(Uri uri, Activity activity) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
      }
      
      /**
       * Decodes the image file at filePath in two passes: the first reads only its dimensions, and
       * the second decodes it shrunk by a power of two. Halving continues while both halves would
       * stay at least reqWidth pixels.
       */
      public static Bitmap decodeSampledBitmapFromResource(Context ctx,String filePath,
                  int reqWidth, int reqHeight) {
            Bitmap   myBitmap =null;
        File imgFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so large
        // photos are measured without running out of memory.
        options.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(in, null,options);
            in.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

            // Calculate inSampleSize
    final int REQUIRED_SIZE=reqWidth;
    // If the bounds pass fails, these values are zero or negative, the loop stops at once and
    // scale stays 1.
    int width_tmp=options.outWidth, height_tmp=options.outHeight;
    int scale=1;
    // For 1000x800 with reqWidth 166: 500x400 gives scale 2, 250x200 gives scale 4, then 125 is
    // below 166, so the image decodes at about 250x200.
    while(true)
    {
      if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
        break;
      width_tmp/=2;
      height_tmp/=2;
      scale*=2;
    }

    // Decode bitmap with inSampleSize set
    BitmapFactory.Options o2 = new BitmapFactory.Options();
    // scale is always a power of two, which is the value BitmapFactory applies exactly.
    o2.inSampleSize=scale;
    try{
        FileInputStream in = new FileInputStream(imgFile);
        myBitmap = BitmapFactory.decodeStream(in, null,o2);
        in.close();
        }catch (Exception e) {
            e.printStackTrace();
        }

    return myBitmap;
      }
      
      /**
       * Shows a list dialog with take, choose, delete and cancel actions, matching the clicked
       * entry by comparing its label with the four resource strings. Camera and gallery results
       * arrive in the activity's onActivityResult with MyAccountActivity's request codes.
       */
      public static void selectImage( Context ctxt,final ImageView img,final TextView imgBtn) {
            final Resources mResources = ctxt.getResources();
            final String takePhoto = mResources.getString(R.string.EA_TK_PHOTO_BTN);
             final String choosePhoto = mResources.getString(R.string.EA_CHOOSE_PHOTO_BTN);
             final String deletePhoto = mResources.getString(R.string.EA_DEL_PHOTO_BTN);
             final String cancelPhoto = mResources.getString(R.string.EA_CANCEL_PHOTO_BTN);
            // The order of items follows the order of the if-else checks below, but matching is by
            // text, so two resources with identical text would both trigger the first matching
            // branch.
            final CharSequence[] items = { takePhoto, choosePhoto, deletePhoto,cancelPhoto };
        AlertDialog.Builder builder = new AlertDialog.Builder( ctxt );
        builder.setItems( items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int item ) {
                if( items[item].equals( takePhoto ) ) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full-size photo to temp.jpg at the root of
                    // external storage, where the result handler is expected to read it.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    ((Activity) ctxt).startActivityForResult(i,MyAccountActivity.REQUEST_CAMERA);
                  
                }
                else if( items[item].equals( choosePhoto ) ) {
                // Picks from the external media store and filters to any image type; createChooser
                // lets the user pick which app handles it.
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                ((Activity) ctxt).startActivityForResult(Intent.createChooser(intent, "Select File"),MyAccountActivity.SELECT_FILE);
                }else if(items[item].equals(cancelPhoto)) {
                    
                   dialog.dismiss();
                }else if(items[item].equals(deletePhoto)){
                      // After deleteImage the view shows whatever bitmap the handler now returns,
                      // and setImageBtn switches the button back to its add label.
                      ImageHandler mImageHandler = ImageHandler.getInstance(ctxt);
                  mImageHandler.deleteImage();
                  
                  img.setImageBitmap(mImageHandler.getBitmapImage());
                  mwgutils.setImageBtn(mImageHandler, imgBtn, ctxt.getResources(),ctxt);
                }
            }
        } );
        builder.show();
            }     
      
      /**
       * Parses the cached "codes" file into a 50-by-2 table of each <store>'s <code> and <mid>
       * child texts. Unlike getStoreNames it returns null on any failure, including a read error,
       * a parse error or more than 50 stores.
       */
      public static String[][] getCodes(Context ctxt)
      {
            String[][] codes = new String[50][2];
            String data = "";
            try {
                  if (debug)
                        Log.v("Util", "getCodes(): Trying to read codes");
                  // readStorageFile returns "" for a missing file instead of throwing, so that
                  // case ends in the parse failure below rather than here.
                  data = readStorageFile(ctxt, "codes");
            } catch (IOException e) {
                  e.printStackTrace();
                  Log.e("Util", "getCodes(): Failed to read file codes");
                  return null;
            }
            if (debug)
                  Log.v("getCodes", data);
            int i = 0;
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(data.trim()));

                  Document doc = db.parse(is);
                  Node aNode = doc.getElementsByTagName("store").item(0);
                  NodeList stores = doc.getElementsByTagName("store");
                  // Each store is read through its <code> and <mid> child elements, whereas
                  // getStoreNames takes the id from an attribute.
                  for (i = 0; i < stores.getLength(); i++) {
                        if (debug)
                              Log.v("getCodes", "on i " + Integer.toString(i));
                        aNode = stores.item(i);
                        NodeList sc = ((Element) aNode).getElementsByTagName("code");
                        codes[i][0] = getCharacterDataFromElement((Element) sc.item(0));
                        sc =  ((Element) aNode).getElementsByTagName("mid");
                        codes[i][1] = getCharacterDataFromElement((Element) sc.item(0));
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  if (debug)        
                        Log.v("getCodes", "Failed to extract store codes data");           
                  return null;
            }
            // Every found pair is logged whether or not debug is set.
            for (int c = 0; c < i; c++)
                  Log.v("getCodes", codes[c][0] + "-" + codes[c][1]);
            return codes;
      }
      
      /**
       * Downloads the card for user id and merchant mid from xmlgetrcard.jsp and caches it as "c"
       * + mid for getCardData.
       */
      public static void getAndStoreCard(String id, String mid, Context ctxt) {
            String data = null;
            try {
                  data = readHttpFile(ctxt, "xmlgetrcard.jsp?uuid=" +  id + "&mid=" + mid );
            } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
            }
                  
            // On the "null" failure marker nothing is written, so the previously cached card
            // remains readable.
            if (data != null && !data.equals("null"))
                  try {
                        writeFile(ctxt, "c" + mid, data);
                  } catch (IOException e) {
                        Log.v("Util", "getAndStoreCard(): Failed to store");
                        e.printStackTrace();
                  }
                  
      }
      
      /**
       * Asks xmlpwd.jsp to check a password and returns true only when the trimmed response is
       * exactly the lowercase "y": " y\n" passes, "Y" fails.
       */
      public static Boolean checkPwd(String mid, String id, String pwd, Context ctxt) {
            String data = "";
            try {
                  // Only the password is URL-encoded as UTF-8; the other values are sent as
                  // stored.
                  data = readHttpFile(ctxt, "xmlpwd.jsp?" +
                              "mid=" + mid +
                              "&pwd=" + URLEncoder.encode(pwd, "UTF-8") +
                              "&uuid=" + id +
                              "&lat=" + mwgutils.getAppParam(ctxt, "lat") +
                              "&long=" + mwgutils.getAppParam(ctxt, "lon"));
            } catch (Exception e) {
                  e.printStackTrace();          
                  Log.v("My Stores", "Failed to extract store names");           
            }
            Boolean result;
            // A failed request returns the "null" marker, which fails the comparison, so network
            // errors read as a wrong password.
            if (data.trim().equals("y")) {
                  if (debug)
                        Log.v("Util", "checkPwd(): good pwd.");
                  result = true;
            } else
                  result = false;
            
            return result;
}
      
      /**
       * Sends a redemption request to xmlrdm.jsp and returns true when the trimmed response
       * contains ">Y<" after its first character, as in "<res>Y</res>".
       */
      public static Boolean checkRedeem(int did, String id, Context ctxt) {
          String data = "";
          try {
                data = readHttpFile(ctxt, "xmlrdm.jsp?" +
                      "did=" + did +
                      "&uuid=" + id+
                      "&lat=" + mwgutils.getAppParam(ctxt, "lat") +
                      "&long=" + mwgutils.getAppParam(ctxt, "lon") +
                      "&un=" + config.USER_NAME);
          } catch (Exception e) {
                e.printStackTrace();                
                Log.e("Deal", "FAILED to redeem");  
                
          }
          Boolean result;
          // indexOf returns 4 for "<res>Y</res>"; a response of "<res>N</res>" or the "null"
          // marker returns -1 and gives false.
          if (data.trim().indexOf(">Y<") > 0) {
                if (debug)
                  Log.v("Util", "checkPwd(): good Redem.");
                result = true;
          } else
                result = false;
          
          return result;
}
      /**
       * Posts an RSVP answer and head count to xmlsetrsvp.jsp; the response content is not
       * examined.
       */
      public static Boolean submitRSVP(int did, String id,String rsvp,int people, Context ctxt) {
          String data = null;
          try {
                data = readHttpFile(ctxt, "xmlsetrsvp.jsp?" +
                       "did=" + did +
                       "&uuid=" + id+
                       "&rsvp=" + rsvp+
                       "&people=" + people+
                       "&lat=" + mwgutils.getAppParam(ctxt, "lat") +
                      "&long=" + mwgutils.getAppParam(ctxt, "lon") );
                       
          } catch (Exception e) {
                e.printStackTrace();                
                Log.e("Event", "Failed to update sever.");  
                
          }
          Boolean result;
          // Any 200 response counts as success, whatever its body; only the "null" marker or a
          // thrown exception gives false.
          if (data != null && !data.equals("null")) {
                if (debug)
                  Log.v("Event", "submitRSVP(): good Redem.");
                result = true;
          } else
                result = false;
          
          return result;
}
      /**
       * Reports a product call to xmlpcall.jsp and discards the response, including the "null"
       * marker, so false comes only from an exception thrown while the request is built or sent.
       */
      public static Boolean logProductCall(Context ctxt, String id, int pid) {
            try {
                  readHttpFile(ctxt, "xmlpcall.jsp?" +
                              "uuid=" + id +
                              "&pid=" + pid +
                              "&lat=" + mwgutils.getAppParam(ctxt, "lat") +
                              "&long=" + mwgutils.getAppParam(ctxt, "lon"));
            } catch (Exception e) {
                  e.printStackTrace();          
                  Log.e("Product", "FAILED to updates server on call");           
                  return false;
            }
            return true;
  }
      /**
       * Uses the same endpoint as logProductCall and sends the merchant id under the parameter
       * name "pid".
       */
      public static Boolean logMerchantCall(Context ctxt, String id, int mid) {
            try {
                  readHttpFile(ctxt, "xmlpcall.jsp?" +
                              "uuid=" + id +
                              "&pid=" + mid +
                              "&lat=" + mwgutils.getAppParam(ctxt, "lat") +
                              "&long=" + mwgutils.getAppParam(ctxt, "lon"));
            } catch (Exception e) {
                  e.printStackTrace();          
                  Log.e("Store", "FAILED to updates server on call");           
                  return false;
            }
            return true;
  }

      public static Boolean checkEmail(String email) {
		  Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
		  Matcher mailMatcher = emailPattern.matcher(email);
		  return mailMatcher.matches();
      }

      /**
       * Extracts the ASCII digits from a string of at least 10 characters and returns them only
       * when exactly 10 remain and the first is not 0; otherwise null.
       */
      public static String checkPhone(String phoneValue) {
			String val = null;
		    String tmp;
			int i = 0;
			String newPhone = "";
			// "(212) 555-1234" keeps "2125551234" and passes; "555-1234" is under 10 characters
			// and returns null at once.
			if(phoneValue.length() >= 10){
			    for (i=0; i<phoneValue.length(); i++){
				   tmp = phoneValue.substring(i,i+1);
				   if(tmp.equals("0") || tmp.equals("1") || tmp.equals("2") || tmp.equals("3") || tmp.equals("4") ||
				      tmp.equals("5") || tmp.equals("6") || tmp.equals("7") || tmp.equals("8") || tmp.equals("9")){
				      newPhone = newPhone+tmp;
				   }
		        }

			    if (debug) Log.v("phone", "phone(): "+newPhone);
			    // "+1 212 555 1234" yields 11 digits and is rejected, while a 10-digit number
			    // starting with 1 is accepted.
			    if(newPhone.length() == 10 && !newPhone.substring(0,1).equals("0"))
			    	val = newPhone;
		    }
		    return val;
      }
      
      /**
       * Returns the "radius" value from the PREFS_NAME file as a string, "5" when it was never
       * stored.
       */
      public static String getUserRadius (Context ctxt) {
            SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString("radius", "5");
      }
      
      /**
       * Reads the first <msg> element into a four-slot array of txt, det, btn and act texts; a
       * parse failure leaves the remaining slots null.
       */
      public static String[] parseMessage(String xmlResponse) {

            String fields[] = new String[4];
            Node aNode = null;
            // A null xmlResponse throws here, before the try.
            String xmlString = xmlResponse.trim();
            if (debug)
            Log.v("poller","parseMessage()" + xmlString);  
            
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(xmlString));

                  Document doc = db.parse(is);
                  NodeList alerts = doc.getElementsByTagName("msg");
                  aNode = alerts.item(0);
                  Element aAlert = (Element) aNode;
                  NodeList sc = aAlert.getElementsByTagName("txt");
                  fields[0] = getCharacterDataFromElement((Element) sc.item(0));
                  sc = aAlert.getElementsByTagName("det");
                  fields[1] = getCharacterDataFromElement((Element) sc.item(0));
      sc = aAlert.getElementsByTagName("btn");
                  fields[2] = getCharacterDataFromElement((Element) sc.item(0));
      sc = aAlert.getElementsByTagName("act");
                  fields[3] = getCharacterDataFromElement((Element) sc.item(0));


            } catch (Exception e) {
                  e.printStackTrace();
                  Log.e("parseMessage()", "Failed to extract store names");           
            }
            if (debug)
              Log.v("parseMessage()", fields[0] + " " + fields[1] + " " + fields[2] +" "+ fields[3]);  
            return fields;
            
      }
      /**
       * Ensures the image is present in private storage, downloading it from config.IMAGE_URL +
       * image if absent, decodes it, then deletes the local file, so every call downloads again
       * unless another copy appeared meanwhile.
       */
      public static Bitmap downloadImage(Context ctxt, String image) {

            String newImg = image;
            Log.v("MWG", newImg);
            File myFile;
       
            // The local file name is the image string without its first 13 characters; a shorter
            // string throws StringIndexOutOfBoundsException.
            myFile = ctxt.getFileStreamPath(newImg.substring(13));
            String fname = myFile.getAbsolutePath();
            if (myFile.exists() == false) {
                  copyFileFromURL(ctxt, newImg, newImg.substring(13));
            }
            Bitmap myBitmap = BitmapFactory.decodeFile(fname);
            // The file is removed right after decoding; decodeFile returns null for a missing,
            // empty or undecodable file.
            myFile.delete();
            return myBitmap;
      }
      
      /**
       * Builds an http URL from the "ipPort" value in the PREFS_NAME file, defaulting to
       * R.string.ipport, followed by a fixed path; readHttpFile does not use this and reads
       * config.API_URL instead.
       */
      static String getBaseURL(Context ctxt) {
          SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
          String ipPort =  settings.getString("ipPort", ctxt.getString(R.string.ipport));
          
          return "http://"+ipPort+"/nchant/";
    }
      
      public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; a network still connecting counts as connected.
        return connMgr.getActiveNetworkInfo() == null ? false : connMgr.getActiveNetworkInfo().isConnectedOrConnecting();  
    }

    /**
     * A user counts as new when "ustat" was never stored or equals "new"; getUserData writes this
     * value.
     */
    public static boolean isNewUser(Context ctxt) {
          String status = mwgutils.getAppParam(ctxt, "ustat");
          if (status == null || status.equals("new") )
                return true;
          else return false;
    }
    
    /**
     * Parses <ucard> elements into a 50-by-2 table of mid and mname; null input returns an
     * all-null table, and a failure, including a 51st card, keeps the rows already filled.
     */
    public static String[][] parseUcards(String xmlResponse) {

          String [][]cards = new String[50][2];
          int i = 0;
          if (xmlResponse != null) {
                  String xmlString = xmlResponse.trim();
                  
                  try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(xmlString));

                        Document doc = db.parse(is);
                        NodeList usersCards = doc.getElementsByTagName("ucard");
                        // i is declared outside the loop so the debug log after the try can report
                        // how many cards were read before any failure.
                        for (i=0; i < usersCards.getLength(); i ++) {
                              Node aNode = usersCards.item(i);
                              NodeList sc = ((Element) aNode).getElementsByTagName("mid");
                              cards[i][0] = getCharacterDataFromElement((Element) sc.item(0));
                              sc = ((Element) aNode).getElementsByTagName("mname");
                              cards[i][1] = getCharacterDataFromElement((Element) sc.item(0));
                              
                        }
                  } catch (Exception e) {
                        e.printStackTrace();
                  
                        Log.e("getCardData", "Failed to extract card data");           
                  }
                  if (debug)
                      Log.v("getCardData", " " + i + " cards found.");
                  
            }
            return cards;
      }
      /**
       * Parses a deals response into a 25-by-11 table. Per deal: 0 image, 1 mid, 2 mname, 3 ddesc,
       * 4 act, 5 did, 6 dt, 8 type, 9 listlink. Row 0 also carries the list-wide locname in column
       * 7 and pcurl in column 10.
       */
      public static String[][] parseDeals(String xmlResponse) {
            // Up to 25 deals fit; a 26th throws inside the loop, which the catch absorbs, leaving
            // the first 25.
            String [][]deals = new String[25][11];
            int i = 0;
             if (xmlResponse != null) {
                  String xmlString = xmlResponse.trim();
                  
                  try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(xmlString));

                        Document doc = db.parse(is);
                        if( debug )
                              Log.v("Home", xmlString);
                        NodeList ndeals = doc.getElementsByTagName("deal");
                        // The list-wide values come from the first <deals> element; without one
                        // the cast yields null, the next call throws, and no deal is parsed.
                        Node node = doc.getElementsByTagName("deals").item(0);
                        NodeList sc = ((Element) node).getElementsByTagName("locname");
                        // These are stored before the loop, which never writes columns 7 or 10, so
                        // they survive in row 0.
                        deals[0][7] = getCharacterDataOrEmpty((Element) sc.item(0)).trim();
                        sc = ((Element) node).getElementsByTagName("pcurl");
                        deals[0][10] = getCharacterDataOrEmpty((Element) sc.item(0)).trim();
                        for (i=0; i < ndeals.getLength(); i ++) {
                              Node aNode = ndeals.item(i);
                              NodeList sc1 = ((Element) aNode).getElementsByTagName("image");
                              deals[i][0] = getCharacterDataFromElement((Element) sc1.item(0)).trim();
                              sc1 = ((Element) aNode).getElementsByTagName("mid");
                              deals[i][1] = getCharacterDataFromElement((Element) sc1.item(0));
                              sc1 = ((Element) aNode).getElementsByTagName("mname");
                              deals[i][2] = getCharacterDataFromElement((Element) sc1.item(0));
                              sc1 = ((Element) aNode).getElementsByTagName("ddesc");
                              deals[i][3] = getCharacterDataFromElement((Element) sc1.item(0));
                              sc1 = ((Element) aNode).getElementsByTagName("act");
                              // Every "xxxxx" in the action text becomes "&", so
                              // "a.jsp?x=1xxxxxy=2" turns into "a.jsp?x=1&y=2" before trimming.
                              deals[i][4] = getCharacterDataFromElement((Element) sc1.item(0)).replaceAll("xxxxx", "&").trim();
                              sc1 = ((Element) aNode).getElementsByTagName("did");
                              deals[i][5] = getCharacterDataFromElement((Element) sc1.item(0)).trim();
                              sc1 = ((Element) aNode).getElementsByTagName("type");
                              deals[i][8] = getCharacterDataFromElement((Element) sc1.item(0)).trim();
                              // Column 6 gets the <dt> text only for deals whose action is "h" in
                              // either case; other rows keep null there.
                              if(deals[i][4].equalsIgnoreCase("h"))
                                {
                                    sc1 = ((Element) aNode).getElementsByTagName("dt");
                                    deals[i][6] = getCharacterDataFromElement((Element) sc1.item(0)).trim();
                                }
                              sc1 = ((Element) aNode).getElementsByTagName("listlink");
                              deals[i][9] = getCharacterDataOrEmpty((Element) sc1.item(0)).trim();
                             }
                  } catch (Exception e) {
                        // Only the exception message is logged, so a partial table is returned
                        // with no further signal.
                        Log.e("Home", "FAILD to extract deals info" + e.getMessage());
                  }
                  if (debug)
                      Log.v("Home", " " + i + " deals found.");
                  
            }
            return deals;
      }
    
    /**
     * Returns the trimmed text of the first <res> element, or "" on any failure including null
     * input, since the replace call sits inside the try.
     */
    public static String parseLoginResponse(String xmlResponse) {
         	String result="";
		  
          try {       
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                // Carriage-return/line-feed pairs are removed before parsing; lone newlines stay.
                String xmlString = xmlResponse.replace("\r\n", "");
          		is.setCharacterStream(new StringReader(xmlString.replace("\r\n", "")));
                Document doc = db.parse(is);                                   
                if (debug)
                      Log.v("Home", xmlResponse);
                // A missing <res> makes node null, which getCharacterDataFromElement turns into
                // ""; an empty <res/> gives "?".
                Node node = doc.getElementsByTagName("res").item(0);
                result = getCharacterDataFromElement((Element) node).trim();
          } catch (Exception e) {
                Log.e("Home", "FAILD to extract deals info" + e.getMessage());
          }
          return result;
    }
    
    /**
     * Same extraction as parseLoginResponse: the trimmed text of the first <res>, or "" on
     * failure.
     */
    public static String parsePreferences(String xmlResponse) {
 	 	String result="";
	  
       try {       
             DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
             InputSource is = new InputSource();
             String xmlString = xmlResponse.replace("\r\n", "");
       		is.setCharacterStream(new StringReader(xmlString.replace("\r\n", "")));
             Document doc = db.parse(is);                                   
             if (debug)
                   Log.v("Home", xmlResponse);
             Node node = doc.getElementsByTagName("res").item(0);
             result = getCharacterDataFromElement((Element) node).trim();
       } catch (Exception e) {
             Log.e("Home", "FAILD to extract deals info" + e.getMessage());
       }
       return result;
    }
    /**
     * Reads the first <deal> element of a promo response into a Deal, filling type, pctext, pcimg,
     * image and ddesc. Null input returns null; a parse failure returns the Deal with the fields
     * set before the failure.
     */
    public static Deal parsePromoDeal(String xmlResponse) {
        Deal deal = new Deal();
        if (xmlResponse != null) {
            // The replacement string is a backslash followed by a newline, and replaceAll treats
            // the backslash as an escape, so each <br/> becomes one newline. Text split by <br/>
            // then stays a single text node that getCharacterDataFromElement can return whole.
            String xmlString = xmlResponse.trim().replaceAll("<br/>", "\\\n");
            
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));

                Document doc = db.parse(is);
                if( debug )
                    Log.v("parseDeal()", xmlString);
                NodeList ndeals = doc.getElementsByTagName("deal");
                Node node = ndeals.item(0);
                NodeList sc = ((Element) node).getElementsByTagName("type");
                deal.setType(getCharacterDataFromElement((Element) sc.item(0)).trim());
                sc = ((Element) node).getElementsByTagName("pctext");
                deal.setPctext(getCharacterDataFromElement((Element) sc.item(0)).trim());
                sc = ((Element) node).getElementsByTagName("pcimg");
                deal.setPcimg(getCharacterDataFromElement((Element) sc.item(0)).trim());
                sc = ((Element) node).getElementsByTagName("image");
                deal.setBigImage(getCharacterDataFromElement((Element) sc.item(0)).trim());
                sc = ((Element) node).getElementsByTagName("ddesc");
                deal.setDesc(getCharacterDataFromElement((Element) sc.item(0)).trim());
            
                
            } catch (Exception e) {
                Log.e("parseDeal()", "FAILED to extract xml" + e.getMessage());
            }
        }else{
            // Callers must handle null here, unlike a parse failure, which still returns a Deal
            // object.
            deal = null;
        }
        return deal;
    }
         
      /**
       * Reads the first <deal> element into a Deal: text fields first, then numeric fields each
       * parsed in its own try so a bad number leaves only that field unset, then north-west and
       * south-east corner pairs. Null input returns null; an XML failure returns the Deal as far
       * as it was filled.
       */
      public static Deal parseDeal(String xmlResponse) {
          BlockLatLong LatLong;
            Deal deal = new Deal();
            if (xmlResponse != null) {
                  String xmlString = xmlResponse.trim().replaceAll("<br/>", "\\\n");
                  
                  try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(xmlString));

                        Document doc = db.parse(is);
                        if( debug )
                              Log.v("parseDeal()", xmlString);
                        NodeList ndeals = doc.getElementsByTagName("deal");
                        Node node = ndeals.item(0);
                        NodeList sc = ((Element) node).getElementsByTagName("type");
                        deal.setType(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("mname");
                        deal.setMname(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("phone");
                        deal.setPhone(getCharacterDataFromElement((Element) sc.item(0)).trim());          
                        sc = ((Element) node).getElementsByTagName("ddesc");
                        deal.setDesc(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("terms");
                        deal.setTerms(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("fprint");
                        deal.setFinePrint(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        if(debug)
                        Log.v("Deal Details", deal.getFinePrint());
                        sc = ((Element) node).getElementsByTagName("image");
                        deal.setBigImage(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("dctype");
                        deal.setDiscountType(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("link");
                        deal.setLink(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("actext");
                        deal.setActext(getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("dcval");
                        // Non-numeric discount values, including "" for a missing element and "?"
                        // for an empty one, are ignored and the Deal keeps its default.
                        try {
                              deal.setDiscountValue(Float.parseFloat(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                        if (debug)
                              Log.v("Home", "<<>> " + getCharacterDataFromElement((Element) sc.item(0)).trim());
                        sc = ((Element) node).getElementsByTagName("start");
                        try {
                              deal.setStart(Long.parseLong(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                        sc = ((Element) node).getElementsByTagName("end");
                        try {
                              deal.setEnd(Long.parseLong(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                        sc = ((Element) node).getElementsByTagName("calrm");
                        try {
                              deal.setAlarmTime(Long.parseLong(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                        sc = ((Element) node).getElementsByTagName("lk");
                        try {
                              deal.setLike(Integer.parseInt(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                        sc = ((Element) node).getElementsByTagName("dlk");
                        try {
                              deal.setDontLike(Integer.parseInt(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                        } catch (Exception e) {
                              
                        }
                       sc = ((Element) node).getElementsByTagName("act");
                       deal.setButtonAction(getCharacterDataFromElement((Element) sc.item(0)).trim());
                       // The same <link> text fills both the link and the more-link fields.
                       sc = ((Element) node).getElementsByTagName("link");
                       deal.setMoreLink(getCharacterDataFromElement((Element) sc.item(0)).trim());
                       sc = ((Element) node).getElementsByTagName("shrtxt");
                       deal.setShareText(getCharacterDataFromElement((Element) sc.item(0)).trim());
                       sc = ((Element) node).getElementsByTagName("rsvp");
                       deal.setRSVP(getCharacterDataFromElement((Element) sc.item(0)).trim());
                       sc = ((Element) node).getElementsByTagName("people");
                       try {
                           deal.setPeople(Integer.parseInt(getCharacterDataFromElement((Element) sc.item(0)).trim()));
                       } catch (Exception e) {
                             
                       }
                       // Corner points are searched across the whole document, not just within the
                       // first <deal>.
                       NodeList nwNodeList = doc.getElementsByTagName("nw");
                       NodeList seNodeList = doc.getElementsByTagName("se");
                       try{
                       ArrayList<BlockLatLong> bLatLongList=new ArrayList<BlockLatLong>();
                       for(int j=0;j<nwNodeList.getLength();j++)
                       {
                          LatLong= new BlockLatLong();
                          float lat,lon;
                          Node nwNode= nwNodeList.item(j);
                          sc = ((Element) nwNode).getElementsByTagName("lat");
                          lat = Float.parseFloat(getCharacterDataFromElement((Element) sc.item(0)));
                          LatLong.setNwlat(lat);
                          sc = ((Element) nwNode).getElementsByTagName("lon");
                          lon = Float.parseFloat(getCharacterDataFromElement((Element) sc.item(0)));     
                          LatLong.setNwlon(lon);
                          // The j-th <se> is paired with the j-th <nw>; with fewer <se> elements
                          // the cast gives null, an exception stops the loop, and the list is
                          // never set on the deal.
                          Node seNode = seNodeList.item(j);
                          sc = ((Element) seNode).getElementsByTagName("lat");
                          lat = Float.parseFloat(getCharacterDataFromElement((Element) sc.item(0)));
                          LatLong.setSelat(lat);
                          sc = ((Element) seNode).getElementsByTagName("lon");
                          lon = Float.parseFloat(getCharacterDataFromElement((Element) sc.item(0)));     
                          LatLong.setSelon(lon);
                          bLatLongList.add(LatLong);
                       }  
                          // The list is attached only after every pair parsed, so the deal carries
                          // either all corners or none.
                          deal.setbLatLongList(bLatLongList);
                       }catch (Exception e) {
                          Log.e("check","here :: "+e);
                       }
                       
                 } catch (Exception e) {
                        Log.e("parseDeal()", "FAILED to extract xml" + e.getMessage());
                 }
            } else {
                  deal = null;
            }
            return deal;
      }

      /**
       * Parses the cached product file "p" + pid into a Product with name, description, price,
       * nutrition rows and action. On any failure name and desc become "", price 0.0 and action
       * "N", while nutrition rows already added stay in the list.
       */
      public static Product getProductData(Context ctxt, String pid) {
            Product product = new Product();
            product.nut = new ArrayList<Nutrition>();
            String xmlString = null;
            try {
                  xmlString = mwgutils.readStorageFile(ctxt, "p"+ pid);
                  // As in parseDeal, each <br/> becomes a newline so multi-line descriptions stay
                  // a single text node.
                  xmlString = xmlString.replaceAll("<br/>", "\\\n");
            } catch (IOException e) {
                  if (debug)             
                        Log.e("Product", "getStoreNames() faled to read file.");           
                  e.printStackTrace();
            }
            try {
                  DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                  InputSource is = new InputSource();
                  is.setCharacterStream(new StringReader(xmlString.trim()));

                  Document doc = db.parse(is);
                  NodeList products = doc.getElementsByTagName("prod");
                  Node aNode = products.item(0);
                  NodeList sc = ((Element)aNode).getElementsByTagName("name");
                  product.name = getCharacterDataFromElement((Element) sc.item(0));
                  sc = ((Element)aNode).getElementsByTagName("desc");
                  product.desc = getCharacterDataFromElement((Element) sc.item(0));
                  Log.v("Product", product.desc);
                  sc = ((Element)aNode).getElementsByTagName("price");
                  try {
                        product.price = Float.valueOf( getCharacterDataFromElement((Element) sc.item(0)).trim());
                  }
                  catch(Exception e) {
                        
                  }
                  sc = ((Element)aNode).getElementsByTagName("nutrition");
                  // Nutrition rows come from every <nut> element in the document, each giving
                  // nname, val and dly as trimmed strings.
                  NodeList nut = doc.getElementsByTagName("nut");
                  for (int i = 0; i < nut.getLength(); i++) {
                        Nutrition n = new Nutrition();
                        aNode = nut.item(i);
                        sc = ((Element)aNode).getElementsByTagName("nname");
                        String name = getCharacterDataFromElement((Element) sc.item(0)).trim();
                        n.setName(name);
                        sc = ((Element)aNode).getElementsByTagName("val");
                        name = getCharacterDataFromElement((Element) sc.item(0)).trim();
                        n.setVal(name);
                        sc = ((Element)aNode).getElementsByTagName("dly");
                        name = getCharacterDataFromElement((Element) sc.item(0)).trim();
                        n.setDaily(name);
                        product.nut.add(n);
                  }
                  // The action is read from the first <prod> again because aNode was reused for
                  // the nutrition rows.
                  Element bElement = (Element) products.item(0);
                  sc = bElement.getElementsByTagName("pact");
                  product.action = getCharacterDataFromElement((Element) sc.item(0));
                  if (debug)
                  Log.v("Product", product.action);
                  
                  
            }catch (Exception e) {
                  e.printStackTrace();        
          Log.e("Product", "FAILED to extract product data.");           
                  // These defaults overwrite any partly parsed values, so callers can rely on
                  // non-null name, desc and action after a failure.
                  product.name = "";
                  product.desc = "";
                  product.price = 0.0f;
                  product.action = "N";
            }
              return product;
      }
      
      /**
       * Reads a whole file into a byte array sized from its length, throwing IOException if fewer
       * bytes arrive than that length promised.
       */
      public static byte[] getBytesFromFile(File file) throws IOException {
          InputStream is = new FileInputStream(file);
          // Get the size of the file
          long length = file.length();
          // Create the byte array to hold the data
          byte[] bytes = new byte[(int)length];
          // Read in the bytes
          int offset = 0;
          int numRead = 0;
          // read may return fewer bytes than asked, so the loop keeps reading at the new offset: a
          // 10-byte file might arrive as 6 then 4.
          while (offset < bytes.length
                 && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
              offset += numRead;
          }
          // Ensure all the bytes have been read in
          if (offset < bytes.length) {
              throw new IOException("Could not completely read file "+file.getName());
          }
          // Close the input stream and return bytes
          is.close();
          return bytes;
      }
      
    
      /**
       * Downloads config.IMAGE_URL + imgName byte by byte into the private file filename; a
       * non-200 response still leaves an empty file with that name.
       */
      public static void copyFileFromURL(Context ctxt, String imgName, String filename) {
          
          SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
          
          String baseurl = config.IMAGE_URL;
          String urlstr = baseurl + imgName;
          
          InputStream in = null;
          FileOutputStream fos = null;
          int content;
          int count = 0;
          
          try {
                in = OpenHttpConnection(urlstr);
                // The output file is opened, and any old content truncated, before the null check
                // on the input stream.
                fos = ctxt.openFileOutput(filename, Context.MODE_PRIVATE);
                if (in != null) {
                      // Each byte goes through a separate read and write call on unbuffered
                      // streams.
                      while((content = in.read()) != -1) {
                            ++count;
                            fos.write(content);
                      }
                      in.close();
                      fos.close();
                      Log.v("copyFileFromURL()", "Stored " + count );
                } else {
                      fos.close();
                      Log.v("copyFileFromURL()", "Failed to handle URL " + urlstr );
                }       
          } catch (IOException e1) {
                e1.printStackTrace();
                // On an I/O error both streams are closed when open, and a partly written file
                // remains.
                try {
                      if (in != null) in.close();
                      if (fos != null) fos.close();
                } catch (IOException e2) {
                      e2.printStackTrace();
                }
          }
    }

      
      
      
      /**
       * Returns the last known position as [lat, lon] floats, trying the network provider first
       * and then GPS; with no fix from either it returns [0.0, 0.0], and with no LocationManager
       * an empty list.
       */
      public static ArrayList<Float> getCurrentLatLong(Context context) {

            
            ArrayList<Float> mLatLongArrayList = new ArrayList<Float>();

            float lat = 0;
            float lon = 0;

            LocationManager loc_man = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);    


            if(loc_man!=null){
                  // The network provider is tried first here, the reverse of
                  // checkLocationSettings, which prefers GPS.
                  String provider = LocationManager.NETWORK_PROVIDER;
                  Location location = loc_man.getLastKnownLocation(provider);
                  if(location!=null){
                  lat = (float)location.getLatitude();
                  lon = (float)location.getLongitude();
                   mLatLongArrayList.add(lat);
                        mLatLongArrayList.add(lon);
                       
                  }else{
                  
                       
                       provider =  LocationManager.GPS_PROVIDER;
                       location = loc_man.getLastKnownLocation(provider);
                       if(location!=null){
                             lat = (float)location.getLatitude();
                             lon = (float)location.getLongitude();
                              mLatLongArrayList.add(lat);
                           mLatLongArrayList.add(lon);
                       }else{
                            // Callers cannot tell 0.0, 0.0 from a real fix at that point, since no
                            // separate flag is returned.
                            mLatLongArrayList.add(0.0f);
                           mLatLongArrayList.add(0.0f);
                        }

                  }
                  
            }

            return mLatLongArrayList;
      }
      
      
      /**
       * Stores one string under name in the R.string.sharedpref file; commit writes synchronously
       * to disk before returning.
       */
      static void setAppParam(Context ctxt, String name, String val) {
          SharedPreferences settings = ctxt.getSharedPreferences(ctxt.getString(R.string.sharedpref), Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          editor.putString(name, val);
          editor.commit();
      }

      /**
       * Returns the stored string, or null when name was never set or was removed.
       */
      static String getAppParam(Context ctxt, String name) {
          SharedPreferences settings = ctxt.getSharedPreferences(ctxt.getString(R.string.sharedpref), Context.MODE_PRIVATE);       
          return settings.getString(name, null);
      }   
      
      /**
       * Replaces the saved search list with the string produced by ObjectSerializer.serialize;
       * getSavedSearch reverses it.
       */
      public static void addSavedSearchs(ArrayList<String> term,Context context){
          SharedPreferences sharedPreferences = context.getSharedPreferences( context.getString(R.string.sharedpref),
                Context.MODE_PRIVATE );
          SharedPreferences.Editor editor = sharedPreferences.edit();
           try {
              editor.putString( SAVED_SEARCH_LIST,ObjectSerializer.serialize(term));
          } catch (IOException e) {
              e.printStackTrace();
          }
        // If serialization failed, nothing was staged and commit leaves the earlier list in place.
        editor.commit();
          
      }
      
      /**
       * Sends a POST to the absolute url with params as a UTF-8 form body and returns the response
       * text, or "" on failure, unlike the "null" marker of readHttpFile.
       */
      public static String callPostService(String url,ArrayList<NameValuePair> params){
          String response="";
          HttpPost request = new HttpPost(url);
          
          try{
              // An empty parameter list sends the POST without a body; a null list throws
              // NullPointerException.
              if(!params.isEmpty())
                  request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
              // The status code is not checked, so an error page comes back as if it were a normal
              // response.
              response= executeRequest(request,url);
          }catch(UnsupportedEncodingException e){
              e.printStackTrace();
          }
          return response;
      }
      /**
       * Posts a promo code together with the user name, stored coordinates, app version and
       * device-based uuid to url and returns the raw response.
       */
      public static String callPostServiceXmlPromocode(String url, String promocode, Context context){
          String response="";
          String uname = config.USER_NAME;
          // getLat and getLon give 0.0 when no coordinate is stored, so "0.0" is sent in that
          // case.
          String lat = Double.toString(getLat(context));
          String lon = Double.toString(getLon(context));
          String uuid = getUuid(context);
          String ver = context.getResources().getString(R.string.version);
          ArrayList<NameValuePair> iniParam = new ArrayList<NameValuePair>();
          iniParam.add(new BasicNameValuePair("uname", uname));
          iniParam.add(new BasicNameValuePair("promocode", promocode));
          iniParam.add(new BasicNameValuePair("lat", lat));
          iniParam.add(new BasicNameValuePair("long", lon));
          iniParam.add(new BasicNameValuePair("ver", ver));
          iniParam.add(new BasicNameValuePair("uuid", uuid));          

          response =  callPostService(url, iniParam);
          return response;
      }
      /**
       * Takes the deal id between the first <did> and </did> in a promo response and fetches that
       * deal from xmlgetdeal.jsp, returning the body or the "null" marker.
       */
      public static String getdealDetailsForPromo(String response, String uuID, Context context){              
              String data="";
              // A response without <did> leaves parts with one element, and parts[1] throws
              // ArrayIndexOutOfBoundsException to the caller. For "<r><did>42</did></r>" the id is
              // "42".
              String parts[] = response.split("<did>");
              String parts1[] = parts[1].split("</did>");
              String ver = context.getResources().getString(R.string.version);
              
            try{
                data = readHttpFile(context, "xmlgetdeal.jsp?uuid=" + uuID + 
                      "&did="+parts1[0]+"&un="+config.USER_NAME  + "&ver=" + ver);
            } catch (UnsupportedEncodingException e1) {
                  e1.printStackTrace();
            }
            
            return data;
      }
      /**
       * Runs the request on a new DefaultHttpClient and returns the body text or "" when there is
       * no entity or an I/O error occurs; the client's connections are shut down on every path.
       */
      private static String executeRequest( HttpUriRequest request,String url) {
          InputStream instream=null;
          String response="";
          // A new client per call means no connection reuse between requests.
          HttpClient  client = new DefaultHttpClient();
          try {
              HttpResponse httpResponse = client.execute(request);
              int status=httpResponse.getStatusLine().getStatusCode();
              String reason=httpResponse.getStatusLine().getReasonPhrase();
              HttpEntity entity=httpResponse.getEntity();
              if (entity != null) {
                  instream=entity.getContent();
                  response=convertStreamToString(instream);
                  instream.close();
             }
              client.getConnectionManager().shutdown();
          } catch (ClientProtocolException e) {
              client.getConnectionManager().shutdown();
              e.printStackTrace();
          } catch (IOException e1) {
              client.getConnectionManager().shutdown();
              e1.printStackTrace();
          }   
          return response;
      }
      /**
       * Reads the stream line by line with the default character set and closes it; every line
       * gets a "\n", so "a\r\nb" becomes "a\nb\n".
       */
      private static String convertStreamToString(InputStream is) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(is));
          StringBuilder sb = new StringBuilder();
          String line = "";
          try {
              // readLine strips both CR and LF, which is why line endings come out uniform.
              while ((line = reader.readLine()) != null) {
                  sb.append(line + "\n");
              }
          } catch (IOException e) {
              e.printStackTrace();
          } finally {
              try {
                  is.close(); 
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          return sb.toString();
      }
      
      /**
       * Returns the deserialized saved search list, or null when nothing is stored or
       * deserialization fails, since the exception is swallowed.
       */
      public static ArrayList<String> getSavedSearch(Context context){
      ArrayList<String> saveItem = null;
          SharedPreferences sharedPreferences = context.getSharedPreferences( context.getString(R.string.sharedpref),
                Context.MODE_PRIVATE );
        
        try {
             // The cast is unchecked: whatever object was serialized under the key is returned as
             // the list type.
             saveItem= (ArrayList<String>) ObjectSerializer.deserialize( sharedPreferences.getString(SAVED_SEARCH_LIST, null));
          } catch (Exception e) {
          }
      return saveItem;
      }
      
      /**
       * Reports a single parameter and the stored coordinates to the given API page, only when a
       * network is available; the response and any failure are ignored.
       */
      static void messageToServer(Context ctxt, String api, String param, String val) {
          
          TelephonyManager tManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
          // getDeviceId needs the phone-state permission and may return null, which the query then
          // carries as the text "null".
          String uuID= tManager.getDeviceId();
          
          if (isConnected(ctxt)){
                try {
                      readHttpFile(ctxt, api + "?uuid=" + uuID + "&" + param + "=" + val +
                                  "&lat=" + mwgutils.getAppParam(ctxt, "lat") + "&long=" + mwgutils.getAppParam(ctxt, "lon"));   
                } catch (IOException e) {
                      e.printStackTrace();
                }
          }               
    }
    
      /**
       * Treats null, "" and the "?" placeholder from getCharacterDataFromElement as empty;
       * whitespace such as " " counts as non-empty.
       */
      static Boolean isEmpty (String s) {      
          if(s != null && !s.equals("") && !s.equals("?"))
              return false;
          return true;
      }

    static String prepareUrl(String imgURL, String link ) {
          String theUrl = imgURL;
          if( theUrl.startsWith("#"))
              theUrl = config.API_URL + theUrl;
          else if(theUrl.startsWith("https://") || theUrl.startsWith("http://"))
              theUrl  = theUrl  ;
          else 
              if(link == null)   
                  theUrl  =  "https://" + theUrl  ;
              else{
                  theUrl  =  "http://" + theUrl  ;
              }
          
         return  theUrl;
          
    }
/**
 * Reads markemail, dob and firsttime from the first <udata> element into a new UserPrefrence. Null
 * input returns the empty object, while any parse failure, including a missing <udata>, returns
 * null.
 */
public static UserPrefrence parseGetUdataForMyAct(String prefrenceResponse) {
        
        UserPrefrence userPreference = new UserPrefrence();
        if (prefrenceResponse != null) {
            String xmlString = prefrenceResponse.trim();
            try {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = domFactory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlString));

                Document doc = builder.parse(is);

                // Without a <udata> element aNode is null, the next call throws, and the catch
                // returns null.
                Node aNode = doc.getElementsByTagName("udata").item(0);
                
                userPreference.setMarkEmail(getCharacterDataFromElement((Element) ((Element) aNode)
                        .getElementsByTagName("markemail").item(0)).trim());
                userPreference.setDob(getCharacterDataFromElement((Element) ((Element) aNode)
                        .getElementsByTagName("dob").item(0)).trim());
                userPreference.setUserSince(getCharacterDataFromElement((Element) ((Element) aNode)
                        .getElementsByTagName("firsttime").item(0)).trim());
                
            } catch (Exception e) {
                Log.v("plist", "failed due to :: " + e);
                userPreference = null;
            }
        }
        return userPreference;
    }
      
      /**
       * Reads the notification and food preference flags, language code and zip from the first
       * <udata> element; null input gives an empty UserPrefrence and any failure gives null.
       */
      public static UserPrefrence parseUserPrefrences(String prefrenceResponse) {
       
         UserPrefrence userPreference = new UserPrefrence();
         if (prefrenceResponse != null) {
           String xmlString = prefrenceResponse.trim();
           try { 
              DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
              DocumentBuilder builder = domFactory.newDocumentBuilder();
              InputSource is = new InputSource();
              is.setCharacterStream(new StringReader(xmlString));

              Document doc = builder.parse(is);
           
                  Node aNode = doc.getElementsByTagName("udata").item(0);
                  userPreference.setNewOffer(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("newoffernotif").item(0)).trim());
                  userPreference.setaExpireOffer(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("exipreoffernotif").item(0)).trim());
                  userPreference.setBurger(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_burg_sand").item(0)).trim());
                  userPreference.setChicken(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_chick_break").item(0)).trim());
                  userPreference.setBreak(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_break").item(0)).trim());                          
                  userPreference.setWraps(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_wraps").item(0)).trim());
                  userPreference.setSalads(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_salad").item(0)).trim());
                  userPreference.setFries(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_fries_more").item(0)).trim());
                  userPreference.setDrinks(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_drinks").item(0)).trim());
                  userPreference.setMccafe(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_mccafe").item(0)).trim());
                  userPreference.setSweet(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_sweets").item(0)).trim());
                  userPreference.setHappydeals(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("pref_happy_meals").item(0)).trim());
                  // The language must be an integer: a missing element gives "", an empty one "?",
                  // either makes parseInt throw, and the whole result becomes null.
                  int val = Integer.parseInt(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("lang").item(0)).trim());
                  userPreference.setLang(val);
                  userPreference.setZip(getCharacterDataFromElement((Element) ((Element) aNode).getElementsByTagName("zip").item(0)).trim());
                  
           } catch (Exception e) {
             Log.v("plist", "failed due to :: " + e);
             userPreference = null;
           }
        }
        return userPreference;
      }
      
      /**
       * Parses the stored "lat" value; a missing value throws inside parseDouble and, like a
       * non-numeric one, yields 0. For "40.5" the result is 40.5.
       */
      static double getLat(Context ctxt) {
            String lat = mwgutils.getAppParam(ctxt, "lat");
            double res;
            try{
                  res = Double.parseDouble(lat);
            } catch(Exception e) {
                  res = 0;
            }
            return res;
      }
      /**
       * Same conversion for "lon": the stored string as a double, or 0 when missing or not a
       * number.
       */
      static double getLon(Context ctxt) {
            String lon = mwgutils.getAppParam(ctxt, "lon");
            double res;
            try{
                  res = Double.parseDouble(lon);
            } catch(Exception e) {
                  res = 0;
            }
            return res;
      }
      /**
       * Prefixes the telephony device id with "gaaf_"; a null id becomes "gaaf_null" through
       * string concatenation.
       */
      static String getUuid(Context ctxt) {
            TelephonyManager tManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            return "gaaf_" + tManager.getDeviceId();
      }

    
}
