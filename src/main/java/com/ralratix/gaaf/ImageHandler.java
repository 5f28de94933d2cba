/*
 * Keeps one profile bitmap both in memory and as profile.jpg in the app-private directory
 * "imageDir", through a single shared instance. The constructor reads the static context, so
 * getInstance(Context) must run before the instance is first built. setBitmapImage stores the
 * bitmap and saves it on the caller's thread, getBitmapImage loads it lazily from the file or
 * falls back to the nophoto resource, and deleteImage removes the file and resets the in-memory
 * copy to that placeholder.
 */
package com.ralratix.gaaf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageHandler {
	
	static ImageHandler instance = null;
	
	Bitmap profileBitmap;
	
	public String PROFILE_PIC = "profile.jpg";
	
	Runnable SaveImageRun = new Runnable() {
		@Override
		public void run() {
			mwgutils.saveImageLocally(directory, PROFILE_PIC, profileBitmap);
		}
	};
	
	Handler generalHandler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	private static Context context;
	
	public static ImageHandler getInstance(Context ctxt){
		// Each call replaces the shared context, but the constructor uses it only on the first
		// call.
		context = ctxt;
		return getInstance();
	}
	
	private static ImageHandler getInstance(){
		if(instance==null)
			instance = new ImageHandler();
		return instance;
	}
	
	public File directory;
	File imagePath;
	
	private ImageHandler(){
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		// getDir creates the directory if it does not exist yet.
		directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		imagePath = new File(directory,PROFILE_PIC);
	}
	
	private String saveImageLocal(Bitmap img){
		// Calling run directly writes the file synchronously, before this method returns.
		SaveImageRun.run();
		return directory.getAbsolutePath();
	}
	
	public boolean isImageSaved(){
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		File imagePath = new File(directory,PROFILE_PIC);
		return imagePath.exists();
	}
	
	public void setBitmapImage(Bitmap bm){
		profileBitmap = bm;
		saveImageLocal(profileBitmap);
	}
	
	public Bitmap getBitmapImage(){
		// Loads only while nothing is cached, so after setBitmapImage or deleteImage the in-memory
		// bitmap is returned without reading the file.
		if(profileBitmap==null)
			try {
				if(imagePath.exists()) {
					FileInputStream in = new FileInputStream(imagePath);
					// decodeStream returns null for a file it cannot decode, which leaves the
					// cache empty so the next call tries the file again.
					profileBitmap = BitmapFactory.decodeStream(in);
					in.close();
				} else
					profileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nophoto);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return profileBitmap;
	}
	public boolean deleteImage(){
		boolean deleted = imagePath.delete();
		profileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nophoto);
		return deleted;
	}
	
}
