/*
 * Row holder that sends taps and long presses on the whole row to item listeners with the current
 * adapter position. It caches child views by id so repeated lookups during binding skip
 * findViewById. Typed getters and chainable setters are built on that cache.
 */
package cn.garrotro.sunjk.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
   private OnItemClickListener clickListener;
   private OnItemLongClickListener longClickListener;
   /**
    * Cache of child views keyed by id, filled lazily by findViewById.
    */
   private SparseArray<View> views = new SparseArray();

   public final void setClickListener(OnItemClickListener listener) {
      this.clickListener = listener;
   }

   public final void setLongClickListener(OnItemLongClickListener listener) {
      this.longClickListener = listener;
   }

   public ViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
   }

   public View getItemView() {
      return this.itemView;
   }

   public <T extends View> T findViewById(int viewId) {
      // A miss stores null, so an id not found in the row is looked up again on each call.
      View view = (View)this.views.get(viewId);
      if(view == null) {
         view = this.itemView.findViewById(viewId);
         this.views.put(viewId, view);
      }

      return (T) view;
   }

   @Override
   public void onClick(View v) {
      if(this.clickListener != null) {
         // The position is read at click time, so it follows moves and removals; during layout
         // changes it can be RecyclerView.NO_POSITION.
         this.clickListener.onItemClick(this.itemView, this.getAdapterPosition());
      }

   }

   @Override
   public boolean onLongClick(View v) {
      if(this.longClickListener != null) {
         this.longClickListener.onItemLongClick(this.itemView, this.getAdapterPosition());
      }

      // Returning true consumes the long press even without a listener, so no click follows it.
      return true;
   }

   public View getView(int id) {
      return this.findViewById(id);
   }

   public TextView getTextView(int id) {
      return (TextView)this.getView(id);
   }

   public Button getButton(int id) {
      return (Button)this.getView(id);
   }

   public ImageView getImageView(int id) {
      return (ImageView)this.getView(id);
   }

   public ImageButton getImageButton(int id) {
      return (ImageButton)this.getView(id);
   }

   public EditText getEditText(int id) {
      return (EditText)this.getView(id);
   }

   /**
    * The casting setters return this so calls can be chained; a view of the wrong type causes a
    * ClassCastException.
    */
   public ViewHolder setText(int id, String value) {
      ((TextView)this.findViewById(id)).setText(value);
      return this;
   }

   public ViewHolder setTextColor(int id, int color) {
      ((TextView)this.findViewById(id)).setTextColor(color);
      return this;
   }

   public ViewHolder setBackgroundRes(int id, int backgroundRes) {
      this.findViewById(id).setBackgroundResource(backgroundRes);
      return this;
   }

   public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
      this.findViewById(id).setOnClickListener(listener);
      return this;
   }

   public ViewHolder setOnLongClickListener(int id, View.OnLongClickListener listener) {
      this.findViewById(id).setOnLongClickListener(listener);
      return this;
   }

   public void setVisibility(int id, int v) {
      this.findViewById(id).setVisibility(v);
   }

}
