/*
 * Shows the user's saved drink settings in a pull-to-refresh list with a swipe menu, loading them
 * page by page from HttpUrl.EXAMINECOLLECT. initData builds each request from the page field and
 * the user id stored in preferences. Its success callback either replaces (page 1) or extends the
 * shared list that the adapter shows. Swiping a row offers rename and delete. Rename opens
 * ItemuserActivity and, when a name comes back, posts it for the remembered OffeeId and reloads
 * page 1; delete posts a request and drops the row locally. Tapping a row writes its settings into
 * preferences keyed by drink type, switches MainActivity's pager and closes this screen together
 * with SetActivity.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.Adapter.CollectAdapter;
import com.almelix.bean.CollectData;
import com.almelix.bean.User;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.PullToRefreshLayout;
import com.almelix.view.swipemenulistview.SwipeMenu;
import com.almelix.view.swipemenulistview.SwipeMenuCreator;
import com.almelix.view.swipemenulistview.SwipeMenuItem;
import com.almelix.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CollectActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

    private PullToRefreshLayout refreshLayout;
    private SwipeMenuListView mListView;
    private CollectAdapter collectAdapter;
    /**
     * One-based page number sent as pagenum. Refresh resets it to 1 and load-more increments it; a
     * failed load, or an empty page after the first, steps it back.
     */
    private int page = 1;
    private TextView tv_title;
    private ImageView iv_right_set;
    /**
     * Request code that onActivityResult matches to route the new name from ItemuserActivity into
     * httprename.
     */
    private static final int RENAME_REQ = 10124;
    /**
     * Id of the row last used in the swipe menu. httprename reads it after ItemuserActivity
     * returns, so onMenuItemClick must set it before edit() starts that screen.
     */
    private String OffeeId;
    /**
     * Rows shown by the adapter. Positions from the menu and click callbacks index straight into
     * this list.
     */
    private List<CollectData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Views, adapter and list must exist before initData runs, because its callback uses all
        // three.
        initview();
        initData();
    }

    private void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收藏");

        //显示数据
        mListView = (SwipeMenuListView) findViewById(R.id.mlistview);
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.coustome_view);
        refreshLayout.setOnRefreshListener(this);
        collectAdapter = new CollectAdapter(this);
        // The adapter is attached to mListView only inside initData's success callback, so the
        // list view has no adapter until the first load returns.
        list = new ArrayList<>();

        //左滑操作
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds two items for each row. The order they are added in sets the index passed to
            // onMenuItemClick: 0 is rename and 1 is delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(Utils.dip2px(CollectActivity.this, 90));
                // set item title
                openItem.setTitle("重命名");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(Utils.dip2px(CollectActivity.this, 90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position indexes list directly, because the adapter is bound to this same list.
                CollectData item = list.get(position);
                // Stored in the field, not passed along, because the rename result arrives later
                // in onActivityResult.
                OffeeId = item.getId();
                switch (index) {
                    case 0:      //重命名

                        edit();
                        break;
                    case 1:       //删除
                        // The row is removed locally right away. The delete request's callbacks
                        // are empty, so the server's answer does not change the list.
                        delete(OffeeId);
                        list.remove(position);
                        collectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        mListView.setOnItemClickListener(this);


    }

    private void delete(String OffeeId) {
        // Sends the row id with type 2 to HttpUrl.COLLECT; initData also sends type 2.
        RequestParams params = new RequestParams(HttpUrl.COLLECT);
        params.addQueryStringParameter("OffeeId", OffeeId);
        params.addQueryStringParameter("type", "2");
        xHttp.xPost(CollectActivity.this, true, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void edit() {

        // Starts ItemuserActivity with tag 5 for a result. onActivityResult expects the new name
        // in its "data" extra.
        Intent intent = new Intent(CollectActivity.this, ItemuserActivity.class);
        intent.putExtra("tag", 5);
        startActivityForResult(intent, RENAME_REQ);


    }

    private void initData() {
        // A page size of 20 is also used by setSelection((page - 1) * 20) below, so the two must
        // change together.
        RequestParams params = new RequestParams(HttpUrl.EXAMINECOLLECT);
        params.addQueryStringParameter("pagesize", "20");
        params.addQueryStringParameter("pagenum", String.valueOf(page));
        // The user is stored as a Base64 string of a serialized object under "user". If that
        // string is empty or does not decode to a User, the request goes out without UserId.
        SharedPreferences preferences = getSharedPreferences("kafeiji_userInfo", Context.MODE_PRIVATE);
        String userStr = preferences.getString("user", "");
        User user;
        if (!TextUtils.isEmpty(userStr)) {
            byte[] data = Base64.decode(userStr, Base64.DEFAULT);
            Object obj = IOTools.toObject(data);
            if (obj instanceof User) {
                user = (User) obj;
                String UserId = user.getUser_id();
                params.addQueryStringParameter("UserId", UserId);
            }
        }
        params.addQueryStringParameter("type", "2");
        xHttp.xPost(CollectActivity.this, true, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // Any successful response ends both the refresh and the load-more indicators
                    // with code 0.
                    stopRefresh(0);

                    ArrayList<CollectData> list1 = new ArrayList<>();
                    // A null body shows an empty list and stops here.
                    if(result == null){
                        list.clear();
                        collectAdapter.bindData((ArrayList<CollectData>) list);
                        mListView.setAdapter(collectAdapter);
                        collectAdapter.notifyDataSetChanged();
                        return;
                    }else if(result.equals("")){
                        // An empty body also clears the list and rebinds the adapter.
                        list.clear();
                        collectAdapter.bindData((ArrayList<CollectData>) list);
                        mListView.setAdapter(collectAdapter);
                        collectAdapter.notifyDataSetChanged();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("Status")) {
                        JSONArray array = jsonObject.getJSONArray("Results");
                        // Rows are applied when the page has rows, or when it is page 1, so an
                        // empty first page still clears the list. An empty later page goes to the
                        // else branch. For example, at page 3 with no rows, page drops to 2 and
                        // the next load-more asks for page 3 again.
                        if (array.length() > 0 || page == 1) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                CollectData data = new CollectData();
                                data.setId(object.optString("Id"));
                                data.setRationName(object.optString("rationName"));
                                data.setBeiliang(object.optString("beiliang"));
                                data.setWater(object.optString("water"));
                                data.setPowder(object.optString("powder"));
                                data.setHotwater(object.optString("hotwater"));
                                data.setTemperature(object.optString("temperature"));
                                data.setCategoryId(object.optString("categoryId"));
                                data.setHow(object.optString("How"));
                                data.setRationId(object.optString("rationId"));
                                data.setCreateTime(object.optString("CreateTime"));
                                data.setCoffeeName(object.optString("coffeeName"));
                                list1.add(data);
                            }

                            //每次回去数据 如果是第一页 就清空当前的内容 重新添加
                            if (page > 1) {
                                // Scrolls to the first row of the new page: for page 3 that is
                                // position 40, just after the 40 rows already loaded.
                                mListView.setSelection((page - 1) * 20);
                            } else if (page == 1) {
                                // The first page replaces the whole list, so refresh and rename
                                // reloads do not duplicate rows.
                                list.clear();
                            }
                            list.addAll(list1);
                            // bindData takes an ArrayList. list is only ever assigned an ArrayList
                            // in initview, so the cast holds.
                            collectAdapter.bindData((ArrayList<CollectData>) list);
                            mListView.setAdapter(collectAdapter);
                            collectAdapter.notifyDataSetChanged();
                        } else {
                            page--;     //没有更多数据，下次仍加载这一页
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Code 1 reports failure to the layout. The page is stepped back so a failed
                // load-more retries the same page, but it never goes below 1.
                stopRefresh(1);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of RESULT_OK that carries an intent is handled.
        if (resultCode != RESULT_OK)  return ;

        if (data == null)  return ;

        switch (requestCode) {
            case RENAME_REQ:
                // The new name from ItemuserActivity is sent for the OffeeId saved when rename was
                // tapped.
                String coffeeName = data.getStringExtra("data");
                httprename(coffeeName);
                break;
        }
    }

    private void httprename(String coffeeName) {
        RequestParams params = new RequestParams(HttpUrl.RENAMECOLLECT);
        params.addQueryStringParameter("Id", OffeeId);
        params.addQueryStringParameter("coffeeName", coffeeName);
        xHttp.xPost(CollectActivity.this, true, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("Status")) {
                        // On success, paging goes back to page 1 and the list reloads so the
                        // renamed row shows. The notifyDataSetChanged here runs before that reload
                        // returns.
                        page = 1;
                        initData();
                        collectAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
        // The indicator is closed at once with code 0, before the request is sent. Page 1 then
        // makes initData replace the list.
        Loger.e("--刷新=刷新");
        stopRefresh(0);
        page = 1;
        initData();

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Loger.e("--加载=加载更多");
        // Incremented before initData so the request asks for the next page. An empty or failed
        // result decrements it again.
        page++;
        stopRefresh(0);
        initData();
    }


    /**
     * Passes the same code to both finish calls so whichever gesture is active ends. Here 0 is
     * used on success or at the start of a load, and 1 on error.
     */
    private void stopRefresh(int result) {
        refreshLayout.loadmoreFinish(result);
        refreshLayout.refreshFinish(result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local page is the MainActivity pager index and hides the paging field inside this
        // method.
        int  page=0;
        CollectData collectData = list.get(position);
        if(collectData!=null) {
            Loger.e("collectData========================", collectData.toString());
            // type names the preference group for the drink. Each rationName is checked in turn,
            // for example 拿铁 gives index 2 and "latte". A name matching none of them leaves type
            // null and the index at 0.
            String type = null;
            if (collectData.getRationName().equals("意式咖啡")) {
                page=0;
                type = "italian";
            }
            if (collectData.getRationName().equals("美式咖啡")) {
                page=1;
                type = "american";
            }
            if (collectData.getRationName().equals("拿铁")) {
                page=2;
                type = "latte";
            }
            // Both 热水 and 温水 lead to the same "water" group and index 3.
            if (collectData.getRationName().equals("热水")||(collectData.getRationName().equals("温水"))) {
                page=3;
                type = "water";
            }
            if (collectData.getRationName().equals("高压冲泡")) {
                page=4;
                type = "brew";
            }
            // Four string fields of the row are parsed into ints: hotwater to measure_type, powder
            // to milk, water to water_yield, and temperature to temperature. A non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            PreferenceUtils.setPrefInt(this, type, "measure_type", Integer.parseInt(collectData.getHotwater()));
            PreferenceUtils.setPrefInt(this, type, "milk", Integer.parseInt(collectData.getPowder()));
            PreferenceUtils.setPrefInt(this, type, "water_yield", Integer.parseInt(collectData.getWater()));
            PreferenceUtils.setPrefInt(this, type, "temperature", Integer.parseInt(collectData.getTemperature()));

            // Uses the static pager on MainActivity and scrolls smoothly to the chosen tab.
            MainActivity.mViewPager.setCurrentItem(page,true);



        }
        // SetActivity is closed too if its static instance is set, so both screens close after a
        // row is chosen.
        if (SetActivity.mInstace != null) SetActivity.mInstace.finish();
        finish();
    }

}
