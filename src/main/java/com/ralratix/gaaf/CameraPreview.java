/*
 * Draws a camera's preview on this view's surface. The constructor registers the view as its
 * holder's callback, surfaceCreated attaches the camera and starts the preview, and
 * surfaceDestroyed stops it. The caller owns the camera; this view never opens or releases it.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";
	private SurfaceHolder mHolder;
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are the surface type that older Android versions need for a camera preview.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Failed to start the preview: " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// ScanCodeActvity often releases the camera before its surface goes away.
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to stop the preview: " + e);
		}
	}
}
