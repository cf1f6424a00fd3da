// Stand-in for the support library's ViewCompat under its obfuscated name (android.support.v4.view.aq): the
// four calls android/support/v7/widget/a/d.java makes, handed on to the served ViewCompat.
package android.support.v4.view;

import android.view.View;

public class aq {

	public static void a(View view, float translationX) {
		ViewCompat.setTranslationX(view, translationX);
	}

	public static void b(View view, float translationY) {
		ViewCompat.setTranslationY(view, translationY);
	}

	public static float K(View view) {
		return ViewCompat.getElevation(view);
	}

	public static void m(View view, float elevation) {
		ViewCompat.setElevation(view, elevation);
	}
}
