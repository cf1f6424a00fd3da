/*
 * Callback for a row whose checked state changed.
 */
package cn.garrotro.sunjk.view.adapter;

public interface OnItemCheckListener<T> {
    void onCheckChanged(T entity, int position, ViewHolder holder);
}
