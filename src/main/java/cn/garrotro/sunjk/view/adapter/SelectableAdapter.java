/*
 * An adapter with a per-position checked map, filled in by callers through setCheckedStates.
 * refreshSelectAll counts the true entries in that map and ticks the subclass's select-all box
 * only when that count equals the number of items.
 */
package cn.garrotro.sunjk.view.adapter;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class SelectableAdapter<T> extends BaseRecyclerAdapter<T> {
   public OnItemCheckListener onCheckListener;

   public OnItemCheckListener getOnCheckListener() {
      return this.onCheckListener;
   }

   public void setOnCheckListener(OnItemCheckListener onCheckListener) {
      this.onCheckListener = onCheckListener;
   }

   public Map<Integer, Boolean> getCheckedStates() {
      return this.checkedStates;
   }

   public void setCheckedStates(Map<Integer, Boolean> checkedStates) {
      this.checkedStates = checkedStates;
   }

   /**
    * Position-to-checked map; it is null until setCheckedStates is called.
    */
   public Map<Integer, Boolean> checkedStates;

   public SelectableAdapter(Context context, List items) {
      super(context, items);
   }

   public void refreshSelectAll() {
      try {
         int arc_int = 0;
         Set<Entry<Integer, Boolean>> ss = this.checkedStates.entrySet();
         ArrayList<T> arc = new ArrayList();
         Iterator iterator = ss.iterator();

         // Null values are skipped and only true ones counted; e.g. 3 items with {0:true, 1:true,
         // 2:false} give 2, so the box is unchecked.
         while(true) {
            Boolean ab;
            do {
               if(!iterator.hasNext()) {
                  if(arc_int == this.items.size()) {
                     this.getSelectAllBox().setChecked(true);
                  } else {
                     this.getSelectAllBox().setChecked(false);
                  }

                  return;
               }

               Entry name = (Entry)iterator.next();
               ab = (Boolean)name.getValue();
            } while(ab == null);

            if(ab.booleanValue()) {
               ++arc_int;
            }
         }
      } catch (Exception e) {
         // Any exception, such as a missing map or a null select-all box, is swallowed and the box
         // keeps its current state.
         ;
      }
   }

   public abstract CheckBox getSelectAllBox();
}
