/*
 * Keeps one DrawableManager for the whole application, which is stored and read through a plain
 * setter and getter.
 */
package com.ralratix.gaaf;

import android.app.Application;

public class MyApplication extends Application  {

	DrawableManager images;

	public DrawableManager getImages() {
		return images;
	}

	public void setImages(DrawableManager images) {
		this.images = images;
	}

}
