/*
 * Callback for a tap on a list row.
 */
package cn.garrotro.sunjk.view.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
