/*
 * Caches child views found by id in a SparseArray stored as the parent's tag, so later lookups on
 * a recycled row skip findViewById.
 */
package cn.garrotro.sunjk.step.accelerometer.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 用来获取view（不用再写findviewbyid）
 */

public class ViewHolder {

    public static  <T extends View> T findChild(View parent, int childId) {
        // The parent's tag must hold nothing else, since any other tag object fails this cast.
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            parent.setTag(viewHolder);
        }
        View childView = viewHolder.get(childId);
        if (childView == null) {
            childView = parent.findViewById(childId);
            viewHolder.put(childId, childView);
        }
        return (T) childView;
    }
}
