/*
 * Turns a drawable resource id into a Drawable through the context's resources, for use as a
 * screen background.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the drawables that screens use as their backgrounds.
 */
public class BackgroundDrawables {

	// Returns the drawable of the given resource id
	public static Drawable loadDrawable(Context context, int resourceId) {
		return context.getResources().getDrawable(resourceId);
	}
}
