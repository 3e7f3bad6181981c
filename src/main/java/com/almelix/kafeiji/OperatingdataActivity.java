/*
 * Shows the records as a list from one ArrayList that the adapter also holds, so each reply
 * changes that list in place and then notifies the adapter. onRefresh and onLoadMore set the page
 * number first and then call initData, which posts the page request with the saved user id. A
 * reply for page 1 replaces the list; a reply for a later page is appended. A failed or empty
 * later page lowers the page number again, so the next pull-up asks for the same page.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.Adapter.OperaAdapter;
import com.almelix.bean.OperaData;
import com.almelix.bean.User;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Loger;
import com.almelix.utils.xHttp;
import com.almelix.view.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Operating data: the user's drink records, newest first, 20 a page. Pull down reloads the first
 * page, pull up at the end loads the next one.
 */
public class OperatingdataActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private ListView mListView;
    private OperaAdapter operaAdapter;
    /**
     * 1-based page number sent as pagenum; changed before every request and lowered again when a
     * later page brings nothing.
     */
    private int page = 1;
    private TextView tv_title;
    /**
     * The same instance is given to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private ArrayList<OperaData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operatingdata);
        initview();
        initData();
    }

    private void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("运行数据");

        //显示数据
        mListView = (ListView) findViewById(R.id.mlistview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.coustome_view);
        refreshLayout.setOnRefreshListener(this);
        operaAdapter = new OperaAdapter(this);
        list = new ArrayList<>();
        operaAdapter.bindData(list);
        mListView.setAdapter(operaAdapter);
    }

    private void initData() {
        RequestParams params = new RequestParams(HttpUrl.EXAMINECOLLECT);
        params.addQueryStringParameter("pagesize", "20");
        // Read at request time, so onRefresh and onLoadMore must set page before calling initData.
        params.addQueryStringParameter("pagenum", String.valueOf(page));
        SharedPreferences preferences = getSharedPreferences("kafeiji_userInfo", Context.MODE_PRIVATE);
        String userStr = preferences.getString("user", "");
        // With no saved user the request is sent without a UserId.
        if (!TextUtils.isEmpty(userStr)) {
            byte[] data = Base64.decode(userStr, Base64.DEFAULT);
            Object obj = IOTools.toObject(data);
            if (obj instanceof User) {
                params.addQueryStringParameter("UserId", ((User) obj).getUser_id());
            }
        }
        // type 1: all records (type 2 would be the favourites).
        params.addQueryStringParameter("type", "1");
        xHttp.xPost(OperatingdataActivity.this, true, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Ends the pull animation as soon as a reply arrives, even if parsing then
                    // fails.
                    stopRefresh(0);
                    ArrayList<OperaData> list1 = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    // A false or missing Status leaves the list and the page number unchanged.
                    if (jsonObject.optBoolean("Status")) {
                        // A missing Results array throws, which lands in the catch below with the
                        // list untouched.
                        JSONArray array = jsonObject.getJSONArray("Results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            OperaData data = new OperaData();
                            data.setId(object.optString("Id"));
                            data.setCofeId(object.optString("cofeId"));
                            data.setRationName(object.optString("rationName"));
                            data.setBeiliang(object.optString("beiliang"));
                            data.setWater(object.optString("water"));
                            data.setPowder(object.optString("powder"));
                            data.setHotwater(object.optString("hotwater"));
                            data.setTemperature(object.optString("temperature"));
                            data.setHow(object.optString("How"));
                            data.setRationId(object.optString("rationId"));
                            data.setCreateTime(object.optString("CreateTime"));
                            data.setCoffeeName(object.optString("coffeeName"));
                            list1.add(data);
                        }
                        //如果是第一页 就清空当前的内容 重新添加
                        if (page == 1) {
                            list.clear();
                        }
                        // Rows are parsed into list1 first, so a parse error never leaves part of
                        // a page in the list.
                        list.addAll(list1);
                        operaAdapter.notifyDataSetChanged();
                        // Scrolls to the first new row: for page 3 with 40 rows already shown, (3
                        // - 1) * 20 = 40, which is row 41, the first of the new page.
                        if (page > 1 && list1.size() > 0) {
                            mListView.setSelection((page - 1) * 20);
                        } else if (page > 1) {
                            page--;     //没有更多数据，下次仍加载这一页
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The value passed is 1 here and 0 after a reply.
                stopRefresh(1);
                // Undoes onLoadMore's increment; for page 1 nothing is lowered, so a refresh keeps
                // page 1.
                if (page > 1) page--;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        Loger.e("--刷新=刷新");
        // A refresh always starts again from page 1, whatever pages have been loaded.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Loger.e("--加载=加载更多");
        // Raised before the request and lowered again by the callbacks if that page does not
        // arrive.
        page++;
        initData();
    }

    /**
     * Both the refresh and the load-more state are ended, since the callback cannot tell which
     * pull started the request.
     */
    private void stopRefresh(int result) {
        refreshLayout.loadmoreFinish(result);
        refreshLayout.refreshFinish(result);
    }
}
