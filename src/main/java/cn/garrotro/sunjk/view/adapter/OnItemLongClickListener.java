/*
 * Callback for a long press on a list row.
 */
package cn.garrotro.sunjk.view.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
