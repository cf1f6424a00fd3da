/*
 * Binds a list of BindDevice entries to list rows and reuses row views through a ViewHolder stored
 * as each view's tag. setItems swaps the backing list and triggers a redraw. getView fills each
 * row with a joined data-source label, a description and an icon loaded through Glide. It treats
 * the final position as the phone's own entry, with fixed text and image.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.BindDevice;
import cn.garrotro.sunjk.bean.DataSource;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list. setItems may replace it with null, and getCount then reports zero
     * rows.
     */
    private List<BindDevice> items = null;

    private LayoutInflater inflater = null;
    private Context context = null;

    public DeviceListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }


    /**
     * Keeps the caller's list by reference rather than copying it, then notifies the list widget
     * so it redraws with the new contents.
     */
    public void setItems(List<BindDevice> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its children only when no recycled row is offered. A
        // recycled row reuses the holder cached in its tag, so the lookups run once per row view.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.mydevice_list_item, parent, false);

            holder.sourceView = (TextView) convertView.findViewById(R.id.device_source);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.mydevice_des);
            holder.iconView = (ImageView) convertView.findViewById(R.id.mydevice_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //判断不是自身id（假id）的情况
        if (position != items.size() - 1) {
            // Every position but the last is a bound device. Its data-source names are joined with
            // a full-width comma and the last name gets the suffix, so names A and B give
            // "A，B数据源". An empty source list leaves the label empty.
            ArrayList<DataSource> sources = items.get(position).getDataSources();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sources.size(); i++) {
                String des = sources.get(i).getName();
                if (i == sources.size() - 1) {
                    sb.append(des).append("数据源");
                } else {
                    sb.append(des).append("，");
                }
            }
            holder.sourceView.setText(sb.toString());
            String des = items.get(position).getDescription();
            holder.descriptionView.setText(des);
            String url = items.get(position).getIconUrl();
            //判断url为空的情况
            if (url == null || "".equals(url.trim())) {

                // A null or whitespace-only icon URL falls back to the bundled icon image.
                Glide.with(context).load(R.drawable.icon).into(holder.iconView);
            } else {
                Glide.with(context).load(url).into(holder.iconView);
            }
        } else {
            // The last position always shows the fixed local-phone text and image whatever that
            // item holds, so callers must place that entry at the end of the list.
            holder.sourceView.setText("运动数据源");
            holder.descriptionView.setText("本机");
            Glide.with(context).load(R.drawable.pic_phone).into(holder.iconView);
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView sourceView;
        private TextView descriptionView;
        private ImageView iconView;
    }

}
