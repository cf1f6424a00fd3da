/*
 * A list adapter for rows with swipe menus, built on SwipeMenuAdapter. The library asks for a
 * content view in onCreateContentView and then wraps it in a ViewHolder through
 * onCompatCreateViewHolder. The item list, the add, remove and move methods and the bindItemView
 * hook work as in the plain adapter. Here the click listener is attached each time a row is bound.
 */
package cn.garrotro.sunjk.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSwipeAdapter<T> extends SwipeMenuAdapter {
   protected final List<T> items;
   protected final Context context;
   protected LayoutInflater inflater;
   private OnItemClickListener clickListener;

   public BaseSwipeAdapter(Context context, List<T> items) {
      // A null list becomes an empty ArrayList; a non-null list is used directly, not copied.
      this.items = (List)(items == null ?new ArrayList():items);
      this.context = context;
      this.inflater = LayoutInflater.from(context);
   }

   public ViewHolder createViewHolder(View viewHolder, int viewType) {
      return new ViewHolder(viewHolder);
   }

   protected abstract void bindItemView(ViewHolder holder, int position, T item);

   public void bindViewHolder(ViewHolder holder, int position) {
      // Setting the listener on every bind means a listener changed later reaches existing rows
      // once they are bound again.
      holder.setClickListener(this.clickListener);
      this.bindItemView(holder, position, this.items.get(position));
   }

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
      if (Math.abs(fromPosition - toPosition) > 1) {
         // When the move spans more than one row, the extra notification moves the swapped-out
         // item to fromPosition, the same as the plain adapter's moveItem.
         int displaced = toPosition > fromPosition ? toPosition - 1 : toPosition + 1;
         this.notifyItemMoved(displaced, fromPosition);
      }
   }

   protected abstract int getItemLayoutId(int viewType);

   public final void setOnItemClickListener(OnItemClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public View onCreateContentView(ViewGroup parent, int viewType) {
      // The layout id is always asked for with view type 0, so the viewType passed in does not
      // choose the layout.
      return LayoutInflater.from(parent.getContext()).inflate(this.getItemLayoutId(0), parent, false);
   }

   public void onHolderRecycled(ViewHolder holder) {
      super.onViewRecycled(holder);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      this.bindViewHolder((ViewHolder)holder, i);
   }

   @Override
   public RecyclerView.ViewHolder onCompatCreateViewHolder(View itemView, int viewType) {
      return this.createViewHolder(itemView, viewType);
   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      this.onHolderRecycled((ViewHolder)holder);
   }

}
