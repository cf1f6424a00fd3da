/*
 * Binds DeviceCata items into the same row layout used by the bean adapter, through the base
 * recycler adapter's getItemLayoutId and bindItemView hooks. Each row shows a title, a
 * description, a bound count and a logo that Glide loads.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.widget.ImageView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.bean.DeviceCata;
import cn.garrotro.sunjk.view.adapter.BaseRecyclerAdapter;
import cn.garrotro.sunjk.view.adapter.ViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

public class DeviceCataAdapter extends BaseRecyclerAdapter<DeviceCata> {

	public DeviceCataAdapter(Context context, List<DeviceCata> datas) {
		super(context, datas);
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.device_list_item;
	}

	@Override
	protected void bindItemView(ViewHolder holder, int position, DeviceCata item) {
		final String title = item.getDeviceName();
		// getBindNum returns a String, and it must be a plain integer such as "7"; anything else
		// makes parseInt throw NumberFormatException.
		final int bindNum = Integer.parseInt(item.getBindNum());
		final String des = item.getDeviceDes();
		holder.setText(R.id.title, title);
		holder.setText(R.id.bind_num, bindNum + "人已绑定");
		holder.setText(R.id.des, des);

		String logoUrl = item.getLogo();
		ImageView logoView = holder.getImageView(R.id.device_logo);
		Glide.with(context).load(logoUrl).into(logoView);

	}

}
