// Stand-in for the support library's ItemTouchUIUtil under its obfuscated name (android.support.v7.widget.a.c):
// the interface that android/support/v7/widget/a/d.java implements. The served name is
// android.support.v7.widget.helper.ItemTouchUIUtil.
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface c {

	/** clearView */
	void a(View view);

	/** onSelected */
	void b(View view);

	/** onDraw */
	void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean active);

	/** onDrawOver */
	void b(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean active);
}
