/*
 * Searches devices by name within the device list that the library's health manager returns.
 * Submitting a query stores it in keyword, hides the keyboard and fetches the whole list. The
 * callback posts the list to handler, which keeps only devices whose name contains keyword, shows
 * them in the ListView and wires item clicks to DeviceDetailActivity. Typing between searches only
 * sets or clears the ListView's text filter, without a new request.
 */
package cn.garrotro.sunjk.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import cn.garrotro.sunjk.R;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceListBean;
import cn.jalvovio.lib.model.FunctionInfoBean;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchDeviceActivity extends AppCompatActivity {

    /**
     * The only message code the handler acts on.
     */
    private final int MSG_DEVICE_LIST = 1000;

    private SearchView  searchView;

    private ListView deviceListView;//设备列表

    private InputMethodManager inputMethodManager;

    /**
     * Set on each submit and read by the handler when the reply arrives, so a reply is filtered by
     * the latest submitted query.
     */
    private String keyword;

    /**
     * Built when the activity is constructed, so it uses the main thread's Looper and the list is
     * updated there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DEVICE_LIST:
                    final DeviceListBean listBean = (DeviceListBean) msg.obj;
                    // getData supplies the rows, and each device name is tested against keyword.
                    final ArrayList<DeviceBean> data = listBean.getData();
                    // Example: keyword "BP" with the names "BP-100" and "Scale" keeps only
                    // "BP-100"; the match is case-sensitive, and a null keyword keeps nothing.
                    final ArrayList<DeviceBean> filteredDevices = new ArrayList<>();
                    for(int i=0; i<data.size(); i++) {
                        String device_name = data.get(i).getDevice_name();
                        if(keyword != null && device_name.contains(keyword)) {
                            filteredDevices.add(data.get(i));
                        }
                    }
                    // A new adapter is built for each reply, replacing the previous list.
                    DeviceBeanAdapter adapter = new DeviceBeanAdapter(getApplicationContext());
                    adapter.setDevices(filteredDevices);
                    deviceListView.setAdapter(adapter);

                    deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(SearchDeviceActivity.this, DeviceDetailActivity.class);
                            // position indexes filteredDevices, the list given to this adapter and
                            // captured by this listener.
                            int link_type = filteredDevices.get(position).getLink_type();
                            String device_name = filteredDevices.get(position).getDevice_name();
                            String des_url = filteredDevices.get(position).getDes_url();
                            String device_sn = filteredDevices.get(position).getDevice_sn();
                            String devcieId = filteredDevices.get(position).getDevcieId();
                            ArrayList<FunctionInfoBean> function_info = filteredDevices.get(position).getFunction_info();
                            // The functional names go on as comma text under info and their ids under
                            // info1, as from the catalogue list. An empty function_info gives "".
                            String[] functions = new String[function_info.size()];
                            String[] codes = new String[function_info.size()];
                            // Example: two entries with the names "Heart rate" and "Steps" and the
                            // ids 3 and 7 give info "Heart rate,Steps" and info1 "3,7".
                            for(int i=0; i<function_info.size(); i++) {
                                FunctionInfoBean functionInfoBean = function_info.get(i);
                                functions[i] = functionInfoBean.getFunctional_name();
                                codes[i] = String.valueOf(functionInfoBean.getFunctional_id());
                            }
                            Log.e("==device_sn==",device_sn);
                            intent.putExtra("devcieId",devcieId);
                            intent.putExtra("link_type",link_type);
                            intent.putExtra("device_name",device_name);
                            intent.putExtra("des_url",des_url);
                            intent.putExtra("device_sn",device_sn);
                            intent.putExtra("info",TextUtils.join(",", functions));
                            intent.putExtra("info1",TextUtils.join(",", codes));
                            intent.putExtra("deviceLogo",filteredDevices.get(position).getLogo());
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        initViews();
        // Listeners are attached after initViews, which looks up searchView.
        setupListeners();
    }

    private void setupListeners() {
        searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.e("===search===","取消按钮");
                // Returning false keeps SearchView's default close behaviour of clearing and
                // collapsing.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("===search===","开始搜索" + query);
                // Stored before fetchDevices so that the handler filters the reply by this query.
                keyword = query;
                hideKeyboard();
                fetchDevices();
                // false lets SearchView also run its default submit action after the fetch starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("===search===","内容变化");
                // Only filters the ListView's current rows; no request is made until a query is
                // submitted.
                if(newText.isEmpty()) {
                    deviceListView.clearTextFilter();
                } else {
                    deviceListView.setFilterText(newText);
                }
                return false;
            }
        });
    }

    private void initViews() {
        deviceListView = (ListView) findViewById(R.id.device_list);

        // 获取搜索框
        searchView = (SearchView) findViewById(R.id.search_device);
        // 展开搜索框
        searchView.onActionViewExpanded();
        //显示提交按钮
        searchView.setSubmitButtonEnabled(true);
        searchView.onActionViewExpanded();
        // 获取输入键盘管理
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void hideKeyboard() {
        // Hides the keyboard only when a view holds focus, then clears the search view's focus.
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchView.clearFocus();
            }
        }
    }

    private void fetchDevices() {
        // Asks for the full list with 0L and 0, and filtering by name happens locally in handler.
        // Errors are ignored, so a failed fetch leaves the previous list on screen.
        MiaoApplication.getMiaoHealthManager().fetchDeviceList(0L, 0, new MiaoDeviceListListener() {
            @Override
            public void onDeviceLisResponse(DeviceListBean deviceListBean) {
                Message message = Message.obtain();
                message.what = MSG_DEVICE_LIST;
                message.obj = deviceListBean;
                handler.sendMessage(message);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
    @Override     //统计时长
    protected void onResume() {
        super.onResume();
        // Analytics session timing; paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
