/*
 * Feeds a list view with one row per DeviceEntry, showing only the entry's name. setDevices swaps
 * the backing list and asks the list to redraw. getView inflates a row once and caches its
 * TextView in a ViewHolder stored as the row's tag, so recycled rows skip the lookup.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.DeviceEntry;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    private List<DeviceEntry> devices = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    public BluetoothDeviceAdapter(Context c) {
        this.context=c;
        devices = new ArrayList<DeviceEntry>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show on
     * the next redraw; passing null makes getCount report 0, so no positions are asked for.
     */
    public void setDevices(List<DeviceEntry> devices) {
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
        // convertView is null only when there is no recycled row to reuse; a recycled row's tag
        // already holds the holder made in this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bluetooth_list_item, parent, false);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String deviceName = devices.get(position).getName();
        holder.deviceName.setText(deviceName);

        return convertView;
    }

    static class ViewHolder {
        private TextView deviceName;
    }
}
