/*
 * Generic RecyclerView adapter over a list of T: subclasses give a layout id per view type and
 * fill each row in bindItemView. The RecyclerView callbacks at the bottom forward to
 * createItemViewHolder, bindViewHolder and onHolderRecycled, casting to this package's ViewHolder.
 * Click and long-click listeners are attached to each holder when it is created. addItem,
 * removeItem and moveItem change the list and send the matching notification.
 */
package cn.garrotro.sunjk.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
   protected final List<T> items;
   protected final Context context;
   protected LayoutInflater inflater;
   private OnItemClickListener clickListener;
   private OnItemLongClickListener longClickListener;
   private AdapterView.OnItemSelectedListener selectedListener;

   public BaseRecyclerAdapter(Context context, List<T> items) {
      // A null list is replaced by an empty ArrayList. Otherwise the caller's list is kept as is,
      // so the caller and the adapter change the same list.
      this.items = (List)(items == null?new ArrayList():items);
      this.context = context;
      this.inflater = LayoutInflater.from(context);
   }

   public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      ViewHolder viewHolder = new ViewHolder(this.inflater.inflate(this.getItemLayoutId(viewType), parent, false));
      // Listeners are passed on only when a holder is created, so a listener set after rows exist
      // reaches only holders created later.
      if(this.clickListener != null) {
         viewHolder.setClickListener(this.clickListener);
      }

      if(this.longClickListener != null) {
         viewHolder.setLongClickListener(this.longClickListener);
      }

      return viewHolder;
   }

   public void bindViewHolder(ViewHolder holder, int position) {
      this.bindItemView(holder, position, this.items.get(position));
   }

   protected abstract void bindItemView(ViewHolder holder, int position, T item);

   protected abstract int getItemLayoutId(int viewType);

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public void addItem(int position, T item) {
      this.items.add(position, item);
      this.notifyItemInserted(position);
   }

   public void removeItem(int position) {
      this.items.remove(position);
      this.notifyItemRemoved(position);
   }

   public void moveItem(int fromPosition, int toPosition) {
      Collections.swap(this.items, fromPosition, toPosition);
      this.notifyItemMoved(fromPosition, toPosition);
      // The swap also moves the old target item to fromPosition, and one notifyItemMoved cannot
      // show that. For example, moving 1 to 4 shifts rows 2–4 up, leaving the old item 4 at 3. The
      // second call then moves row 3 to row 1.
      if(Math.abs(fromPosition - toPosition) > 1) {
         int displaced = fromPosition < toPosition ? toPosition - 1 : toPosition + 1;
         this.notifyItemMoved(displaced, fromPosition);
      }
   }

   public final void setOnItemClickListener(OnItemClickListener clickListener) {
      this.clickListener = clickListener;
   }

   public final void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
      this.longClickListener = longClickListener;
   }

   public final void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
      this.selectedListener = selectedListener;
   }

   /**
    * Overrides should call through, or the superclass's onViewRecycled is skipped.
    */
   public void onHolderRecycled(ViewHolder holder) {
      super.onViewRecycled(holder);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      // Every holder comes from createItemViewHolder, so the cast to this package's ViewHolder
      // holds.
      this.bindViewHolder((ViewHolder)holder, i);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.createItemViewHolder(parent, i);
   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      this.onHolderRecycled((ViewHolder)holder);
   }

}
