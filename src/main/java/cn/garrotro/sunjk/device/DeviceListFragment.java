/*
 * Shows the devices of one category as a paged list, 20 per request, and opens a detail screen
 * when a row is tapped. reload resets to page 1 and calls requestDevices. The HTTP callback passes
 * the raw response to a main-looper handler, which appends the parsed page to cataItems, updates
 * hasMore and rebinds the scroll and click listeners. Scrolling to the last row while hasMore is
 * set schedules the next page after one second. The loading flag, cleared when each request
 * finishes, keeps only one such load pending.
 */
package cn.garrotro.sunjk.device;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.bean.DeviceCata;
import cn.garrotro.sunjk.customview.DeviceListAdapter;
import cn.garrotro.sunjk.support.ArrayJoiner;
import cn.garrotro.sunjk.support.DeviceParser;
import cn.jalvovio.lib.model.DeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DeviceListFragment extends BaseFragment {
    private static final String TAG = "wwl DeviceListFragment";
    private String deviceListUrl = "https://api.healthapp.example/sunhealthy-api/device/getDeviceByClass";    //根据设备种类获取设备列表
    public RecyclerView recyclerView;
    /**
     * Shared with deviceAdapter from findViews on: reload clears it and each loaded page appends
     * to it, so the adapter shows these changes and click positions index into it directly.
     */
    private ArrayList<DeviceCata> cataItems;
    /**
     * Set only by newInstance and sent as deviceCataId with every request.
     */
    private long cataId;
    /**
     * 列表加载布局
     */
    private RelativeLayout loadingLayout;
    private TextView noDataView;
    private DeviceListAdapter deviceAdapter;
    private ArrayList<DeviceBean> beans;
    private RefreshListener refreshListener;
    private LinearLayoutManager layoutManager;
    private final int MSG_LIST_LOADED = 1001;
    private final int MSG_NO_DATA = 1002;
    /**
     * Page number starting at 1; reload sets it back to 1, and the scroll listener increments it
     * just before each next-page request.
     */
    private int page = 1;
    /**
     * 是否还有下一页
     **/
    private boolean hasMore = false;
    /**
     * 加载状态
     **/
    boolean loading;


    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    // 加载更多
    public void loadNextPage() {
        // Uses the page value the scroll listener has already advanced; calling it without
        // changing page fetches the same page again.
        requestDevices();
    }

    public static DeviceListFragment newInstance(long cataId) {
        DeviceListFragment fragment = new DeviceListFragment();
        // The id is stored on the instance directly, before the fragment is attached.
        fragment.cataId = cataId;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void initViews() {
        // findViews must run first, because reload reads recyclerView, noDataView and
        // loadingLayout and works on the list findViews creates.
        findViews();
        reload();
    }

    public void reload() {
        page = 1;
        // Clearing in place keeps the adapter pointed at the same list, so it shows nothing until
        // the first page arrives.
        if (cataItems != null && cataItems.size() != 0) {
            cataItems.clear();
        }
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(cataItems, true);
        }
        recyclerView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        // Only the loading view stays visible until the handler receives MSG_LIST_LOADED or
        // MSG_NO_DATA.
        loadingLayout.setVisibility(View.VISIBLE);
        requestDevices();
    }


    /**
     * 绑定相关控件监听器　
     */
    private void bindListeners() {
        // bindListeners runs after every response, so earlier scroll listeners are removed first;
        // otherwise each load would add another listener and schedule duplicate page loads.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scheduling happens only when hasMore is set, no load is pending, and
                // the last visible position + 1 equals the adapter's item count. loading stops repeated scroll
                // events from scheduling more loads during the 1000 ms delay.
                if (hasMore && (layoutManager.findLastVisibleItemPosition() + 1 == deviceAdapter.getItemCount()) && !loading) {
                    // For example, with 20 rows loaded the check passes once row index 19 is
                    // visible, since 19 + 1 == 20; page then goes from 1 to 2 after the delay.
                    loading = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;              //加载下一页
                            loadNextPage();
                        }
                    }, 1000);
                }
            }
        });

        deviceAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                // getLinkType must be an integer string, or parseInt throws and the detail screen
                // is not opened.
                int linkType = Integer.parseInt(cataItems.get(position).getLinkType());
                String deviceName = cataItems.get(position).getDeviceName();
                String des_url = cataItems.get(position).getDesUrl();
                String device_sn = cataItems.get(position).getDeviceSn();
                String devcieId = cataItems.get(position).getDeviceId();
                String deviceLogo = cataItems.get(position).getLogo();
                String info = cataItems.get(position).getFunctionTypeDes();
                Log.e("==function_type_des11==",info);
                String info1="";
                // A comma-separated value is split into its parts, so "a,b" becomes two items; a
                // value without commas is wrapped in a one-element array, so formatHealthItems
                // always receives an array.
                if(info.contains(",")){
                    String[] split = info.split(",");
                    info1 = ArrayJoiner.formatHealthItems(split);
                }else {
                    String[] strings=new String[1];
                    strings[0]=info;
                    info1 = ArrayJoiner.formatHealthItems(strings);
                }

                Log.e("==functionInfo==",info1);


                Log.e("==device_sn==", device_sn);
                // These extra keys, including the spelling "devcieId", must match the keys
                // DeviceDetailActivity reads.
                intent.putExtra("devcieId", devcieId);
                intent.putExtra("link_type", linkType);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("des_url", des_url);
                intent.putExtra("device_sn", device_sn);
                intent.putExtra("info", info1);  //设备功能分割后
                intent.putExtra("info1", info);    //设备功能分割前
                intent.putExtra("deviceLogo", deviceLogo);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });


    }


    /**
     * Results are appended to cataItems. hasMore depends on the count the latest page returned: 20
     * or more items gives true and fewer gives false. For example, a page of 20 items gives true,
     * and 12 gives false.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIST_LOADED:
                    if (refreshListener != null) {
                        refreshListener.onRefreshFinished();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    String resultList = (String) msg.obj;
                    // Taken before the append, so the difference is the size of this page alone,
                    // not the running total.
                    int sizeBefore = cataItems.size();
                    cataItems.addAll(DeviceParser.parseDeviceList(resultList));
                    Log.e("AAAA", cataId + ":" + cataItems.size());
                    // After the append the list is empty only when no page has produced items,
                    // which is the no-data case.
                    if (cataItems == null || cataItems.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        deviceAdapter.setDevices(cataItems, false);
                        hasMore = false;
                    } else {
                        if (cataItems.size() - sizeBefore < 20) {
                            deviceAdapter.setDevices(cataItems, false);
                            hasMore = false;
                        } else {
                            deviceAdapter.setDevices(cataItems, false);
                            hasMore = true;
                        }
                    }
                    bindListeners();
                    break;
                case MSG_NO_DATA:
                    if (refreshListener != null) {
                        refreshListener.onRefreshFinished();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    // On failure the rows already loaded stay in place; the no-data text appears
                    // only when there are none, for example when the first page fails.
                    noDataView.setVisibility(cataItems.isEmpty() ? View.VISIBLE : View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    bindListeners();
                    break;
            }
        }
    };


    private void findViews() {
        noDataView = (TextView) rootView.findViewById(R.id.no_data_textview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.device_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
        cataItems = new ArrayList<DeviceCata>();
        deviceAdapter = new DeviceListAdapter(getContext(), true, cataItems);
        recyclerView.setAdapter(deviceAdapter);
    }

    /**
     * 根据设备种类获取设备列表
     */
    public void requestDevices() {
        final String timestamp = "" + System.currentTimeMillis();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The signed map and the request body are built from the same cataId, page and size, so
        // the signature covers the values that are sent.
        params.put("deviceCataId", String.valueOf(cataId));
        params.put("page", String.valueOf(page));
        // The page size of 20 matches the threshold the handler uses to set hasMore, so the two
        // must be changed together.
        params.put("size", String.valueOf(20));
        String sign = new Md5Signer().signParams(params, timestamp);
        RequestParams request = new RequestParams(deviceListUrl);
        request.addBodyParameter("deviceCataId", String.valueOf(cataId));
        request.addBodyParameter("page", String.valueOf(page));
        request.addBodyParameter("size", String.valueOf(20));
        request.addBodyParameter("timestamp_tag", timestamp);
        request.addBodyParameter("sign_tag", sign);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("getDeviceCata1111", s);
                // Parsing is left to the handler, so cataItems and the views are only touched on
                // the main thread.
                Message msg = Message.obtain();
                msg.what = MSG_LIST_LOADED;
                msg.obj = s;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("getAllDeviceCata", "onError");
                // An error sends MSG_NO_DATA; a cancelled request sends no message, so the views
                // keep whatever state they had.
                handler.sendEmptyMessage(MSG_NO_DATA);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                Log.e("getAllDeviceCata", "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e("getAllDeviceCata", "onFinished");
                // Posted to the main looper, so loading is reset on the same thread where the
                // scroll listener reads it; xUtils calls onFinished after success, error and
                // cancel alike, so the next scroll can schedule another load.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                    }
                });
            }
        });
    }

    /**
     * 刷新接口回调
     */
    public interface RefreshListener {
        /**
         * Called once for each handled response, success or error, after the views are updated;
         * DeviceFragment uses it to stop its refresh spinner.
         */
        void onRefreshFinished();
    }

}
