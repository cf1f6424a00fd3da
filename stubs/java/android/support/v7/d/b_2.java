// Stand-in for recyclerview-v7's R under its obfuscated name (android.support.v7.d.b_2): the one id that
// android/support/v7/widget/a/d.java uses, taken from the R aapt generates for android.support.v7.recyclerview.
package android.support.v7.d;

public final class b_2 {

	public static final class c {
		public static final int item_touch_helper_previous_elevation =
				android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation;
	}
}
