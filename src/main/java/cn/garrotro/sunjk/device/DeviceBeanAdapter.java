/*
 * Renders DeviceBean items as rows showing a name, a description, a bound-user count and a logo
 * that Glide loads from a URL. setDevices replaces the list and triggers a redraw. getCount
 * returns 0 for a null list, so getItem and getView are only asked for positions that exist.
 * getView uses the holder pattern: the four child views are looked up once per inflated row and
 * reused when that row is recycled.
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
import cn.jalvovio.lib.model.DeviceBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DeviceBeanAdapter extends BaseAdapter {


    private List<DeviceBean> devices = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    public DeviceBeanAdapter(Context c) {
        this.context=c;
        devices = new ArrayList<DeviceBean>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference passed in, not a copy; null is allowed and leaves the list showing no
     * rows.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only freshly inflated rows
        // call findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.desView = (TextView) convertView.findViewById(R.id.des);
            holder.bindNumView = (TextView) convertView.findViewById(R.id.bind_num);
            holder.logoView = (ImageView) convertView.findViewById(R.id.device_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String device_name = devices.get(position).getDevice_name();
        int bindnum = devices.get(position).getBindnum();
        String device_des = devices.get(position).getDevice_des();
        holder.titleView.setText(device_name);
        // The count is an int, so a value of 3 is shown as "3" followed by the fixed suffix.
        holder.bindNumView.setText(bindnum + "人已绑定");
        holder.desView.setText(device_des);
        String logo  = devices.get(position).getLogo();
        // Glide loads the URL asynchronously, and calling into() on a recycled ImageView replaces
        // any earlier request for that view, so a reused row shows the new item's logo.
        Glide.with(context).load(logo).into(holder.logoView);
        return convertView;
    }

    static class ViewHolder {
        /**
         * 设备logo
         **/
        private ImageView logoView;
        /**
         * 设备名称
         **/
        private TextView titleView;
        /**
         * 设备描述
         **/
        private TextView desView;
        /**
         * 绑定人数
         **/
        private TextView bindNumView;
    }
}
