/*
 * Captures a photo of a printed promo code, crops the on-screen scan frame out of it, turns it
 * grey, runs Tesseract OCR and sends the filtered text to a web service. onCreate copies the OCR
 * trained data to external storage and opens the camera preview. A tap on takePicSC takes a
 * picture, and its callback stores the full bitmap in resizedbitmap1. A tap on takePicSCAfter then
 * runs crop, OCR and the web call on one background thread, in that order, because each step reads
 * what the one before wrote. Status E opens an error fragment and C opens ScanAfterActivity; that
 * screen's result is passed back as this screen's result.
 */
package com.ralratix.gaaf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.googlecode.tesseract.android.TessBaseAPI;

/**
 * Listens for its own clicks and for the error fragment's cross button, which calls
 * onCrossClicked.
 */
public class ScanCodeActvity extends MainActivity implements
		View.OnClickListener, wrongScanCodeFragment.setOnCrossClicked {

	private RelativeLayout rHeading, takePicSC;
	private TextView heading, scanTextView, returnToScan;
	private FrameLayout preview;
	private LinearLayout aboveFlayouts;
	private Button saveBtnSC, takePicSCAfter;
	protected Button _button;
	private RelativeLayout BtnSlideSC;
	private RelativeLayout overCameraLay;
	private ImageView topcView;
	/**
	 * Written by onPhotoTaken on the worker thread and read later by callWebservices and by the UI
	 * runnables that it posts.
	 */
	private String recognizedText;
	private String tempPromo = "TempPromoCode.";
	/**
	 * True while the wrong-code fragment is shown; it changes what back and BtnSlideSC do and
	 * keeps onResume from reopening the camera.
	 */
	private boolean isErrorFragOpen = false;
	/**
	 * onPause releases the camera and sets this to null, which is the state that onResume and
	 * takePicSC check before opening a new one.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private MyProgressDialog pbdialog;
	public static final String lang = "eng";
	protected boolean _taken;
	protected String _path;
	/**
	 * Holds the full decoded picture after mPicture runs, then the rotated, cropped grey image
	 * after CropAndSaveImage; takePicSC sets it to null so takePicSCAfter can wait for a new shot.
	 */
	private Bitmap resizedbitmap1;
	private static final String TAG = "ScanCodeActivity.java";
	/**
	 * Holds both the tessdata folder read by TessBaseAPI.init and the ocr.jpg image; it ends in a
	 * slash so that file names can be appended.
	 */
	public static final String DATA_PATH = Environment
			.getExternalStorageDirectory().toString() + "/SimpleAndroidOCR/";
	protected static final String PHOTO_TAKEN = "photo_taken";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// initialize Paths of Camera's Data
		initializeCameraPaths();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode);
		// Setting Fonts
		setFont();

		aboveFlayouts = (LinearLayout) findViewById(R.id.aboveFlayouts);
		topcView = (ImageView) aboveFlayouts
				.findViewById(R.id.topcView);

		// returnToScan, heading, saveBtnSC, takePicSC and takePicSCAfter are looked up inside
		// setFont, so setFont must run before these calls or they fail with a
		// NullPointerException.
		returnToScan.setOnClickListener(this);
		heading.setText(getResources().getString(R.string.SC_PG_HDR));
		saveBtnSC.setOnClickListener(this);

		// Needs the layout set first, because it adds the preview to the flayouts frame.
		setCamera();

		BtnSlideSC = (RelativeLayout) findViewById(R.id.BtnSlideSCs);
		BtnSlideSC.setOnClickListener(this);
		takePicSC.setOnClickListener(this);
		takePicSCAfter.setOnClickListener(this);

	}

	/**
	 * Creates DATA_PATH and its tessdata folder, then copies eng.traineddata from the app assets
	 * once, because TessBaseAPI.init reads it from the file system. If a folder cannot be created
	 * it returns early and _path stays unset; a failed copy is only logged.
	 */
	private void initializeCameraPaths() {
		final String[] paths = new String[] { DATA_PATH,
				DATA_PATH + "tessdata/" };

		for (final String path : paths) {
			final File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Log.v(ScanCodeActvity.TAG, "ERROR: Creation of directory "
							+ path + " on sdcard failed");
					return;
				} else {
					Log.v(ScanCodeActvity.TAG, "Created directory " + path
							+ " on sdcard");
				}
			}
		}

		if (!new File(DATA_PATH + "tessdata/" + lang + ".traineddata").exists()) {
			try {

				final AssetManager assetManager = getAssets();
				final InputStream in = assetManager
						.open("tessdata/" + lang + ".traineddata");
				final OutputStream out = new FileOutputStream(DATA_PATH
						+ "tessdata/" + lang + ".traineddata");

				// Transfer bytes from in to out
				final byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream, and the loop also stops on a
				// zero-length read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

				Log.v(ScanCodeActvity.TAG, "Copied " + lang + " traineddata");
			} catch (final IOException e) {
				Log.e(ScanCodeActvity.TAG,
						"Was unable to copy " + lang + " traineddata "
								+ e.toString());
			}
		}

		_path = DATA_PATH + "/ocr.jpg";

	}

	/**
	 * Opens the default camera and puts a new CameraPreview into flayouts; callers that reopen the
	 * camera remove the old preview first (onResume) or clear the frame afterwards
	 * (onCrossClicked).
	 */
	private void setCamera() {

		// Create an instance of Camera
		mCamera = Camera.open();

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, mCamera);

		preview = (FrameLayout) findViewById(R.id.flayouts);
		preview.addView(mPreview);

	}

	/**
	 * Besides setting typefaces, this finds most of the view fields, so it must run after
	 * setContentView and before any of those fields is used.
	 */
	private void setFont() {

		final Typeface tfb = FontTypeFormat.getFont("Lato-Bol.ttf");
		final Typeface tfLR = FontTypeFormat.getFont("Lato-Regular.ttf");
		final Typeface tfbR = FontTypeFormat.getFont("rock.ttf");
		final Typeface tfbLb = FontTypeFormat.getFont("Lato-Bla.ttf");
		final Typeface tfbRB = FontTypeFormat.getFont("rockb.ttf");

		rHeading = (RelativeLayout) findViewById(R.id.iHeadingSC);
		heading = (TextView) rHeading.findViewById(R.id.Heading);
		heading.setTypeface(tfbR);

		saveBtnSC = (Button) findViewById(R.id.saveBtnSC);
		saveBtnSC.setTypeface(tfbLb);

		scanTextView = (TextView) findViewById(R.id.scanTextViews);
		scanTextView.setTypeface(tfbRB);

		takePicSC = (RelativeLayout) findViewById(R.id.takePicSC);
		final TextView EO_SCAN_BTN_SC = (TextView) findViewById(R.id.EO_SCAN_BTN_SC);
		EO_SCAN_BTN_SC.setTypeface(tfb);

		final TextView EO_OR_LBL_SC = (TextView) findViewById(R.id.EO_OR_LBL_SC);
		EO_OR_LBL_SC.setTypeface(tfbR);

		takePicSCAfter = (Button) findViewById(R.id.takePicSCAfter);
		takePicSCAfter.setTypeface(tfb);

		returnToScan = (TextView) findViewById(R.id.returnToScan);
		returnToScan.setTypeface(tfLR);

	}

	/**
	 * Dispatches on the view id. Capture takes two taps: takePicSC starts an asynchronous capture
	 * and shows the after-capture overlay, then takePicSCAfter processes the picture once the
	 * callback has filled resizedbitmap1.
	 */
	public void onClick(View v) {

		final RelativeLayout overCameraLayAfter = (RelativeLayout) findViewById(R.id.overCameraLayAfter);
		ImageView imageFrame;
		imageFrame = (ImageView) findViewById(R.id.imageFrame);
		switch (v.getId()) {
		// Acts only while the error fragment is shown, and then ends this screen with result code
		// 3.
		case R.id.BtnSlideSCs:
			if (isErrorFragOpen) {
				final Intent iMenu = new Intent(this, home.class);
				setResult(3, iMenu);
				finish();
			}
			break;
		// Skips scanning: releases the camera and opens ScanAfterActivity with an empty code, and
		// its result later finishes this screen through onActivityResult.
		case R.id.saveBtnSC:
			mCamera.release();
			final Intent i = new Intent(this, ScanAfterActivity.class);
			i.putExtra("promoCode", "");
			startActivityForResult(i, config.FROM_PROMOCODE);
			break;
		case R.id.takePicSC:

			// A null camera here means onPause ran, so it is reopened before the capture.
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			resizedbitmap1 = null;
			mCamera.takePicture(null, null, mPicture);
			overCameraLayAfter.setVisibility(View.VISIBLE);
			aboveFlayouts.setVisibility(View.GONE);
			imageFrame.setVisibility(View.VISIBLE);
			break;
		case R.id.takePicSCAfter:
			// Waits until mPicture has filled resizedbitmap1.
			if (resizedbitmap1 == null) {
				break;
			}

			pbdialog = MyProgressDialog.show(this, "", "");
			pbdialog.setCancelable(true);
			pbdialog.show();

			// The camera is released before the background work starts.
			mCamera.release();

			// The three steps run in order on one thread: the cropped bitmap, then ocr.jpg on
			// disk, then recognizedText each feed the next step.
			new Thread(new Runnable() {

				public void run() {

					CropAndSaveImage();
					onPhotoTaken();
					callWebservices();

				}
			}).start();
			break;

		// Goes back from the after-capture view to the live preview; takePicture leaves the
		// preview stopped, so it is started again here, and an IOException is only printed.
		case R.id.returnToScan:
			imageFrame.setVisibility(View.VISIBLE);
			try {
				mCamera.reconnect();
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			aboveFlayouts.setVisibility(View.VISIBLE);
			overCameraLayAfter.setVisibility(View.GONE);
			changeBackColor(returnToScan);
			imageFrame.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the text grey for 200 ms as tap feedback, then sets it to opaque red; the sleep runs
	 * off the UI thread and the colour change is posted back to it.
	 */
	public void changeBackColor(final TextView tx) {
		tx.setTextColor(getResources().getColor(R.color.backGrey));
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					public void run() {
						tx.setTextColor(0xFFE64545);

					}
				});

			}
		};
		thr.start();
	}

	/**
	 * Runs on the worker thread started in onClick, so the blocking service calls stay off the UI
	 * thread and every view change is posted with runOnUiThread.
	 */
	private void callWebservices() {

		final String uid = mwgutils.getUuid(this);
		final String url = config.API_URL + "xmlpromocode.jsp";
		final String response = mwgutils.callPostServiceXmlPromocode(url,recognizedText, this);

		// E shows the error fragment and C the offer. Any other response, or a failed call, closes
		// the progress dialog and goes back to the camera.
		if (response.contains("<status>E</status>")) {
			runOnUiThread(new Runnable() {
				public void run() {

					if (pbdialog != null) {
						pbdialog.cancel();
					}
					if (mCamera != null) {
						mCamera.release();
					}
					// Hides both camera overlays and the captured image so that the fragment added
					// to flayouts is what shows.
					RelativeLayout overCameraLayAfter = (RelativeLayout) findViewById(R.id.overCameraLayAfter);
					overCameraLayAfter.setVisibility(RelativeLayout.GONE);
					if (overCameraLay == null) {
						overCameraLay = (RelativeLayout) findViewById(R.id.overCameraLay);
					}
					overCameraLay.setVisibility(RelativeLayout.GONE);
					ImageView imageFrame = (ImageView) findViewById(R.id.imageFrame);
					imageFrame.setVisibility(View.GONE);
					isErrorFragOpen = true;
					BtnSlideSC.setVisibility(RelativeLayout.VISIBLE);
					wrongScanCodeFragment enterFragment = wrongScanCodeFragment
							.newInstance(getApplicationContext(), recognizedText);
					FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					mFragmentTransaction.add(R.id.flayouts, enterFragment);
					mFragmentTransaction.commit();
				}
			});

		} else if (response.contains("<status>C</status>")) {
			// The deal is fetched and parsed on the worker thread, so only the intent building
			// runs on the UI thread.
			final String data = mwgutils.getdealDetailsForPromo(response, uid, this);
			// Parse the XML data received for the promo code
			final Deal deal = mwgutils.parsePromoDeal(data);

			runOnUiThread(new Runnable() {
				public void run() {
					if (mCamera != null) {
						mCamera.release();
					}
					if (pbdialog != null) {
						pbdialog.cancel();
					}
					Intent i = new Intent(ScanCodeActvity.this,
							ScanAfterActivity.class);
					i.putExtra("promoCode", recognizedText);
					// A field whose value is "?" is not added as an extra.
					if (!deal.getPctext().equalsIgnoreCase("?")) {
						i.putExtra("Pctext", deal.getPctext());
					}
					if (!deal.getPcimg().equalsIgnoreCase("?")) {
						i.putExtra("Pcimg", deal.getPcimg());
					}
					if (!deal.getBigImage().equalsIgnoreCase("?")) {
						i.putExtra("offerImg", deal.getBigImage());
					}
					if (!deal.getDesc().equals("?")) {
						i.putExtra("DESC", deal.getDesc());
					}
					startActivityForResult(i, config.FROM_PROMOCODE);
				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if (pbdialog != null) {
						pbdialog.cancel();
					}
					findViewById(R.id.overCameraLayAfter).setVisibility(View.GONE);
					// onCrossClicked reopens the camera and shows the scan overlay again.
					onCrossClicked();
				}
			});
		}

	}

	/**
	 * Rotates the full picture 90 degrees, maps the on-screen frame into bitmap pixels by the
	 * bitmap-to-preview ratio, crops that area, turns it grey and writes it as ocr.jpg for
	 * Tesseract. It reads measured view sizes from the worker thread.
	 */
	private void CropAndSaveImage() {
		ImageView imageFrame;
		imageFrame = (ImageView) findViewById(R.id.imageFrame);
		Matrix mat = new Matrix();
		mat.postRotate(90);
		resizedbitmap1 = Bitmap.createBitmap(resizedbitmap1, 0, 0, resizedbitmap1.getWidth(),
				resizedbitmap1.getHeight(), mat, true);

		// Image View and Screen Coordinates information
		int imgHt = topcView.getMeasuredHeight();
		int imgWdth = topcView.getMeasuredWidth();
		int frameHt = preview.getMeasuredHeight();
		int frameWdth = preview.getMeasuredWidth();
		imageFrame.getMeasuredWidth();
		int sFrameHgt = imageFrame.getMeasuredHeight();
		int bitHgt = resizedbitmap1.getHeight();
		int bitWdth = resizedbitmap1.getWidth();
		// Example: a 1080x1920 bitmap after rotation and a 540x960 preview give factors of 2.0 for
		// both height and width.
		float factorHgt = (float) bitHgt / (float) frameHt;
		float factorWdth = (float) bitWdth / (float) frameWdth;

		// The crop starts 15% in from the left and at the height where a centred imageFrame would
		// begin; with frameHt 960 and sFrameHgt 400, y is 280 screen px, or 560 bitmap px at
		// factor 2.
		int startInframex = (int) (frameWdth * .15);
		int startInframey = (int) ((frameHt - sFrameHgt) * .5);

		int startingPointX = (int) (startInframex * factorWdth);
		int startingPointY = (int) (startInframey * factorHgt);
		int imagHgt = (int) (imgHt * factorHgt);
		int imagWdth = (int) (imgWdth * factorWdth);
		int totaLimitX = imagWdth + startingPointX;
		int totalLimitY = imagHgt + startingPointY;

		// A crop that would run past the bitmap edge is shrunk to stop 10 px short of it, so
		// createBitmap gets an area inside the bitmap. Example: bitWdth 1080, startingPointX 162
		// and imagWdth 1000 give 1162 > 1080, so imagWdth becomes 908.
		if (totaLimitX > bitWdth) {
			imagWdth = bitWdth - startingPointX - 10;
		}

		if (totalLimitY > bitHgt) {
			imagHgt = bitHgt - startingPointY - 10;
		}

		resizedbitmap1 = Bitmap.createBitmap(resizedbitmap1, startingPointX,
				startingPointY, imagWdth, imagHgt, null, true);
		resizedbitmap1 = convertColorIntoBlackAndWhiteImage(resizedbitmap1);

		// Save OCR bitmap image
		File mypath = new File(DATA_PATH, "/ocr.jpg");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(mypath);
			resizedbitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the camera delivers the JPEG data after takePicture. It keeps the full-size
	 * picture for CropAndSaveImage and shows a rotated copy in imageFrame.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			ImageView imageFrame;
			imageFrame = (ImageView) findViewById(R.id.imageFrame);
			resizedbitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length);

			Matrix mat = new Matrix();
			mat.postRotate(90);

			// Scaled, rotated copy for display only; the full picture stays in resizedbitmap1
			Bitmap show = Bitmap.createScaledBitmap(resizedbitmap1, preview
					.getMeasuredHeight(), preview.getMeasuredWidth(), true);
			// The source area takes imageFrame's height as its width and its width as its height,
			// so after the 90-degree turn the result fits imageFrame; that area must lie inside
			// the scaled bitmap or createBitmap throws.
			show = Bitmap.createBitmap(show, 0, 0,
					imageFrame.getMeasuredHeight(), imageFrame
							.getMeasuredWidth(), mat, false);
			BitmapDrawable ob = new BitmapDrawable(show);
			imageFrame.setBackgroundDrawable(ob);
		}
	};

	/**
	 * Saturation 0 makes each pixel grey. A mutable ARGB_8888 copy is drawn onto itself through
	 * the filter and returned, so the input bitmap is left unchanged.
	 */
	private Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap) {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);

		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);

		Bitmap blackAndWhiteBitmap = orginalBitmap.copy(
				Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setColorFilter(colorMatrixFilter);

		Canvas canvas = new Canvas(blackAndWhiteBitmap);
		canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

		return blackAndWhiteBitmap;
	}

	/**
	 * Runs Tesseract on the ocr.jpg that CropAndSaveImage wrote, using the data in
	 * DATA_PATH/tessdata; end frees the native engine once the text is read.
	 */
	protected void onPhotoTaken() {
		_taken = true;
		Log.v(ScanCodeActvity.TAG, "Before baseApi");
		TessBaseAPI baseApi = new TessBaseAPI();
		baseApi.init(DATA_PATH, lang);
		baseApi.setImage(new File(DATA_PATH + "ocr.jpg"));
		recognizedText = baseApi.getUTF8Text();
		baseApi.end();

		Log.v(ScanCodeActvity.TAG, "OCRED TEXT: " + recognizedText);

		if (ScanCodeActvity.lang.equalsIgnoreCase("eng")) {
			// Removes every run of characters not in the class, spaces and newlines included; for
			// example "A1 E-7\n" becomes "AE7".
			recognizedText = recognizedText.replaceAll("[^AEFHJKLMNPRTWXY34679]+", "");
		}

		// After the filter above there is nothing left to trim; this matters only when lang is not
		// eng.
		recognizedText = recognizedText.trim();

		// A Toast must be shown from the UI thread, and this method runs on the worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(ScanCodeActvity.this, recognizedText,
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees the camera for other apps while this screen is away.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the camera again with a new preview, unless the error fragment is shown or the
		// screen is closing.
		if (mCamera == null && !isErrorFragOpen && !isFinishing()) {
			// The old preview is removed before setCamera adds a new one bound to the new camera.
			preview.removeView(mPreview);
			setCamera();
		}
	}

	/**
	 * While the error fragment is shown, back returns to the camera instead of leaving; otherwise
	 * the camera is released and the screen ends with result code 2.
	 */
	@Override
	public void onBackPressed() {
		if (isErrorFragOpen) {
			onCrossClicked();
		} else {
			if (mCamera != null) {
				mCamera.release();
			}

			final Intent i = new Intent(this, OfferCodeActivity.class);
			setResult(2, i);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from ScanAfterActivity is passed on unchanged as this screen's result before
		// finishing.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == config.FROM_PROMOCODE) {
			// goto Menu page
			final Intent i = new Intent(this, home.class);
			setResult(resultCode, i);
			finish();
		}

	}

	/**
	 * Called by the error fragment's cross, by back while that fragment is open, and by
	 * callWebservices when the response has neither status. It opens a new camera, clears every
	 * child view of flayouts (including a fragment view added there), re-adds only the new preview
	 * and restores the scan overlay.
	 */
	public void onCrossClicked() {

		setCamera();

		aboveFlayouts.setVisibility(View.VISIBLE);
		isErrorFragOpen = false;
		
			preview.removeAllViews();
			preview.addView(mPreview);
			mCamera.startPreview();
	
		if (overCameraLay == null) {
			overCameraLay = (RelativeLayout) findViewById(R.id.overCameraLay);
		}
		overCameraLay.setVisibility(RelativeLayout.VISIBLE);
		ImageView imageFrame = (ImageView) findViewById(R.id.imageFrame);
		imageFrame.setVisibility(View.GONE);
		BtnSlideSC.setVisibility(RelativeLayout.GONE);

	}

}
