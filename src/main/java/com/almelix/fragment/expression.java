/*
 * Builds a paged picker of emoticon images fetched from HttpUrl.BROW and sends a command for the
 * tapped one. onCreateView inflates the layout, initview finds the dot container and ViewPager,
 * and initData starts the request. The success callback parses each result into a BrowData, slices
 * the list into pages of twelve, gives each page a GridView with its own FaceAdapter, then calls
 * InitViewPager to attach the pages and one indicator dot per page. A tap swaps images using the
 * shared checkImg and checkposition fields, then publishes a command through MainActivity only
 * when the device is online and on the stored ssid.
 */
package com.almelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.Adapter.FaceAdapter;
import com.almelix.bean.BrowData;
import com.almelix.kafeiji.MainActivity;
import com.almelix.kafeiji.R;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class expression extends Fragment {

    private ViewPager mViewPager;
    /**
     * Screen density, used to turn the dot spacing from dp into pixels in InitViewPager.
     */
    private float mScale;
    private ViewGroup group;
    private ImageView[] tips;
    /**
     * Number of pages: the result count divided by twelve and rounded up.
     */
    private int pager;
    ArrayList<View> pageViews;
    private View pageView;
    private GridView mGridView;
    private FaceAdapter adapter;
    private List<FaceAdapter> faceAdapters;
    private xHttp http;
    /**
     * Image view currently showing the big picture; null until the first tap, and compared by
     * reference to detect a new selection.
     */
    private ImageView checkImg;
    /**
     * Index of the selected item in the full brows list, not a page position; starts at 0.
     */
    private int checkposition;
    private String iconid = "";//表情ID

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.expression_fragment, container, false);
        //获取当前的分辨率密度
        mScale = getResources().getDisplayMetrics().density;
        http = xHttp.getInstance(getActivity());
        // Must run before initData, because the success callback ends in InitViewPager, which uses
        // group and mViewPager.
        initview(view);
        initData();
        return view;
    }

    private void initData() {
        RequestParams params = new RequestParams(HttpUrl.BROW);
        http.xGet(getActivity(), true, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null) {
                    return; // the fragment has left its screen
                }
                try {
                    List<BrowData> brows = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean yields false when Status is missing, which skips the whole build
                    // and leaves the pager empty.
                    boolean status = jsonObject.optBoolean("Status");
                    if (status) {
                        JSONArray Results = jsonObject.getJSONArray("Results");
                        // Ceiling division: 25 results gives 25 % 12 = 1, so 25 / 12 + 1 = 3
                        // pages, while 24 results gives exactly 2.
                        pager = Results.length() % 12 == 0 ?
                                Results.length() / 12 : (Results.length() / 12 + 1);
                        Loger.i("pager=" + pager);
                        if (Results.length() > 0) {
                            JSONObject results;
                            for (int i = 0; i < Results.length(); i++) {
                                results = Results.getJSONObject(i);
                                BrowData data = new BrowData();
                                // The opt getters return 0 or an empty string for a missing key
                                // instead of throwing, so a partial entry still becomes a
                                // BrowData.
                                data.setId(results.optInt("Id"));
                                data.setImg(results.optString("img"));
                                Loger.e("object.optString(\"img\")==========================", results.optString("img"));
                                data.setImgb(results.optString("imgb"));
                                data.setStyleId(results.optString("StyleId"));
                                data.setThe(results.optString("The"));
                                brows.add(data);
                            }
                            Loger.e("array.length()/12==========================", String.valueOf(pager));
                        } else {
                            // An empty Results array stops here, before any page or dot is
                            // created.
                            return;
                        }
                        /*
                         * 初始化 VIEW
                         */
                        pageViews = new ArrayList<>();
                        faceAdapters = new ArrayList<>();
                        for (int i = 0; i < pager; i++) {
                            // Inflated without a parent; the PagerAdapter adds it to the ViewPager
                            // later, in instantiateItem.
                            pageView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.item_girdview, null);
                            mGridView = (GridView) pageView.findViewById(R.id.mgridview);
                            Loger.e("==========pager================", String.valueOf(pager));
                            // 每一页先实例化数据
                            int startIndex = i * 12 + 0;
                            int endIndex = i * 12 + 12;
                            if (endIndex > Results.length()) {
                                endIndex = Results.length();
                            }
                            adapter = new FaceAdapter(getActivity());
                            // subList is a view backed by brows, so the adapter reads the same
                            // BrowData objects the click handler later looks up by global index.
                            adapter.setData(brows.subList(startIndex, endIndex));
                            mGridView.setAdapter(adapter);
                            faceAdapters.add(adapter);
                            // Each listener captures its own page's startIndex, so the same
                            // handler code can turn a page position into a global one.
                            adapter.setOnImageClickLinstener(new FaceAdapter.OnViewClickLinstener() {
                                @Override
                                public void onImageClick(ImageView iv_face, int position, List<BrowData> data) {
                                    // position is relative to this page's slice, so it indexes
                                    // data, not brows.
                                    BrowData browdata = data.get(position);
                                    // Read before checkposition changes below, so it is the
                                    // previously selected item, which gets its normal img back.
                                    // checkposition counts across all pages.
                                    BrowData checkedData = brows.get(checkposition);
                                    ImageOptions build = new ImageOptions.Builder()
                                            .setCrop(true)
                                            .setImageScaleType(ImageView.ScaleType.CENTER)
                                            .build();
                                    // Tapping the already selected view skips the restore and only
                                    // rebinds its big picture; tapping any other view first
                                    // restores the old one to img.
                                    if (checkImg != iv_face) {
                                        //普通图片
                                        x.image().bind(checkImg, HttpUrl.ALMELIX_SERVER_URL + checkedData.getImg(), build);
                                        checkImg = iv_face;
                                        // Global index example: position 3 on the second page,
                                        // whose startIndex is 12, stores 15.
                                        checkposition = startIndex + position;
                                    }
                                    //点击图片
                                    x.image().bind(iv_face, HttpUrl.ALMELIX_SERVER_URL + browdata.getImgb(), build);
                                    //AA df 00 03 55
                                    int id = browdata.getId();
                                    iconid = Utils.intHexString(id);
                                    // An empty conversion result sends nothing and shows no
                                    // message.
                                    if (!iconid.isEmpty()) {
                                        String command = "AA " + iconid + " 00 03 55";
                                        //获取设备号
                                        String device_id = PreferenceUtils.getPrefString(getActivity(), "McottData", "id", "");
                                        Loger.e("device_id===================", device_id);
                                        Loger.e("command===================", command);
                                        //获取ssid
                                        String ssid = PreferenceUtils.getPrefString(getActivity(), "McottData", "ssid", "");
                                        //判断设备是否在线
                                        if (MainActivity.online.equals("0")){
                                            //设备不在线
                                            Utils.makeToast(getActivity(), "设备不在线",
                                                    Toast.LENGTH_SHORT,R.style.Lite_Animation_Toast);
                                        }else {
                                            //设备在线
                                            if (MainActivity.ssid.equals(ssid)){
                                                // Passes the device id plus "/in", the command text,
                                                // and the fixed arguments 0 and false, then shows a
                                                // sending toast.
                                                MainActivity.mapi.publishCommand(device_id + "/in",command, 0, false);
                                                Utils.makeToast(getActivity(), "发送中...",
                                                        Toast.LENGTH_SHORT,R.style.Lite_Animation_Toast);
                                            }else {
                                                Utils.makeToast(getActivity(), "请保证咖啡机和您的手机在同一网段",
                                                        Toast.LENGTH_SHORT,R.style.Lite_Animation_Toast);
                                            }
                                        }
                                    }
                                }
                            });
                            // 每个页面的view数据
                            pageViews.add(pageView);
                        }
                        /**
                         * 执行初始化
                         */
                        InitViewPager();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; pages built before the failure stay
                    // unattached because InitViewPager is not reached.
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

    private void initview(View view) {
        group = (ViewGroup) view.findViewById(R.id.viewGroup);
        mViewPager = (ViewPager) view.findViewById(R.id.mviewpager);
    }

    /*
 *
 * viewPager适配器
 *
 */
    private void InitViewPager() {
        // Clears dots from any earlier response, so repeated calls do not stack them.
        group.removeAllViews();
        tips = new ImageView[pageViews.size()];
        for (int i = 0; i < tips.length; i++) {
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 9 dp to pixels with rounding: at density 2.0, 9 * 2 + 0.5 = 18.5, which
            // truncates to 18.
            int padding = (int) (9 * mScale + 0.5f);
            // Only a left margin, so the dots are spaced apart with no extra space after the last
            // one.
            mLayoutParams.setMargins(padding, 0, 0, 0);
            ImageView mImageView = new ImageView(getActivity());
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = mImageView;
            // Dot 0 starts focused to match setCurrentItem(0) below.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
            }
            group.addView(tips[i], mLayoutParams);
        }
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so a plain reference
                // check matches page and key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            // Removes the prebuilt page but keeps it in pageViews, so the same view is re-added if
            // the user swipes back.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Registered after the adapter, so each page change moves the focused dot.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /*
     * 页卡切换监听
     */

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the index within 0 to pageViews.size() - 1, matching tips, which has one dot
            // per page.
            position = position % pageViews.size();
            setImageBackground(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Focuses exactly the dot at selectItems and blurs every other, so one dot stays
         * highlighted.
         */
        private void setImageBackground(int selectItems) {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }

        }

    }
}
