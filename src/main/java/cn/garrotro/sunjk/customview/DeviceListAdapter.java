/*
 * Binds DeviceCata items to inflated device_list_item rows. When loading is true it adds one more
 * row at the end, a plain ProgressBar. setDevices swaps the list reference and the flag, then
 * redraws everything. Clicks and long clicks are forwarded to a single optional listener with the
 * holder's current adapter position.
 */
package cn.garrotro.sunjk.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.DeviceCata;

/**
 * 设备目录列表（device_list_item 行）；loading 为 true 时末尾多一行加载中.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    /**
     * Controls whether the footer row exists; getItemCount and getItemViewType both read it.
     */
    private boolean loading;
    private List<DeviceCata> devices;
    private OnItemClickListener onItemClickListener;

    public DeviceListAdapter(Context context, boolean loading, List<DeviceCata> devices) {
        this.context = context;
        this.loading = loading;
        this.devices = devices;
    }

    public void setDevices(List<DeviceCata> devices, boolean loading) {
        this.devices = devices;
        this.loading = loading;
        // The list is held by reference, and a full refresh follows because no per-item change is
        // tracked.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = devices == null ? 0 : devices.size();
        // A null list counts as empty. Five devices while loading gives 6 rows, and a null list
        // while loading gives one footer row.
        return loading ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer. With 5 devices and loading on, position 5 is
        // the footer.
        return loading && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // ViewHolder is abstract, so both branches create empty anonymous subclasses.
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The footer has nothing to bind. Returning here also keeps devices.get from receiving
            // a position past the end of the list.
            return;
        }
        // The adapter position indexes straight into the list, because the footer always comes
        // after the items.
        DeviceCata item = devices.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.title)).setText(item.getDeviceName());
        ((TextView) view.findViewById(R.id.des)).setText(item.getDeviceDes());
        ((TextView) view.findViewById(R.id.bind_num)).setText(Integer.parseInt(item.getBindNum()) + "人已绑定");
        // Glide.with(context) ties the image request to the lifecycle of the context given to the
        // constructor.
        Glide.with(context).load(item.getLogo()).into((ImageView) view.findViewById(R.id.device_logo));
        // The position is read when the click happens, not when the row is bound, so it stays
        // correct after items move. RecyclerView.NO_POSITION (-1) can come through while a layout
        // is pending.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the ordinary click does not fire too.
                return true;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
