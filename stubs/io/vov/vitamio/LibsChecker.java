/*
 * Stand-in for Vitamio's LibsChecker (the video decoder is not rebuilt): the decoder's native
 * libraries are always reported as present.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
