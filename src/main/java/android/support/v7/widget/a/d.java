/*
 * Provides three ways to render an item the user moves in a RecyclerView, each through the
 * ItemTouchUIUtil callbacks. a_2 keeps the real view invisible while it is selected and paints a
 * copy of it onto the list's canvas at the offsets. b_2 moves the real view itself by setting its
 * translation. c builds on b_2 and also raises the view above its siblings' elevation during the
 * move. It keeps the old elevation in a view tag so that clearView can put it back.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class d {

    /**
     * Never moves the real view; the offsets f and f1 only shift the canvas that a copy of the
     * view is painted on.
     */
    static class a_2
        implements android.support.v7.widget.helper.ItemTouchUIUtil
    {

        /**
         * save() and restore() wrap the translate, so the shift only affects this one drawChild
         * call and not later drawing on the same canvas.
         */
        private void a(Canvas canvas, RecyclerView recyclerview, View view, float f, float f1)
        {
            canvas.save();
            canvas.translate(f, f1);
            recyclerview.drawChild(canvas, view, 0L);
            canvas.restore();
        }

        @Override
        public void clearView(View view)
        {
            // Undoes onSelected, which hides the view while the painted copy stands in for it.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerview, View view, float f, float f1, int i, boolean flag)
        {
            // When i is 2 this pass draws nothing; onDrawOver(...) draws it instead, so each view is drawn
            // in exactly one of the two passes.
            if(i != 2)
                a(canvas, recyclerview, view, f, f1);
        }

        @Override
        public void onSelected(View view)
        {
            // INVISIBLE rather than GONE, so the view keeps its place in the layout while only the
            // painted copy shows.
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerview, View view, float f, float f1, int i, boolean flag)
        {
            // Counterpart of the check in onDraw(...): only i == 2 is drawn here.
            if(i == 2)
                a(canvas, recyclerview, view, f, f1);
        }
    }

    /**
     * Moves the actual view by its translation properties. The pass number i and the flag are
     * ignored, and onSelected and onDrawOver do nothing.
     */
    static class b_2
        implements android.support.v7.widget.helper.ItemTouchUIUtil
    {

        @Override
        public void clearView(View view)
        {
            // Passes 0 to the same two calls that onDraw(...) uses to apply the offsets f and f1.
            ViewCompat.setTranslationX(view, 0.0F);
            ViewCompat.setTranslationY(view, 0.0F);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerview, View view, float f, float f1, int i, boolean flag)
        {
            ViewCompat.setTranslationX(view, f);
            ViewCompat.setTranslationY(view, f1);
        }

        @Override
        public void onSelected(View view){}

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerview, View view, float f, float f1, int i, boolean flag)
        {
        }

        b_2()
        {
        }
    }

    /**
     * Adds elevation handling on top of the translation done by b_2.
     */
    static class c extends b_2
    {

        // Highest elevation among the other children of the RecyclerView.
        private float a(RecyclerView recyclerView, View itemView)
        {
            int i;
            float f;
            // Starts from 0, so if every other child has zero or negative elevation the result is
            // 0. For example, siblings at 2 and 4 give 4.
            i = recyclerView.getChildCount();
            f = 0.0F;
            int k;
            float j_2;
            k = 0;
            j_2 = f;
            while(k < i){
            	View view;
                float f1;
                view = recyclerView.getChildAt(k);
            	// The moved view is skipped, so its own raised elevation never lifts the maximum
            	// on later frames.
            	if(view != itemView)
                {
                    f1 = ViewCompat.getElevation(view);
                    if(f1 > j_2)
                        f = f1;
                    else
                    	f = j_2;
                }
            	j_2 = f;
                k++;
            }
            return j_2;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerview, View view, 
                float f, float f1, int i, boolean flag){
        	  // The tag works as a once-only guard: it is only null before the first active frame.
        	  // The saved value is therefore the view's original elevation, not the raised one.
        	  // With siblings at 2 and 4, the view is set to 5.
        	  if(flag && view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation) == null)
              {
                  Float float1 = Float.valueOf(ViewCompat.getElevation(view));
                  float f2 = 1.0F + a(recyclerview, view);
                  ViewCompat.setElevation(view, f2);
                  view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, float1);
              }
        	 super.onDraw(canvas, recyclerview, view, f, f1, i, flag);
        }
        
        @Override
        public void clearView(View view)
        {
            Object obj = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
            // Only a Float stored by onDraw is restored; any other tag value leaves the elevation
            // as it is.
            if(obj != null && (obj instanceof Float))
                ViewCompat.setElevation(view, ((Float)obj).floatValue());
            // Clearing the tag lets the next move save the elevation again.
            view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
            // b_2 then resets both translations to 0.
            super.clearView(view);
        }

        c()
        {
        	super();
        }
    }

}
