/*
 * Runs a device search screen. On create it posts a signed request for shortcut keywords and shows
 * them as tappable tags in a FlowLayout; each submitted search hides the tags and posts a signed
 * keyword search. Both network callbacks hand their reply string to the handler as a Message, and
 * all parsing and view updates happen in handleMessage. Search results are copied into
 * searchResults, the same list the DeviceCataAdapter was built on, so it is updated in place
 * before notifying. Clearing the search box restores the tags, and tapping a result opens
 * DeviceDetailActivity with the device's fields as extras.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.bean.DeviceCata;
import cn.garrotro.sunjk.customview.FlowLayout;
import cn.garrotro.sunjk.support.ArrayJoiner;
import cn.garrotro.sunjk.support.DeviceParser;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.garrotro.sunjk.view.SearchView;
import cn.garrotro.sunjk.view.adapter.OnItemClickListener;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceListBean;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements SearchView.SearchCallback {

    private static int defaultSpanCount = 4;
    private static int spanCount = defaultSpanCount;

    private Context appContext;

    private List<DeviceBean> deviceList;// 数据列表

    // 用于搜索
    private List<DeviceBean> filteredDevices;

    /**
     * Message codes routed through handler: 1000 for DeviceListBean replies from searchDevices,
     * 1001 for keyword replies and 1002 for search replies.
     */
    private final int MSG_DEVICE_LIST = 1000;

    private final int MSG_SEARCH_RESULT = 1002;

    private String keywordsUrl = "https://api.service.example/health-api/shortkey/getAllMKey";
    private List<String> keywordList;
    private final int MSG_KEYWORDS = 1001;

    private String searchUrl = "https://api.service.example/health-api/device/searchDeviceByKeyword";

    private SearchView searchView;//搜索框

    private DeviceCataAdapter resultAdapter;

    private RecyclerView resultsView;

    //搜索结果集
    private List<DeviceCata> searchResults;

    //显示搜索无结果页面
    private LinearLayout emptyView;

    //标签集合
    private FlowLayout flowLayout;
    /**
     * Filled from the keyword reply, one entry per item of its data array; set to an empty array
     * when the reply string is null.
     */
    private String[] keywords;

    private String userId;

    private ArrayAdapter<String> suggestionAdapter;

    /**
     * Writes the static spanCount, so a value set once is shared by every instance for the life of
     * the process; it starts at 4.
     */
    public static void setSpanCount(int count) {
        spanCount = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        appContext = getApplicationContext();

        userId = PrefUtils.getString(appContext,"userId");

        initViews();
        // loadData only starts the keyword request; no search runs until the user submits one.
        loadData();
    }

    private void initViews() {
        //提示页面：搜索无结果
        emptyView = (LinearLayout) findViewById(R.id.search_error);

        resultsView = (RecyclerView) findViewById(R.id.main_lv_search_results);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsView.setLayoutManager(linearLayoutManager);

        // 搜索框
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        //标签
        flowLayout= (FlowLayout) findViewById(R.id.flowLayout);

        // Registers this activity for the SearchCallback events onSearchStart and onSearch.
        searchView.setSearchViewListener(this);
    }

    private void loadData() {
        loadKeywords();
    }

    //获取取关键字列表接口
    private void loadKeywords() {
        // The signed map is empty, so the signature covers only what signParams derives from the
        // timestamp; the same timeStamp string is posted as timestamp_tag.
        String timeStamp = System.currentTimeMillis() + "";
        LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
        // 生成签名
        Md5Signer signer = new Md5Signer();
        String signatures = signer.signParams(urlParams, timeStamp);
        // 获取关键字列表
        RequestParams request = new RequestParams(keywordsUrl);
        // 组合提交参数
        request.addBodyParameter("timestamp_tag", timeStamp);
        request.addBodyParameter("sign_tag", signatures);

        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String str) {
                Message message = Message.obtain();
                message.what = MSG_KEYWORDS;
                message.obj = str;
                // The reply is handed to handler rather than parsed here; handleMessage does the
                // parsing and the view changes.
                handler.sendMessage(message);
                Log.e("onSuccess", str);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException httpProgress) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failure only prints the stack trace, so no tags appear and no message is
                // shown.
                throwable.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onSearchStart(String keyword) {

    }

    @Override
    public void onSearch(String keyword) {
        // Tags are hidden before the request goes out; they come back only through the onClear
        // listener set after a result arrives.
        flowLayout.setVisibility(View.GONE);
        Log.e("搜索",keyword);
        // 使用自己的接口按关键字搜索
        searchByKeyword(keyword);

    }

    /**
     * 使用秒健数据源集成的接口进行设备搜索
     */
    private void searchDevices(String keyword) {
        // Searches through the library's health manager, passing 0L as the first argument, and
        // skips the call when no manager is set; the reply is posted to handler under
        // MSG_DEVICE_LIST and errors are ignored.
        if (MiaoApplication.getMiaoHealthManager() != null) {
            MiaoApplication.getMiaoHealthManager().fetchSearchDevice(0L, keyword, new MiaoDeviceListListener() {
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
    }

    /**
     * 使用自己的接口按关键字搜索设备
     */
    private void searchByKeyword(String keyword) {
        // keyWord is both signed and posted under the same name, with one timestamp used for the
        // signature and for timestamp_tag.
        String timeStamp = System.currentTimeMillis() + "";
        // 生成签名
        LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
        urlParams.put("keyWord", keyword);
        Md5Signer signer = new Md5Signer();
        String signatures = signer.signParams(urlParams, timeStamp);

        RequestParams request = new RequestParams(searchUrl);
        request.addBodyParameter("keyWord", keyword);
        request.addBodyParameter("timestamp_tag", timeStamp);
        request.addBodyParameter("sign_tag", signatures);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged; the previous results and views stay as they were.
                Log.e("onError", throwable.toString());
            }

            @Override
            public void onSuccess(String str) {
                Log.e("onSuccess", str);
                Message message = Message.obtain();
                message.what = MSG_SEARCH_RESULT;
                message.obj = str;
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException httpProgress) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Created by the field initializer when the activity is constructed, so it exists before
     * onCreate starts any request; it binds to the main thread's Looper, and every message is
     * handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //标签
                case MSG_KEYWORDS:
                    // 从Internet获取搜索关键字
                    String str = (String) msg.obj;
                    // A null string means there is no reply body; an empty array is set and a
                    // toast says there is no data.
                    if (str!=null){
                        try {
                            JSONObject object = new JSONObject(str);
                            JSONArray array = object.optJSONArray("data");
                            // A missing or non-array data field gives length 0, so the loop is
                            // skipped and the tags are hidden. Example: data with three objects
                            // yields three keywords, each read from its keyes field.
                            keywords=new String[array == null ? 0 : array.length()];
                            for (int i = 0; i < keywords.length; i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                String keyword = obj.optString("keyes");
                                keywords[i]=keyword;
                            }
                            if(keywords == null || keywords.length==0) {
                                flowLayout.setVisibility(View.GONE);
                            }else {
                                for (int i = 0; i < keywords.length; i++) {
                                    // Each tag is a TextView built in code with a fixed colour,
                                    // 22-pixel padding, 14sp text and the searchtextview
                                    // background.
                                    final TextView keywordView = new TextView(getApplicationContext());
                                    keywordView.setText(keywords[i]);
                                    keywordView.setTextColor(Color.parseColor("#5a5a5a"));
                                    keywordView.setPadding(22, 22, 22, 22);
                                    keywordView.setGravity(Gravity.CENTER);
                                    keywordView.setTextSize(14);
                                    keywordView.setBackgroundResource(R.drawable.searchtextview);
                                    keywordView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Fills the search box with the tag's text, with auto
                                            // search enabled first.
                                            searchView.setAutoSearch(true);
                                            searchView.setEdText(keywordView.getText().toString());
                                        }
                                    });
                                    flowLayout.addView(keywordView);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        keywords=new String[0];
                        Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }

                    break;

                //设备搜索结果
                case MSG_SEARCH_RESULT:
                    String result = (String) msg.obj;
                    // DeviceParser turns the reply into DeviceCata items, whose fields feed the
                    // result list and the detail screen.
                    ArrayList<DeviceCata> datalist= DeviceParser.parseDeviceList(result);
                    // The first reply creates searchResults; later replies clear and refill the
                    // same list, so the adapter built on it sees the new items after
                    // notifyDataSetChanged.
                    if (searchResults==null){
                        searchResults =new ArrayList<>();
                        for (int i=0;i<datalist.size();i++){
                            searchResults.add((datalist.get(i)));
                        }
                    }else{
                        searchResults.clear();
                        for (int i=0;i<datalist.size();i++){
                            searchResults.add(datalist.get(i));
                        }
                    }
                    // The adapter is created and attached once, on the first reply; after that
                    // only notifyDataSetChanged is needed, because the adapter shares
                    // searchResults.
                    if (resultAdapter==null){
                        resultAdapter =new DeviceCataAdapter(getApplicationContext(),searchResults);
                        resultsView.setAdapter(resultAdapter);
                    }else{
                        resultAdapter.notifyDataSetChanged();
                    }
                    // A non-empty list shows the results and hides the empty page, while zero
                    // items hide the list and show the empty page. Example: 2 parsed devices show
                    // the list and 0 show the empty page.
                    if (searchResults != null && searchResults.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        resultsView.setVisibility(View.VISIBLE);
                        if (resultsView.getAdapter() == null) {
                            resultsView.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }else {
                        //搜索无数据跳转空页面
                        resultsView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Set on each result; clearing the box hides the results and the empty page
                    // and brings the keyword tags back.
                    searchView.setListener(new SearchView.SearchViewListener() {
                        @Override
                        public void onClear() {
                            if (filteredDevices != null) {
                            filteredDevices.clear();
                            }
                            resultsView.setVisibility(View.GONE);
                            flowLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    });

                    // 注册事件
                    resultAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // position indexes searchResults, the list the adapter shows, so it
                            // selects the tapped device.
                            Intent intent = new Intent(SearchActivity.this, DeviceDetailActivity.class);
                            // linkType arrives as a string and is parsed to an int for the
                            // link_type extra.
                            int link_type = Integer.parseInt(searchResults.get(position).getLinkType());
                            String device_name = searchResults.get(position).getDeviceName();
                            String des_url = searchResults.get(position).getDesUrl();
                            String device_sn = searchResults.get(position).getDeviceSn();
                            String devcieId = searchResults.get(position).getDeviceId();
                            // 自己接口
                            String functi = searchResults.get(position).getFunctionTypeDes();
                            Log.e("==function_type_des==", functi);
                            // Function type text that contains commas is split into items for
                            // ArrayJoiner; for example, "a,b" gives ["a", "b"], and text without a
                            // comma stays a single item. The raw text goes under info1 and the
                            // joined form under info.
                            String[] funs = new String[]{functi};
                            if (functi.contains(",")) {
                                funs = functi.split(",");
                            }
                            String infos = ArrayJoiner.formatHealthItems(funs);
                            Log.e("==device_sn==", device_sn);
                            // The extra keys match those SearchDeviceActivity sends to
                            // DeviceDetailActivity.
                            intent.putExtra("devcieId", devcieId);
                            intent.putExtra("link_type", link_type);
                            intent.putExtra("device_name", device_name);
                            intent.putExtra("des_url", des_url);
                            intent.putExtra("device_sn", device_sn);
                            intent.putExtra("info1", functi);
                            intent.putExtra("info", infos);
                            intent.putExtra("deviceLogo", searchResults.get(position).getLogo());
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };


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
