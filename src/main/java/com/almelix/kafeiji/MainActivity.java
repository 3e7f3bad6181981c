/*
 * Drives a networked coffee machine from one screen. onCreate fetches the user's device list over
 * HTTP, keeps the chosen device in the McottData preferences and opens an MQTT session; incoming
 * payloads set the power state, run a progress ring while a drink is made, or raise alarm toasts.
 * A five-page ViewPager shows one drink per page, and a shared adjust popup with four seekbars
 * saves amounts per drink group in preferences while a Handler resizes the page images. Button
 * clicks read those saved amounts back, build a CoffeeInfo command and publish it to the device's
 * write topic.
 */
package com.almelix.kafeiji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.almelix.Adapter.PoptopAdapter;
import com.almelix.bean.CoffeeInfo;
import com.almelix.bean.McottData;
import com.almelix.bean.User;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.RoundProgressBar;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.mqttservice2.MqttServiceAPI;
import com.mxchip.mqttservice2.MqttServiceListener;
import com.mxchip.wifiman.EasyLinkWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

/**
 * Serves as click listener for the main-screen views (onClick) and as item listener for the device
 * list in the top popup (onItemClick); views inside the popups use the inner SetOnClick instead.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private static final int ITALIAN = 1;

	private LinearLayout layout_users;
	private LinearLayout layout_title;
	private LinearLayout layout_right;
	private LinearLayout layout_select;
	private LinearLayout layout_adjust;
	private LinearLayout layout_collect;
	private LinearLayout layout_left_viewpager;
	private LinearLayout layout_right_viewpager;

	private TextView tv_title;

	private ImageView iv_users;
	private ImageView iv_right;

	private Button btn_start;

	// mqtt
	public static MqttServiceAPI mapi;
	/**
	 * MQTT subscription filter, device_id followed by /out/#; kept so onItemClick and onDestroy
	 * can unsubscribe exactly what connectionDevice subscribed.
	 */
	private String topic;
	public EasyLinkAPI elapi;
	/**
	 * Wi-Fi SSID of the phone, read once in onCreate. The menu commands and the start button
	 * compare it with the device's saved ssid preference and refuse to publish when the two
	 * differ.
	 */
	public static String ssid;
	/**
	 * Id of the selected device, reloaded from the McottData preferences; every command topic is
	 * built from it.
	 */
	private String device_id;
	/**
	 * Online flag of the selected device as text, "1" or "0". Being static it starts null and
	 * keeps its value across instances; the null checks below skip title and command work until a
	 * device has been loaded.
	 */
	public static String online;
	private String alias;

	private LinearLayout layout;
	// popupWindow
	private View pop_top;
	private View pop_right;
	private View pop_adjust;
	private View pop_right_select;
	private View pop_add;

	private RelativeLayout layout_italian;
	private RelativeLayout layout_american;
	private RelativeLayout layout_latte;
	private RelativeLayout layout_water;
	private RelativeLayout layout_brewing;

	private LinearLayout layout_back_top;
	private LinearLayout layout_add;
	private LinearLayout layout_cloud;
	private LinearLayout layout_heart;
	private LinearLayout layout_ta;
	private LinearLayout layout_addcoffee;
	private TextView tv_auto;
	private TextView tv_rinse;
	private TextView tv_shutdown;
	private TextView tv_dormancy;

	private TextView tv_type_adjust;
	private TextView tv_type_measure_adjust;
	private TextView tv_measure_type;
	private TextView tv_milk;
	private TextView tv_measure_water_yield;
	private TextView tv_measure_temperature;

	private SeekBar seekbar_type;
	private SeekBar seek_milk;
	private SeekBar seek_water_yield;
	private SeekBar seekbar_temperature;
	// SeekBar点击
	private RelativeLayout re_milk;
	private RelativeLayout re_milk_foot;
	private RelativeLayout re_water;
	private RelativeLayout re_water_foot;
	private RelativeLayout re_temperature;
	private RelativeLayout re_temperature_foot;
	private RelativeLayout re_coffee;
	private RelativeLayout re_coffee_foot;

	private TextView tv_coffee_start;
	private TextView tv_coffee_middle;
	private TextView tv_coffee_end;

	private TextView tv_water_start;
	private TextView tv_water_middle;
	private TextView tv_water_end;

	private ListView lv_top;
	/**
	 * Replaced by showpopupWindow each time a popup opens; the handlers call dismiss on whichever
	 * one was opened last.
	 */
	private PopupWindow popupWindow;
	private PoptopAdapter poptopAdapter;
	// viewPager
	public static ViewPager mViewPager;
	/**
	 * Page indicator dots, one per page, built in initview and recoloured by setImageBackground.
	 */
	private ImageView[] tips;
	private ArrayList<View> views;
	private View view_pop;

	private View view_italian;
	private View view_brew;
	private View view_water;
	private View view_latte;

	private ImageView iv_coffee_italian;
	private TextView tv_italian;
	private LinearLayout top_wh1;

	private ImageView iv_brew;
	private TextView tv_brew;
	private LinearLayout top_wh2;

	private ImageView iv_water;
	private TextView tv_water;
	private LinearLayout top_wh3;

	private ImageView iv_latte;
	private TextView tv_latte;
	private LinearLayout top_wh4;
	private ImageView iv_milk_latte;

	private ImageView iv_coffeeandwater;
	private TextView tv_american;
	private LinearLayout top_wh5;

	private View view_american;

	private RoundProgressBar mroundProgressBar;

	/**
	 * Step of the progress ring, advanced by one every 50 ms by the timer task and wrapped from
	 * 101 back to 0; the start button resets it before a drink is sent.
	 */
	private int progress = 0;
	private float mScale;// 转换像素用
	/**
	 * Mirrors the pager position (set in onPageSelected); the arrow buttons and the drink menu
	 * move it within 0..PAGER_NUM-1.
	 */
	private int mCurrentViewID = 0;// 当前View ID
	private static final int PAGER_NUM = 5;

	/**
	 * Last known power state, "00" off or "01" on, set from device payloads and from the power
	 * menu; the start button only proceeds on "01".
	 */
	private String status = "00";

	private Timer timer;
	/**
	 * Text forms of the current drink's values, filled at the top of onClick and uploaded by
	 * initoperating; a stored 0 becomes an empty string.
	 */
	private String mode = "";// 模式
	private String beiliang = "";// 杯量
	private String rationId = "";// 饮品id
	private String hotwater = "";// 咖啡量
	private String water = "";// 水量
	private String temperatures = "";// 温度
	private String powder = "";// 牛奶

	/**
	 * Last values computed by the seekbar listener. They are shared by all drink groups, so
	 * setImageBackground reloads them for each page before it moves the bars.
	 */
	private int milk;
	private int measure_type;
	private int water_yield;
	private int temperature;

	/**
	 * Guards the F0 command so it is published once per connection; cleared when the link reports
	 * Lost or Connect Exception.
	 */
	private boolean isConnection = false;
	private TimerTask task;
	private LinearLayout in_as;// 拖动
	private ImageView iv_Shape;// 分享
	private ImageView iv_synchronization;// 同步
	private ImageView iv_collect;// 收藏

	/**
	 * Completed laps of the progress ring; an even count switches the ring to colour 1 on each
	 * tick.
	 */
	private int roundCount = 0;
	/**
	 * Favourite toggle state: "1" means the next heart tap uploads the drink as a favourite, "0"
	 * that it was just uploaded.
	 */
	private String how = "1";

	/**
	 * Backing list of the device popup; onItemClick indexes it by the clicked row, so it must stay
	 * in the adapter's order.
	 */
	private List<McottData> list = new ArrayList<McottData>();

	private Context ctx = null;
	private EasyLinkWifiManager mWifiManager = null;

	/**
	 * Shared by all four bars of the adjust popup. It turns the bar position into a percentage,
	 * maps it to millilitres or degrees with a per-drink scale, stores the result under the drink
	 * group named by tv_type_adjust, rewrites the panel total and posts the values to the handler
	 * to resize the page image.
	 */
	private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			float pro = seekBar.getProgress();// 获取当前SeekBar的进度
			float num = seekBar.getMax();// 获取当前SeekBar的最大值
			// Percentage of the bar's range: progress 50 on a bar with max 100 gives 50.0. The
			// Bundle round trip below leaves the value unchanged.
			float stc = pro / num * 100;
			bundle.putFloat("key", stc);
			message.setData(bundle);
			stc = message.getData().getFloat("key");

			// The three coffee drinks share one scale, 25 plus 0.2 per percent, so 25..45 ml; only
			// the preference group differs. Example: 50 % gives int(10.0) + 25 = 35 ml. Labels for
			// hot water and brew match no branch here, so nothing is stored.
			if (seekBar == seekbar_type) {

				if (tv_type_adjust.getText().equals("拿铁")) {
					measure_type = (int) (stc * 0.2) + 25;
					tv_measure_type.setText(measure_type + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "latte",
							"measure_type", measure_type);
				}

				if (tv_type_adjust.getText().equals("美式咖啡")) {
					measure_type = (int) (stc * 0.2) + 25;
					tv_measure_type.setText(measure_type + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "american",
							"measure_type", measure_type);
				}
				if (tv_type_adjust.getText().equals("意式咖啡")) {
					measure_type = (int) (stc * 0.2) + 25;
					tv_measure_type.setText(measure_type + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "italian",
							"measure_type", measure_type);
				}

			}
			// Milk maps to 50..90 ml, so 75 % gives int(30.0) + 50 = 80 ml. It is not stored here;
			// the handler saves it under latte.
			if (seekBar == seek_milk) {
				milk = (int) (stc * 0.4) + 50;
				tv_milk.setText(milk + "ml");
			}
			// Water scales per drink: latte 25..45 ml, American 80..150 ml (50 % gives int(35.0) +
			// 80 = 115), hot water and brew 150..200 ml. A label with no water branch leaves
			// water_yield untouched.
			if (seekBar == seek_water_yield) {

				if (tv_type_adjust.getText().equals("拿铁")) {
					water_yield = (int) (stc * 0.2) + 25;
					tv_measure_water_yield.setText(water_yield + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "latte",
							"water_yield", water_yield);
				}

				if (tv_type_adjust.getText().equals("美式咖啡")) {
					water_yield = (int) (stc * 0.7) + 80;
					tv_measure_water_yield.setText(water_yield + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "american",
							"water_yield", water_yield);
				}

				if (tv_type_adjust.getText().equals("热水")) {
					water_yield = (int) (stc * 0.5) + 150;
					tv_measure_water_yield.setText(water_yield + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "water",
							"water_yield", water_yield);
				}

				if (tv_type_adjust.getText().equals("高压冲泡")) {
					water_yield = (int) (stc * 0.5) + 150;
					tv_measure_water_yield.setText(water_yield + "ml");
					PreferenceUtils.setPrefInt(MainActivity.this, "brew",
							"water_yield", water_yield);
				}

			}
			// Temperature uses one scale for every drink, 40..100 ℃ (50 % gives 70 ℃), but is
			// stored only for the four groups that show this bar.
			if (seekBar == seekbar_temperature) {
				temperature = (int) (stc * 0.6) + 40;
				tv_measure_temperature.setText(temperature + "℃");

				if (tv_type_adjust.getText().equals("拿铁")) {
					PreferenceUtils.setPrefInt(MainActivity.this, "latte",
							"temperature", temperature);
				}
				if (tv_type_adjust.getText().equals("美式咖啡")) {
					PreferenceUtils.setPrefInt(MainActivity.this, "american",
							"temperature", temperature);
				}
				if (tv_type_adjust.getText().equals("热水")) {
					PreferenceUtils.setPrefInt(MainActivity.this, "water",
							"temperature", temperature);
				}
				if (tv_type_adjust.getText().equals("高压冲泡")) {
					PreferenceUtils.setPrefInt(MainActivity.this, "brew",
							"temperature", temperature);
				}

			}

			// From here the panel total is rebuilt for the drink on show, so any bar move
			// refreshes it, whichever bar it was.
			if (tv_type_adjust.getText().equals("意式咖啡")) {
				tv_type_measure_adjust.setText(measure_type + "ml");
			}

			if (tv_type_adjust.getText().equals("美式咖啡")) {
				// A bar at 0 counts at its minimum: 105 = 25 ml coffee + 80 ml water.
				if (seekbar_type.getProgress() == 0) {
					if (seek_water_yield.getProgress() == 0) {
						tv_type_measure_adjust.setText(105 + "ml");
					} else {
						tv_type_measure_adjust.setText((water_yield + 25)
								+ "ml");
					}
				} else {
					// The water bar at 0 counts as its 80 ml minimum, so coffee 35 ml gives a 115
					// ml total.
					if (seek_water_yield.getProgress() == 0) {
						tv_type_measure_adjust.setText(measure_type + 80
								+ "ml");
					} else {
						tv_type_measure_adjust.setText(measure_type
								+ water_yield + "ml");
					}
				}

			}

			// Each latte bar at 0 counts at its minimum: coffee 25, milk 50, water 25. Pairs of
			// zero bars are tested before single ones; with coffee and milk at 0 and water_yield
			// 30 the total is 30 + 75 = 105 ml.
			if (tv_type_adjust.getText().equals("拿铁")) {
				if (seekbar_type.getProgress() == 0
						&& seek_milk.getProgress() == 0) {
					tv_type_measure_adjust.setText(water_yield + 75 + "ml");
				} else if (seek_water_yield.getProgress() == 0
						&& seek_milk.getProgress() == 0) {
					tv_type_measure_adjust.setText(measure_type + 75 + "ml");
				} else if (seek_water_yield.getProgress() == 0
						&& seekbar_type.getProgress() == 0) {
					tv_type_measure_adjust.setText(milk + 50 + "ml");
				} else if (seekbar_type.getProgress() == 0) {
					tv_type_measure_adjust.setText(milk + 25 + water_yield
							+ "ml");
				} else if (seek_milk.getProgress() == 0) {
					tv_type_measure_adjust.setText(measure_type + 50
							+ water_yield + "ml");
				} else if (seek_water_yield.getProgress() == 0) {
					tv_type_measure_adjust.setText(measure_type + 25 + milk
							+ "ml");
				} else {
					tv_type_measure_adjust.setText(measure_type + milk
							+ water_yield + "ml");
				}

			}

			// Hot water and brew have only a water amount, so that amount is the total.
			if (tv_type_adjust.getText().equals("热水")) {
				tv_type_measure_adjust.setText(water_yield + "ml");

			}
			if (tv_type_adjust.getText().equals("高压冲泡")) {
				tv_type_measure_adjust.setText(water_yield + "ml");

			}

			// A fresh Message carries the four values with obj 1; the handler runs after this
			// method has set tv_type_measure_adjust and copies that total onto the page label.
			Message msg = new Message();
			Bundle bundles = new Bundle();
			bundles.putInt("measure_type", measure_type);
			bundles.putInt("milk", milk);
			bundles.putInt("water_yield", water_yield);
			bundles.putInt("temperature", temperature);

			msg.setData(bundles);
			msg.obj = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The order matters: initview must run before initPopupwindow, which reads mViewPager and
	 * tv_italian, and both before setListener binds their views. httpmessage's success callback
	 * also writes tv_title and poptopAdapter, which those two methods create, and initview reads
	 * mScale for the dot margins.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mScale = getResources().getDisplayMetrics().density;
		ctx = this;
		elapi = new EasyLinkAPI(ctx);
		mWifiManager = new EasyLinkWifiManager(ctx);
		ssid = mWifiManager.getCurrentSSID();
		httpmessage();
		initview();
		initPopupwindow();
		setListener();
	}

	/**
	 * Loads the user's devices and selects one. Without a network it returns at once and nothing
	 * is loaded. The reply must be a JSON array; each element is written over the same McottData
	 * preference keys, so after the loop the last device is the selected one, its alias and online
	 * flag go to the title, and an MQTT connection is opened for it. A parse failure only prints
	 * the stack trace.
	 */
	private void httpmessage() {

		if (Utils.networkConnection(MainActivity.this) == false) {
			return;
		}

		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
				HttpUrl.MESSAGE);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id",
				"YOUR_APPLICATION_ID");
		params.addHeader("Authorization",
				"token " + Utils.userToken(MainActivity.this));
		params.addHeader("X-Request-Sign", Utils.Sign());
		xHttp.xGet(this, true, params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {

				Loger.e("==============================", result);

				try {
					List<McottData> data = new ArrayList<McottData>();
					data.clear();
					JSONArray jsonArray = new JSONArray(result);

					// An empty array leaves the list, the preferences and the connection
					// untouched.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject object = jsonArray.getJSONObject(i);
							object = jsonArray.getJSONObject(i);
							String created = object.optString("created");
							McottData mcottData = new McottData();
							mcottData.setId(object.optString("id"));
							mcottData.setSerial(object.optString("serial"));
							mcottData.setMAC(object.optString("MAC"));
							mcottData.setCreated(object.optString("created"));
							mcottData.setAlias(object.optString("alias"));
							mcottData.setOnline(object.optString("online"));
							mcottData.setIp(object.optString("ip"));
							mcottData.setSsid(object.optString("ssid"));

							data.add(mcottData);

							// Every pass overwrites the same keys, so only the last element's
							// values remain once the loop ends.
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "id", mcottData.getId());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "serial",
									mcottData.getSerial());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "MAC", mcottData.getMAC());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "created",
									mcottData.getCreated());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "alias", mcottData.getAlias());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "online",
									mcottData.getOnline());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "ip", mcottData.getIp());
							PreferenceUtils.setPrefString(MainActivity.this,
									"McottData", "ssid", mcottData.getSsid());

							// Reading back right after writing makes device_id, online and alias
							// follow each element in turn; the title is rewritten on every pass.
							device_id = PreferenceUtils.getPrefString(
									MainActivity.this, "McottData", "id", "");
							online = PreferenceUtils.getPrefString(
									MainActivity.this, "McottData", "online",
									"");
							alias = PreferenceUtils.getPrefString(
									MainActivity.this, "McottData", "alias", "");

							// An online value other than "1" or "0" leaves the title as it was.
							if (online != null) {

								if (online.equals("1")) {
									tv_title.setText(alias + "(在线)");
								} else if (online.equals("0")) {
									tv_title.setText(alias + "(不在线)");
								}
							}

						}

						// The list is replaced only after the whole array parsed; a JSON error
						// part-way leaves the old list, though preferences for earlier elements
						// are already written.
						list.clear();
						list.addAll(data);
						// The cast holds because list is created as an ArrayList.
						poptopAdapter.bindData((ArrayList<McottData>) list);
						lv_top.setAdapter(poptopAdapter);

						poptopAdapter.notifyDataSetChanged();

						// connectionDevice runs only after a non-empty array has been read.
						if (device_id != null) {
							connectionDevice();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Creates a new MQTT client in the static mapi on every call. If the device is marked offline
	 * it shows a toast and starts nothing; otherwise it subscribes to device_id/out/# with the
	 * value of Utils.getIMEI as client id. The listener runs the whole device protocol: reconnect
	 * notices, a one-time F0 command after connecting, and parsing of payloads into power state,
	 * brewing progress and alarm toasts.
	 */
	private void connectionDevice() {
		mapi = new MqttServiceAPI(ctx);
		String host = "api.easylink.io";
		String port = "1883";
		String userName = "YOUR_MQTT_USERNAME";
		String passWord = "YOUR_MQTT_PASSWORD";

		// Only "0" blocks; a null or any other online value goes on to connect.
		if (online != null && online.equals("0")) {
			Utils.makeToast(this, "设备不在线", Toast.LENGTH_SHORT,
					R.style.Lite_Animation_Toast);
		} else {

			isConnection = false;
			Loger.e("device_id================================", device_id);
			topic = device_id + "/out/#";
			Loger.e("topic===========================", topic);
			String clientID = Utils.getIMEI(this);
			Loger.e("IMEI===================", Utils.getIMEI(this));

			mapi.startMqttService(host, port, userName, passWord, clientID,
					topic, new MqttServiceListener() {

						@Override
						public void onMqttReceiver(String msgType,
								String messages) {

							Loger.e("===" + msgType + "=============messages=======",
									messages);
							// On a lost or failed link it subscribes again and clears
							// isConnection, so the next Connected notice publishes F0 once more.
							if (messages.equals("Lost")
									|| messages.equals("Connect Exception")) {
								Loger.e("@@@@@" + msgType + "@@@@@@@@@@@@@",
										messages);

								mapi.subscribe(topic, 0);
								isConnection = false;

							}

							if (messages.equals("Connected")) {

								// Connected may be reported more than once; isConnection keeps F0
								// to one publish per connection.
								if (!isConnection) {
									isConnection = true;
									CoffeeInfo coffeeInfo = new CoffeeInfo();
									coffeeInfo.setMode(" F0");
									mapi.publishCommand(device_id
											+ "/in/write",
											coffeeInfo.getCommand(), 0, false);
								}
							}

							if (msgType.equals("payload")) {
								// The data starts 9 characters after the word payload and stops
								// one character before the end of the message.
								int index = messages.indexOf("payload");
								String s = messages.substring(index + 9,
										messages.length() - 1);

								Loger.e("s=========================", s);
								char[] bm = s.toCharArray();
								// Utils.printHexString renders the characters as text; only a
								// 34-character result is parsed, with characters 4-5 read as a
								// state code and 6-7 as an alarm code.
								String s1 = Utils.printHexString(bm);
								if (s1.length() == 34) {

									// State codes 00 and 01 set the power state, its icon and the
									// power menu label directly, each with a toast.
									if (s1.substring(4, 6).equals("00")) {
										status = "00";
										iv_right.setImageResource(R.drawable.off);
										Utils.makeToast(MainActivity.this,
												"设备已关机", Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
										tv_shutdown.setText("开机");
										Loger.e(
												"status===================",
												status);
									} else if (s1.substring(4, 6).equals("01")) {
										status = "01";
										iv_right.setImageResource(R.drawable.on);
										Utils.makeToast(MainActivity.this,
												"设备已开机", Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
										tv_shutdown.setText("关机");
										Loger.e(
												"status===================",
												status);
									} else if (s1.substring(4, 6).equals("04")
											|| s1.substring(4, 6).equals("07")) {

										// For 04 or 07 the state counts as on, but status, icon,
										// label and toast change only while the label still offers
										// power-on (开机), so repeated reports do not repeat the
										// toast.
										if (tv_shutdown.getText().toString()
												.trim().equals("开机")) {
											status = "01";
											iv_right.setImageResource(R.drawable.on);
											Utils.makeToast(MainActivity.this,
													"设备已开机",
													Toast.LENGTH_SHORT,
													R.style.Lite_Animation_Toast);
											tv_shutdown.setText("关机");
											Loger.e(
													"status===================",
													status);
										}

									}

									// With no alarm, state codes 33..3D cover every mode code the
									// start button sends (33, 34, 37, 3C, 3D) and start the ring;
									// state 04 ends or resets it.
									if (s1.substring(6, 8).equals("00")) {
										if (s1.substring(4, 6).equals("33")
												|| s1.substring(4, 6).equals(
														"34")
												|| s1.substring(4, 6).equals(
														"35")
												|| s1.substring(4, 6).equals(
														"36")
												|| s1.substring(4, 6).equals(
														"37")
												|| s1.substring(4, 6).equals(
														"38")
												|| s1.substring(4, 6).equals(
														"39")
												|| s1.substring(4, 6).equals(
														"3A")
												|| s1.substring(4, 6).equals(
														"3B")
												|| s1.substring(4, 6).equals(
														"3C")
												|| s1.substring(4, 6).equals(
														"3D")

										) {

											// A ring already moving means this drink was seen
											// before; repeated reports must not start a second
											// timer.
											if (mroundProgressBar.getProgress() > 0) {
												return;
											}

											// Each drink the device reports is also uploaded with
											// how "0", using the values onClick last prepared.
											initoperating(mode, hotwater,
													water, temperatures, powder,
													beiliang, rationId, "0");
											btn_start.setText("正在制作");
											btn_start.setTextColor(getResources()
													.getColor(R.color.skyblue));

											// A fresh Timer per drink; the handler cancels it on
											// message 2 or 3 and onDestroy cancels the last one.
											timer = new Timer();
											roundCount = 0;

											task = new TimerTask() {

												@Override
												public void run() {
													// One step per 50 ms tick. Past 100 the value wraps
													// to 0 and roundCount rises, so a lap lasts about 5
													// s. Colour 2 is set every tick and replaced by
													// colour 1 when roundCount is even, so laps
													// alternate: the first (count 0) shows colour 1, the
													// second (count 1) colour 2.
													progress += 1;

													Loger.e(
															"progress===================",
															String.valueOf(progress));
													mroundProgressBar.newColor(2);
													if (progress > 100) {
														progress = 0;
														roundCount += 1;
													}

													if (roundCount % 2 == 0) {
														mroundProgressBar.newColor(1);
													}

													mroundProgressBar
															.setProgress(progress);
												}
											};

											timer.schedule(task, 0, 50);

										} else if (s1.substring(4, 6).equals(
												"04")) {

											// State 04 while the button shows anything but start
											// (开始), and after at least one step, finishes the
											// drink with message 3. If the button already reads
											// start, as after a cancel, message 2 resets the ring.
											if (!btn_start.getText()
													.toString().trim()
													.equals("开始")) {
												if (progress > 0 || roundCount > 0) {

													Message msg = new Message();
													msg.obj = 3;
													handler.sendMessage(msg);
												}

											} else {

												Message msg = new Message();
												msg.obj = 2;
												handler.sendMessage(msg);
											}

										}

									}

									// Alarm codes 01..06 each show one toast: self-check, NTC
									// fault, water shortage, handle open, no capsule, no cup. They
									// are checked independently of the state handling above.
									if (s1.substring(6, 8).equals("01")) {
										Utils.makeToast(MainActivity.this,
												"机器自检报警", Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

									if (s1.substring(6, 8).equals("02")) {
										Utils.makeToast(MainActivity.this,
												"机器NTC故障报警",
												Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

									if (s1.substring(6, 8).equals("03")) {
										Utils.makeToast(MainActivity.this,
												"机器缺水报警", Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

									if (s1.substring(6, 8).equals("04")) {
										Utils.makeToast(MainActivity.this,
												"机器手柄打开报警",
												Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

									if (s1.substring(6, 8).equals("05")) {
										Utils.makeToast(MainActivity.this,
												"无放置胶囊报警", Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

									if (s1.substring(6, 8).equals("06")) {
										Utils.makeToast(MainActivity.this,
												"无放置咖啡杯报警",
												Toast.LENGTH_SHORT,
												R.style.Lite_Animation_Toast);
									}

								}

							}
						}
					});
		}
	}

	/**
	 * Created on the activity's thread, so its messages run there. obj selects the job: 2 cancels
	 * the timer and empties the ring, 3 cancels it, fills the ring and sets the button to back
	 * (返回), 1 resizes the current drink's image from the seekbar values. Both timer jobs do
	 * nothing when no drink has been started.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// obj holds a boxed Integer, so equals(2) matches the int that senders assign; all
			// three senders set obj.
			if (msg.obj.equals(2)) {
				if (timer != null) {
					timer.cancel();
					mroundProgressBar.setProgress(0);
					mroundProgressBar.newColor(1);
				}
			}

			if (msg.obj.equals(3)) {
				if (timer != null) {
					timer.cancel();
					mroundProgressBar.setProgress(100);
					mroundProgressBar.newColor(1);
					btn_start.setText("返回");

				}
			}

			if (msg.obj.equals(1)) {
				int measure_type = msg.getData().getInt("measure_type");
				int milk = msg.getData().getInt("milk");
				int water_yield = msg.getData().getInt("water_yield");
				int temperature = msg.getData().getInt("temperature");

				// Image heights are in dp with integer division; for espresso a coffee bar at 40
				// gives 40 / 4 + 25 = 35 dp.
				if (tv_type_adjust.getText().equals("意式咖啡")) {
					LayoutParams params = iv_coffee_italian.getLayoutParams();
					params.height = Utils
							.dip2px(MainActivity.this,
									(seekbar_type.getProgress() / 4) + 25);
					iv_coffee_italian.setLayoutParams(params);
					tv_italian.setText(tv_type_measure_adjust.getText()
							.toString());
				}

				// American grows with both bars: coffee 20 and water 40 give 60 / 4 + 50 = 65 dp.
				if (tv_type_adjust.getText().equals("美式咖啡")) {
					LayoutParams params = iv_coffeeandwater.getLayoutParams();
					params.height = Utils
							.dip2px(
									MainActivity.this,
									((seekbar_type.getProgress() + seek_water_yield
											.getProgress()) / 4) + 50);
					iv_coffeeandwater.setLayoutParams(params);
					tv_american.setText(tv_type_measure_adjust.getText()
							.toString());
				}

				// Latte has two images sharing the water term: coffee 50, milk 30 and water 40
				// give 5 + 2 + 30 = 37 dp and 3 + 2 + 30 = 35 dp.
				if (tv_type_adjust.getText().equals("拿铁")) {

					LayoutParams params = iv_latte.getLayoutParams();
					params.height = Utils.dip2px(
							MainActivity.this,
							(seekbar_type.getProgress() / 10)
									+ (seek_water_yield.getProgress() / 20)
									+ 30);
					iv_latte.setLayoutParams(params);

					LayoutParams paramsMilk = iv_milk_latte.getLayoutParams();
					paramsMilk.height = Utils.dip2px(
							MainActivity.this,
							(seek_milk.getProgress() / 10)
									+ (seek_water_yield.getProgress() / 20)
									+ 30);
					iv_milk_latte.setLayoutParams(paramsMilk);

					tv_latte.setText(tv_type_measure_adjust.getText()
							.toString());
					// The milk amount is saved here, on any bar move while latte is shown, with
					// whatever milk the listener last set.
					PreferenceUtils.setPrefInt(MainActivity.this, "latte",
							"milk", msg.getData().getInt("milk"));

				}
				// The hot water image grows with the amount: 150 ml gives 75 dp.
				if (tv_type_adjust.getText().equals("热水")) {
					LayoutParams params = iv_water.getLayoutParams();
					params.height = Utils.dip2px(
							MainActivity.this,
							(msg.getData().getInt("water_yield") / 2));
					iv_water.setLayoutParams(params);
					tv_water.setText(tv_type_measure_adjust.getText()
							.toString());
				}

				// The brew image shrinks as water rises: 150 ml gives 45 dp, 200 ml gives 20 dp.
				if (tv_type_adjust.getText().equals("高压冲泡")) {
					LayoutParams params = iv_brew.getLayoutParams();
					params.height = Utils.dip2px(MainActivity.this,
							120 - (msg.getData().getInt("water_yield") / 2));
					iv_brew.setLayoutParams(params);
					tv_brew.setText(tv_type_measure_adjust.getText()
							.toString());
				}

			}

		}
	};

	// popupwindow点击事件监听器
	private class SetOnClick implements OnClickListener {
		/**
		 * Handles every view inside the popups. Navigation items dismiss and open another screen
		 * or pager page. Device commands need a non-null online flag, the value "1" (rinse only
		 * refuses "0"), and the phone's SSID equal to the device's saved ssid, else they show a
		 * toast.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.layout_ta:
				popupWindow.dismiss();
				Intent intent = new Intent(MainActivity.this, TaActivity.class);
				startActivity(intent);

				break;
			case R.id.layout_addcoffee:
				popupWindow.dismiss();
				Intent intent_addcoffee = new Intent(MainActivity.this,
						ConnectActivity.class);
				startActivity(intent_addcoffee);
				break;

			// Auto and weather publish a fixed raw command to device_id/in rather than a
			// CoffeeInfo command to /in/write, and change the status icon only when they send.
			case R.id.tv_auto:
				if (online != null) {
					if (online.equals("0")) {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
					}

					if (online.equals("1")) {
						String ssid = PreferenceUtils.getPrefString(
								MainActivity.this, "McottData", "ssid", "");

						if (MainActivity.this.ssid.equals(ssid)) {
							iv_right.setImageResource(R.drawable.auto);
							String commandbrow = "AA 00 00 01 55";
							if (device_id != null) {
								mapi.publishCommand(device_id + "/in",
										commandbrow, 0, false);
							}
						} else {

							Utils.makeToast(MainActivity.this,
									"请保证咖啡机和您的手机在同一网段",
									Toast.LENGTH_SHORT,
									R.style.Lite_Animation_Toast);

						}

					}
				}

				popupWindow.dismiss();
				break;

			case R.id.layout_cloud:// 天气
				if (online != null) {
					if (online.equals("0")) {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
					}

					if (online.equals("1")) {
						String ssid = PreferenceUtils.getPrefString(
								MainActivity.this, "McottData", "ssid", "");

						Loger.e("ssid===============", ssid);
						Loger.e("this.ssid===============", ssid);

						if (MainActivity.this.ssid.equals(ssid)) {
							iv_right.setImageResource(R.drawable.tianqi);
							String commandcloud = "AA 00 00 02 55";
							mapi.publishCommand(device_id + "/in", commandcloud,
									0, false);
						} else {
							Utils.makeToast(MainActivity.this,
									"请保证咖啡机和您的手机在同一网段",
									Toast.LENGTH_SHORT,
									R.style.Lite_Animation_Toast);

						}

					}
				}

				popupWindow.dismiss();
				break;
			// Brew settings come from BrowActivity; onActivityResult publishes the command it
			// returns under BROW_REQ.
			case R.id.layout_heart:

				Intent intent_heart = new Intent(MainActivity.this,
						BrowActivity.class);
				startActivityForResult(intent_heart, BROW_REQ);
				popupWindow.dismiss();
				break;

			case R.id.layout_back_top:
				popupWindow.dismiss();

				break;
			// Rinse dismisses first and returns on "0", so any other online value, not only "1",
			// reaches the SSID check.
			case R.id.tv_rinse:
				popupWindow.dismiss();

				if (online != null) {
					if (online.equals("0")) {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
						return;
					}

					String ssid = PreferenceUtils.getPrefString(
							MainActivity.this, "McottData", "ssid", "");
					if (MainActivity.this.ssid.equals(ssid)) {
						CoffeeInfo coffeeInfo = new CoffeeInfo();
						coffeeInfo.setMode(" 06");
						if (device_id != null) {
							mapi.publishCommand(device_id + "/in/write",
									coffeeInfo.getCommand(), 0, false);
						}
					} else {
						Utils.makeToast(MainActivity.this, "请保证咖啡机和您的手机在同一网段",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);

					}

				}

				break;

			// The label holds the state: 休眠 (sleep) sends mode 07 and switches to 唤醒 (wake);
			// otherwise 0A is sent and the label goes back. The label changes only when the
			// command is published.
			case R.id.tv_dormancy:

				popupWindow.dismiss();
				if (online != null) {
					if (online.equals("0")) {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
					}

					if (online.equals("1")) {
						CoffeeInfo coffeeInfo = new CoffeeInfo();
						if (device_id != null) {
							String ssid = PreferenceUtils.getPrefString(
									MainActivity.this, "McottData", "ssid", "");
							if (MainActivity.this.ssid.equals(ssid)) {
								if (tv_dormancy.getText().toString().trim()
										.equals("休眠")) {
									iv_right.setImageResource(R.drawable.sleep);
									coffeeInfo.setMode(" 07");
									tv_dormancy.setText("唤醒");
								} else {
									iv_right.setImageResource(R.drawable.image_on);
									coffeeInfo.setMode(" 0A");
									tv_dormancy.setText("休眠");
								}
								Loger.e("==================================",
										coffeeInfo.getCommand());
								mapi.publishCommand(device_id + "/in/write",
										coffeeInfo.getCommand(), 0, false);
							} else {
								Utils.makeToast(MainActivity.this,
										"请保证咖啡机和您的手机在同一网段",
										Toast.LENGTH_SHORT,
										R.style.Lite_Animation_Toast);

							}

						}

					}
				}

				break;
			case R.id.tv_shutdown:

				popupWindow.dismiss();

				if (online != null) {
					if (online.equals("0")) {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
					}

					if (online.equals("1")) {
						CoffeeInfo coffeeInfo = new CoffeeInfo();
						// Power and sleep are toggled by reading the menu's own label. The label
						// is flipped as the command is published, so it stays when the SSID
						// check blocks the send.
						if (device_id != null) {
							String ssid = PreferenceUtils.getPrefString(
									MainActivity.this, "McottData", "ssid", "");
							if (MainActivity.this.ssid.equals(ssid)) {
								if (tv_shutdown.getText().toString().trim()
										.equals("开机")) {
									tv_shutdown.setText("关机");
									coffeeInfo.setMode(" 01");
								} else {
									tv_shutdown.setText("开机");
									coffeeInfo.setMode(" 00");
								}

								// status is set from the command's mode, "01" or "00" once the
								// leading space is trimmed, before the device reports anything, so
								// the start button accepts a drink at once.
								status = coffeeInfo.getMode().trim();
								Loger.e("status==================", status);
								mapi.publishCommand(device_id + "/in/write",
										coffeeInfo.getCommand(), 0, false);
							} else {
								Utils.makeToast(MainActivity.this,
										"请保证咖啡机和您的手机在同一网段",
										Toast.LENGTH_SHORT,
										R.style.Lite_Animation_Toast);

							}

						}

					}
				}

				break;

			// item_pop_right_select右侧弹出窗里有哪些饮品
			case R.id.layout_italian:
				// Rows map to pager indexes in the order initview adds pages: espresso 0, American
				// 1, latte 2, hot water 3, brew 4. When the page changes, onPageSelected reloads
				// the adjust panel.
				mCurrentViewID = 0;
				mViewPager.setCurrentItem(mCurrentViewID, true);
				popupWindow.dismiss();
				break;
			case R.id.layout_american:
				mCurrentViewID = 1;
				mViewPager.setCurrentItem(mCurrentViewID, true);
				popupWindow.dismiss();
				break;
			case R.id.layout_latte:
				mCurrentViewID = 2;
				mViewPager.setCurrentItem(mCurrentViewID, true);
				popupWindow.dismiss();
				break;
			case R.id.layout_water:
				mCurrentViewID = 3;
				mViewPager.setCurrentItem(mCurrentViewID, true);
				popupWindow.dismiss();
				break;
			case R.id.layout_brewing:
				mCurrentViewID = 4;
				mViewPager.setCurrentItem(mCurrentViewID, true);
				popupWindow.dismiss();
				break;
			// Opens the add menu in place of the top popup: centred, the screen width less 40 dp,
			// a third of the screen high.
			case R.id.layout_add:
				popupWindow.dismiss();
				view_pop = null;
				view_pop = pop_add;
				showpopupWindow(view_pop);

				popupWindow.setWidth(Utils.getScreenWidth(MainActivity.this)
						- Utils.dip2px(MainActivity.this, 40));

				popupWindow
						.setHeight(Utils.getScreenHeight(MainActivity.this) / 3);

				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

				// popupWindow was just assigned by showpopupWindow, so the first branch runs and
				// dims the screen to 40 %; the dismiss listener restores it.
				if (popupWindow != null) {
					Utils.backgroundAlpha(MainActivity.this, 0.4f);
				} else {
					Utils.backgroundAlpha(MainActivity.this, 1f);
				}
				break;
			default:
				break;

			}

		}
	}

	/**
	 * Inflates the five popup layouts once and binds their views; each later popup reuses these
	 * same views, so bar positions and labels persist between openings. It reads mViewPager and
	 * tv_italian, so initview must have run.
	 */
	private void initPopupwindow() {

		poptopAdapter = new PoptopAdapter(MainActivity.this);

		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		pop_top = layoutInflater.inflate(R.layout.pop_top, null);

		pop_right = layoutInflater.inflate(R.layout.pop_right, null);

		pop_adjust = layoutInflater.inflate(R.layout.pop_adjust, null);

		pop_right_select = layoutInflater.inflate(R.layout.pop_right_select,
				null);
		pop_add = layoutInflater.inflate(R.layout.pop_add, null);

		this.layout_ta = (LinearLayout) pop_add.findViewById(R.id.layout_ta);
		this.layout_addcoffee = (LinearLayout) pop_add
				.findViewById(R.id.layout_addcoffee);

		this.layout_back_top = (LinearLayout) pop_top
				.findViewById(R.id.layout_back_top);
		this.layout_add = (LinearLayout) pop_top.findViewById(R.id.layout_add);

		this.lv_top = (ListView) pop_top.findViewById(R.id.lv_top);
		// Device rows go to the activity's onItemClick.
		this.lv_top.setOnItemClickListener(this);

		this.layout_italian = (RelativeLayout) pop_right_select
				.findViewById(R.id.layout_italian);
		this.layout_american = (RelativeLayout) pop_right_select
				.findViewById(R.id.layout_american);
		this.layout_latte = (RelativeLayout) pop_right_select
				.findViewById(R.id.layout_latte);
		this.layout_water = (RelativeLayout) pop_right_select
				.findViewById(R.id.layout_water);
		this.layout_brewing = (RelativeLayout) pop_right_select
				.findViewById(R.id.layout_brewing);

		this.layout_cloud = (LinearLayout) pop_right
				.findViewById(R.id.layout_cloud);
		this.layout_heart = (LinearLayout) pop_right
				.findViewById(R.id.layout_heart);
		this.tv_auto = (TextView) pop_right.findViewById(R.id.tv_auto);
		this.tv_rinse = (TextView) pop_right.findViewById(R.id.tv_rinse);
		this.tv_shutdown = (TextView) pop_right.findViewById(R.id.tv_shutdown);
		this.tv_dormancy = (TextView) pop_right.findViewById(R.id.tv_dormancy);

		this.tv_type_adjust = (TextView) pop_adjust
				.findViewById(R.id.tv_type_adjust);
		this.tv_type_measure_adjust = (TextView) pop_adjust
				.findViewById(R.id.tv_type_measure_adjust);
		this.tv_measure_type = (TextView) pop_adjust
				.findViewById(R.id.tv_measure_type);

		this.tv_milk = (TextView) pop_adjust.findViewById(R.id.tv_milk);
		this.tv_measure_water_yield = (TextView) pop_adjust
				.findViewById(R.id.tv_measure_water_yield);
		this.tv_measure_temperature = (TextView) pop_adjust
				.findViewById(R.id.tv_measure_temperature);

		this.re_milk = (RelativeLayout) pop_adjust.findViewById(R.id.re_milk);
		this.re_milk_foot = (RelativeLayout) pop_adjust
				.findViewById(R.id.re_milk_foot);

		this.re_water = (RelativeLayout) pop_adjust.findViewById(R.id.re_water);
		this.re_water_foot = (RelativeLayout) pop_adjust
				.findViewById(R.id.re_water_foot);

		this.re_temperature = (RelativeLayout) pop_adjust
				.findViewById(R.id.re_temperature);
		this.re_temperature_foot = (RelativeLayout) pop_adjust
				.findViewById(R.id.re_temperature_foot);

		this.re_coffee = (RelativeLayout) pop_adjust.findViewById(R.id.re_coffee);
		this.re_coffee_foot = (RelativeLayout) pop_adjust
				.findViewById(R.id.re_coffee_foot);

		// 咖啡刻度
		this.tv_coffee_start = (TextView) pop_adjust
				.findViewById(R.id.tv_coffee_start);
		this.tv_coffee_middle = (TextView) pop_adjust
				.findViewById(R.id.tv_coffee_middle);
		this.tv_coffee_end = (TextView) pop_adjust
				.findViewById(R.id.tv_coffee_end);
		// 水量刻度
		this.tv_water_start = (TextView) pop_adjust
				.findViewById(R.id.tv_water_start);
		this.tv_water_middle = (TextView) pop_adjust
				.findViewById(R.id.tv_water_middle);
		this.tv_water_end = (TextView) pop_adjust
				.findViewById(R.id.tv_water_end);

		this.seekbar_type = (SeekBar) pop_adjust
				.findViewById(R.id.seekbar_type);
		this.seek_milk = (SeekBar) pop_adjust.findViewById(R.id.seek_milk);
		this.seek_water_yield = (SeekBar) pop_adjust
				.findViewById(R.id.seek_water_yield);
		this.seekbar_temperature = (SeekBar) pop_adjust
				.findViewById(R.id.seekbar_temperature);

		// All four bars share one listener, which tells them apart by identity.
		this.seekbar_type.setOnSeekBarChangeListener(seekbarChangeListener);
		this.seek_milk.setOnSeekBarChangeListener(seekbarChangeListener);
		this.seek_water_yield.setOnSeekBarChangeListener(seekbarChangeListener);
		this.seekbar_temperature
				.setOnSeekBarChangeListener(seekbarChangeListener);

		// At creation the pager is on page 0, so the espresso amount is loaded: a stored 35 ml
		// sets the bar to (35 - 25) / 0.2 = 50. A value never saved reads as the 25 ml minimum and
		// bar 0.
		if (mViewPager.getCurrentItem() == 0) {
			int coffee = PreferenceUtils.getPrefInt(MainActivity.this,
					"italian", "measure_type", 25);
			seekbar_type.setProgress((int) ((coffee - 25) / 0.2));
			tv_italian.setText(coffee + "ml");
			tv_type_measure_adjust.setText(tv_italian.getText().toString());
			tv_measure_type.setText(tv_italian.getText().toString());
		}

		// One SetOnClick instance serves every popup view bound below.
		SetOnClick setOnClick = new SetOnClick();

		layout_back_top.setOnClickListener(setOnClick);
		layout_italian.setOnClickListener(setOnClick);
		layout_american.setOnClickListener(setOnClick);
		layout_latte.setOnClickListener(setOnClick);
		layout_water.setOnClickListener(setOnClick);
		layout_brewing.setOnClickListener(setOnClick);
		layout_cloud.setOnClickListener(setOnClick);
		layout_heart.setOnClickListener(setOnClick);
		tv_auto.setOnClickListener(setOnClick);
		tv_rinse.setOnClickListener(setOnClick);
		tv_shutdown.setOnClickListener(setOnClick);
		tv_dormancy.setOnClickListener(setOnClick);

		layout_add.setOnClickListener(setOnClick);
		layout_ta.setOnClickListener(setOnClick);
		layout_addcoffee.setOnClickListener(setOnClick);

	}

	/**
	 * Selects a device from the top popup: writes its fields to the McottData preferences, reloads
	 * device_id, online and alias from them and restarts MQTT on the new topic. It relies on mapi
	 * and topic from an earlier connectionDevice to unsubscribe the old filter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		McottData mcottData = list.get(position);
		// Only "0" shows offline; any other value is titled online.
		if (mcottData.getOnline().equals("0")) {
			tv_title.setText(mcottData.getAlias() + "(不在线)");
		} else {
			tv_title.setText(mcottData.getAlias() + "(在线)");
		}

		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "id",
				mcottData.getId());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "serial",
				mcottData.getSerial());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "MAC",
				mcottData.getMAC());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "created",
				mcottData.getCreated());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "alias",
				mcottData.getAlias());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "online",
				mcottData.getOnline());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "ip",
				mcottData.getIp());
		PreferenceUtils.setPrefString(MainActivity.this, "McottData", "ssid",
				mcottData.getSsid());

		device_id = PreferenceUtils.getPrefString(MainActivity.this,
				"McottData", "id", "");
		online = PreferenceUtils.getPrefString(MainActivity.this, "McottData",
				"online", "");
		alias = PreferenceUtils.getPrefString(MainActivity.this, "McottData",
				"alias", "");

		// The old session is taken down in this order, unsubscribe, stop receiving, stop service,
		// before connectionDevice replaces mapi.
		mapi.unsubscribe(topic);
		mapi.stopRecvMessage();
		mapi.stopMqttService();
		if (device_id != null) {
			connectionDevice();
		}
		popupWindow.dismiss();
	}

	/**
	 * Reloads the selection from preferences so the title matches what is stored now. The MQTT
	 * session is not restarted here.
	 */
	@Override
	protected void onRestart() {

		device_id = PreferenceUtils.getPrefString(MainActivity.this,
				"McottData", "id", "");
		online = PreferenceUtils.getPrefString(MainActivity.this, "McottData",
				"online", "");
		alias = PreferenceUtils.getPrefString(MainActivity.this, "McottData",
				"alias", "");

		if (online != null) {
			if (online.equals("1")) {
				tv_title.setText(alias + "(在线)");
			} else if (online.equals("0")) {
				tv_title.setText(alias + "(不在线)");
			}
		}
		// a favourite applied meanwhile may be of the page already shown
		new MyOnPageChangeListener().onPageSelected(mViewPager.getCurrentItem());

		super.onRestart();
	}

	/**
	 * Main-screen views all route to this activity's onClick.
	 */
	private void setListener() {
		layout_users.setOnClickListener(this);
		layout_title.setOnClickListener(this);
		layout_right.setOnClickListener(this);
		layout_select.setOnClickListener(this);
		layout_adjust.setOnClickListener(this);
		layout_collect.setOnClickListener(this);

		layout_left_viewpager.setOnClickListener(this);
		layout_right_viewpager.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		iv_Shape.setOnClickListener(this);
		iv_synchronization.setOnClickListener(this);
		iv_collect.setOnClickListener(this);

	}

	/**
	 * Every click first loads the current page's stored values. The page index picks drink name,
	 * ration id and preference group; an index outside 0..4 keeps the espresso values set first.
	 * The locals coffee, water_yield, temperature and milk shadow the fields, so commands, sharing
	 * and uploads below use stored preferences, not the live seekbar fields; a value never stored
	 * reads as 0.
	 */
	@Override
	public void onClick(View v) {
		String type = "italian";
		mode = "意式咖啡";
		rationId = "51";
		switch (mViewPager.getCurrentItem()) {
		case 0:
			mode = "意式咖啡";
			rationId = "51";
			type = "italian";
			break;
		case 1:
			mode = "美式咖啡";
			rationId = "52";
			type = "american";
			break;
		case 2:
			mode = "拿铁";
			rationId = "55";
			type = "latte";
			break;
		case 3:
			mode = "热水";
			rationId = "60";
			type = "water";
			break;
		case 4:
			mode = "高压冲泡";
			rationId = "61";
			type = "brew";
			break;
		default:
			break;
		}

		int coffee = PreferenceUtils.getPrefInt(MainActivity.this, type,
				"measure_type", 0);
		int water_yield = PreferenceUtils.getPrefInt(MainActivity.this, type,
				"water_yield", 0);
		int temperature = PreferenceUtils.getPrefInt(MainActivity.this, type,
				"temperature", 0);
		int milk = PreferenceUtils.getPrefInt(MainActivity.this, type, "milk",
				0);

		// A 0 becomes an empty string for the upload, so unset or unused amounts are sent blank.
		if (coffee == 0) {
			hotwater = "";
		} else {

			hotwater = "" + coffee;
		}

		if (water_yield == 0) {

			water = "";
		} else {
			water = "" + water_yield;

		}

		if (temperature == 0) {

			temperatures = "";

		} else {
			temperatures = "" + temperature;

		}

		if (milk == 0) {

			powder = "";
		} else {

			powder = "" + milk;
		}

		// beiliang is the cup total: a latte with coffee 30, water 25 and milk 60 gives "115"; a
		// drink with nothing stored gives "0".
		beiliang = "" + (coffee + water_yield + milk);

		switch (v.getId()) {
		// The arrows stop at the first and last page instead of wrapping.
		case R.id.layout_left_viewpager:
			if (mCurrentViewID != 0) {
				mCurrentViewID -= 1;
				mViewPager.setCurrentItem(mCurrentViewID, true);
			}
			break;

		case R.id.layout_right_viewpager:
			if (mCurrentViewID != PAGER_NUM - 1) {
				mCurrentViewID += 1;
				mViewPager.setCurrentItem(mCurrentViewID, true);

			}
			break;
		// The button's label is its state: 开始 (start) sends a drink, 返回 (back) clears a finished
		// ring, and any other label, such as 正在制作 while brewing, cancels.
		case R.id.btn_start:

			if (btn_start.getText().equals("开始")) {

				// A null online flag returns silently; "0" and a powered-off machine each show a
				// toast.
				if (online != null) {
					if (online.equals("1")) {
						if (status.equals("01")) {
							// Progress starts over for the new drink; the ring itself moves only
							// once the device reports a drink state.
							progress = 0;

						} else {
							Utils.makeToast(MainActivity.this, "请将咖啡机开机",
									Toast.LENGTH_SHORT,
									R.style.Lite_Animation_Toast);
							return;
						}

					} else {
						Utils.makeToast(MainActivity.this, "设备不在线",
								Toast.LENGTH_SHORT,
								R.style.Lite_Animation_Toast);
						return;
					}
				} else {
					return;
				}

				if (device_id != null) {
					if (device_id != null) {
						String ssid = PreferenceUtils.getPrefString(
								MainActivity.this, "McottData", "ssid", "");
						if (MainActivity.this.ssid.equals(ssid)) {
							CoffeeInfo coffeeInfo = new CoffeeInfo();
							// The defaults repeat case 0, so an index outside 0..4 still sends the
							// espresso mode. Hot water and brew send " 00" as coffee temperature,
							// the coffee drinks " 5A".
							coffeeInfo.setMode(" 33");
							coffeeInfo.setCoffeeTemp(" 5A");

							switch (mViewPager.getCurrentItem()) {
							case 0:
								coffeeInfo.setMode(" 33");
								coffeeInfo.setCoffeeTemp(" 5A");
								break;
							case 1:
								coffeeInfo.setMode(" 34");
								coffeeInfo.setCoffeeTemp(" 5A");
								break;
							case 2:
								coffeeInfo.setMode(" 37");
								coffeeInfo.setCoffeeTemp(" 5A");
								break;
							case 3:
								coffeeInfo.setMode(" 3C");
								coffeeInfo.setCoffeeTemp(" 00");
								break;
							case 4:
								coffeeInfo.setMode(" 3D");
								coffeeInfo.setCoffeeTemp(" 00");
								break;

							default:
								break;
							}
							// Each stored amount is converted by Utils.intHexString and prefixed
							// with a space, matching the spaced form of the mode codes.
							coffeeInfo.setHotwater(" "
									+ Utils.intHexString(water_yield));
							coffeeInfo.setMilk(" " + Utils.intHexString(milk));
							coffeeInfo.setCoffee(" "
									+ Utils.intHexString(coffee));
							coffeeInfo.setWaterTemp(" "
									+ Utils.intHexString(temperature));
							String command = coffeeInfo.getCommand();
							Loger.e("italian_command=======================",
									command);
							mapi.publishCommand(device_id + "/in/write",
									command, 0, false);

						} else {
							Utils.makeToast(MainActivity.this,
									"请保证咖啡机和您的手机在同一网段",
									Toast.LENGTH_SHORT,
									R.style.Lite_Animation_Toast);
						}

					}
				} else {
					Utils.makeToast(MainActivity.this, "请连接您的咖啡机",
							Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);

				}

			} else if (btn_start.getText().equals("返回")) {
				btn_start.setText("开始");
				btn_start.setTextColor(getResources().getColor(R.color.fontcolor));

				progress = 0;

				mroundProgressBar.setProgress(progress);
			} else {
				btn_start.setText("开始");
				btn_start.setTextColor(getResources().getColor(R.color.fontcolor));
				if (device_id != null) {
					CoffeeInfo coffeeInfo = new CoffeeInfo();
					coffeeInfo.setMode(" 0A");
					Loger.e("取消===========================", coffeeInfo.getCommand());
					// 取消
					mapi.publishCommand(device_id + "/in/write",
							coffeeInfo.getCommand(), 0, false);
				}
			}

			break;

		// The settings menu opens below its button, as tall as the root layout minus the status
		// bar and 60 dp.
		case R.id.layout_right:
			view_pop = null;

			view_pop = pop_right;
			showpopupWindow(view_pop);
			popupWindow.setAnimationStyle(R.style.popupAnimation_right);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);

			popupWindow
					.setHeight(layout.getHeight()
							- Utils.getStatusBarHeight(this)
							- Utils.dip2px(MainActivity.this, 60));
			popupWindow.showAsDropDown(v);
			if (popupWindow != null) {
				Utils.backgroundAlpha(MainActivity.this, 0.4f);
			} else {
				Utils.backgroundAlpha(MainActivity.this, 1f);
			}
			break;
		// The drink menu hangs below the users icon, which shows a back arrow until the popup's
		// dismiss listener restores it.
		case R.id.layout_select:
			view_pop = null;

			view_pop = pop_right_select;
			showpopupWindow(view_pop);
			popupWindow.setAnimationStyle(R.style.popupAnimation_left);
			popupWindow.setWidth(Utils.getScreenWidth(MainActivity.this)
					- Utils.dip2px(MainActivity.this, 96));
			popupWindow
					.setHeight(layout.getHeight()
							- Utils.getStatusBarHeight(this)
							- Utils.dip2px(MainActivity.this, 60));

			popupWindow.showAsDropDown(layout_users);
			iv_users.setImageResource(R.drawable.back);
			if (popupWindow != null) {
				Utils.backgroundAlpha(MainActivity.this, 0.4f);
			} else {
				Utils.backgroundAlpha(MainActivity.this, 1f);
			}
			break;
		// Hides the in_as bar, slides the current page up while the adjust panel is open and shows
		// that panel at the bottom. The slide is a third of the page's height when the window has
		// the translucent navigation flag and 42 % otherwise; fillAfter keeps the page there until
		// dismissal reverses it.
		case R.id.layout_adjust:
			in_as.setVisibility(View.GONE);

			AnimationSet animationSet = new AnimationSet(true);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			if ((attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) {
				Log.d("", "状态栏不存在！！");
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -0.33f);
				animationSet.addAnimation(translateAnimation);
			} else {
				Log.d("", "状态栏存在！！");
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -0.42f);
				animationSet.addAnimation(translateAnimation);
			}

			animationSet.setFillAfter(true);
			animationSet.setDuration(300);
			view_italian.startAnimation(animationSet);

			switch (mViewPager.getCurrentItem()) {
			case 0:
				view_italian.startAnimation(animationSet);
				break;
			case 1:
				view_american.startAnimation(animationSet);
				break;
			case 2:
				view_latte.startAnimation(animationSet);
				break;
			case 3:
				view_water.startAnimation(animationSet);
				break;
			case 4:
				view_brew.startAnimation(animationSet);
				break;

			default:
				break;
			}

			view_pop = null;
			view_pop = pop_adjust;
			showpopupWindow(view_pop);

			popupWindow.setAnimationStyle(R.style.popupAnimation);

			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(layout_adjust, Gravity.BOTTOM, 0, 0);

			// This replaces the listener showpopupWindow set, so it repeats its two steps,
			// restoring opacity and the users icon, before sliding the page back.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				// 在Dismiss中恢复透明度
				@Override
				public void onDismiss() {
					Utils.backgroundAlpha(MainActivity.this, 1f); // 0.0-1.0
					iv_users.setImageResource(R.drawable.users);

					AnimationSet animationSet = new AnimationSet(true);
					WindowManager.LayoutParams attrs = getWindow()
							.getAttributes();
					if ((attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) {
						Log.d("", "状态栏不存在！！");
						TranslateAnimation translateAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -0.33f,
								Animation.RELATIVE_TO_SELF, 0);
						animationSet.addAnimation(translateAnimation);
					} else {
						Log.d("", "状态栏存在！！");
						TranslateAnimation translateAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -0.42f,
								Animation.RELATIVE_TO_SELF, 0);
						animationSet.addAnimation(translateAnimation);
					}

					animationSet.setFillAfter(true);
					animationSet.setDuration(300);
					view_italian.startAnimation(animationSet);

					switch (mViewPager.getCurrentItem()) {
					case 0:
						view_italian.startAnimation(animationSet);
						break;
					case 1:
						view_american.startAnimation(animationSet);
						break;
					case 2:
						view_latte.startAnimation(animationSet);
						break;
					case 3:
						view_water.startAnimation(animationSet);
						break;
					case 4:
						view_brew.startAnimation(animationSet);
						break;

					default:
						break;
					}
				}
			});
			break;
		case R.id.layout_collect:
			Intent intent_collect = new Intent(MainActivity.this,
					CollectActivity.class);
			startActivity(intent_collect);
			break;
		case R.id.layout_users:
			Intent intent_set = new Intent(MainActivity.this, SetActivity.class);
			startActivity(intent_set);
			break;

		case R.id.layout_title:
			view_pop = null;
			view_pop = pop_top;
			showpopupWindow(view_pop);
			popupWindow.setAnimationStyle(R.style.popupAnimation_top);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(v);
			if (popupWindow != null) {
				Utils.backgroundAlpha(MainActivity.this, 0.4f);
			} else {
				Utils.backgroundAlpha(MainActivity.this, 1f);
			}
			break;
		// Shares a text summary of the stored values for the current page; values never stored
		// show as 0.
		case R.id.iv_Shape:
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(true);
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
			oks.setTitle("【心想咖啡机】");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("意式咖啡：咖啡" + coffee + "ml");
			switch (mViewPager.getCurrentItem()) {
			case 0:
				oks.setText("意式咖啡：咖啡" + coffee + "ml");
				break;

			case 1:
				oks.setText("美式咖啡：咖啡" + coffee + "ml，水量" + water_yield + "ml,水温"
						+ temperature + "℃");

				break;

			case 2:
				oks.setText("拿铁：咖啡" + coffee + "ml，牛奶" + milk + "ml，水量"
						+ water_yield + "ml,水温" + temperature + "℃");

				break;
			case 3:
				oks.setText("热水：水量" + water_yield + "ml,水温" + temperature + "℃");
				break;
			case 4:
				oks.setText("高压冲泡：水量" + water_yield + "ml,水温" + temperature + "℃");
				break;

			default:
				break;
			}
			// 启动分享GUI
			oks.show(MainActivity.this);

			break;

		// Sync publishes the stored values with a second set of mode codes, one per page, and
		// hides in_as. It checks only that online and device_id are non-null, not their values or
		// the SSID.
		case R.id.iv_synchronization:
			if (online != null) {

				if (device_id != null) {

					CoffeeInfo coffeeInfo = new CoffeeInfo();

					coffeeInfo.setMode(" 65");
					coffeeInfo.setCoffeeTemp(" 5A");
					switch (mViewPager.getCurrentItem()) {
					case 0:
						coffeeInfo.setMode(" 65");
						coffeeInfo.setCoffeeTemp(" 5A");
						break;
					case 1:
						coffeeInfo.setMode(" 66");
						coffeeInfo.setCoffeeTemp(" 5A");
						break;
					case 2:
						coffeeInfo.setMode(" 69");
						coffeeInfo.setCoffeeTemp(" 5A");
						break;
					case 3:
						coffeeInfo.setMode(" 6E");
						coffeeInfo.setCoffeeTemp(" 00");
						break;
					case 4:
						coffeeInfo.setMode(" 6F");
						coffeeInfo.setCoffeeTemp(" 00");
						break;

					default:
						break;
					}
					coffeeInfo.setHotwater(" " + Utils.intHexString(water_yield));
					coffeeInfo.setMilk(" " + Utils.intHexString(milk));
					coffeeInfo.setCoffee(" " + Utils.intHexString(coffee));
					coffeeInfo.setWaterTemp(" " + Utils.intHexString(temperature));
					Loger.e("coffeeInfo.getCommand()=============",
							coffeeInfo.getCommand());
					mapi.publishCommand(device_id + "/in/write",
							coffeeInfo.getCommand(), 0, false);
					in_as.setVisibility(View.GONE);

				}
			}

			break;
		// The heart toggles: with how "1" it fills, uploads the drink as a favourite and sets "0";
		// with "0" it empties and sets "1" without any request.
		case R.id.iv_collect:
			if (!mode.equals("")) {
				if (how.equals("1")) {
					iv_collect.setImageResource(R.drawable.shouchang);
					initoperating(mode, hotwater, water, temperatures, powder,
							beiliang, rationId, how);
					how = "0";
				} else {
					iv_collect.setImageResource(R.drawable.weishoucang);
					how = "1";
				}

			}

			break;
		default:
			break;

		}
	}

	// 上传饮品参数到服务器
	private void initoperating(String mode, String hotwater, String water,
			String temperature, String powder, String beiliang, String rationId,
			String how) {

		// Posts the current drink's parameters to the operating-data endpoint; how "1" marks a
		// favourite, "0" a drink the device reported making.
		Loger.e("mode========================", mode);

		RequestParams params = new RequestParams(HttpUrl.OPERATINGDATA);

		// The user id comes from a Base64-encoded serialized User in kafeiji_userInfo; when it is
		// absent or decodes to another type, the request goes without UserId.
		SharedPreferences sp = getSharedPreferences("kafeiji_userInfo",
				Context.MODE_PRIVATE);
		String userStr = sp.getString("user", "");

		if (!TextUtils.isEmpty(userStr)) {
			byte[] data = Base64.decode(userStr, Base64.DEFAULT);
			Object obj = IOTools.toObject(data);
			if (obj instanceof User) {
				User user = (User) obj;
				String UserId = user.getUser_id();
				params.addBodyParameter("UserId", UserId);
			}
		}

		Loger.e("=======================", "============================");

		// categoryId carries the device id and cofeId the device alias.
		params.addBodyParameter("categoryId", device_id);
		params.addBodyParameter("rationName", mode);
		params.addBodyParameter("cofeId", alias);
		params.addBodyParameter("hotwater", hotwater);
		params.addBodyParameter("water", water);
		params.addBodyParameter("temperature", temperature);
		params.addBodyParameter("powder", powder);
		params.addBodyParameter("beiliang", beiliang);
		params.addBodyParameter("how", how);
		params.addBodyParameter("rationId", rationId);

		xHttp.xPost(this, false, params, new CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			// how here is the parameter, which shadows the field, so only a failed favourite
			// upload restores the empty heart and toasts; failed drink reports stay silent.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// a favourite that was not saved gets its empty heart back
				if (how.equals("1")) {
					iv_collect.setImageResource(R.drawable.weishoucang);
					MainActivity.this.how = "1";
					Utils.makeToast(MainActivity.this, "收藏失败", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
			}

		});
	}

	/**
	 * Acts only on RESULT_OK with an intent; for BROW_REQ the returned command string is published
	 * unchanged to the device's write topic when a device id is known.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (data == null) {
			return;
		}

		switch (requestCode) {
		case BROW_REQ:
			if (device_id != null) {
				String command = data.getStringExtra("command");
				Loger.e("command======================", command);
				mapi.publishCommand(device_id + "/in/write", command, 0,
						false);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Request code shared by the heart menu launch and the result switch.
	 */
	private static final int BROW_REQ = 10000;

	/**
	 * Ends the MQTT session in the same order as onItemClick and stops the last progress timer.
	 * mapi stays null until connectionDevice has run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapi != null) {
			mapi.unsubscribe(topic);
			mapi.stopRecvMessage();
			mapi.stopMqttService();
		}
		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * Binds the main views, inflates the five drink pages and builds one indicator dot per page.
	 * The order of views sets the page indexes used everywhere: espresso 0, American 1, latte 2,
	 * hot water 3, brew 4.
	 */
	private void initview() {
		layout = (LinearLayout) findViewById(R.id.main);
		in_as = (LinearLayout) findViewById(R.id.in_as);
		iv_Shape = (ImageView) findViewById(R.id.iv_Shape);// 分享
		iv_synchronization = (ImageView) findViewById(R.id.iv_synchronization);// 同步
		iv_collect = (ImageView) findViewById(R.id.iv_collect);// 收藏
		Utils.initcoffee(this);
		mroundProgressBar = (RoundProgressBar) findViewById(R.id.mroundProgressBar);
		layout_users = (LinearLayout) findViewById(R.id.layout_users);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		layout_adjust = (LinearLayout) findViewById(R.id.layout_adjust);
		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		layout_left_viewpager = (LinearLayout) findViewById(R.id.layout_left_viewpager);
		layout_right_viewpager = (LinearLayout) findViewById(R.id.layout_right_viewpager);

		tv_title = (TextView) findViewById(R.id.tv_title);

		// online is static, so a value left by an earlier instance fills the title before any
		// reply arrives.
		if (online != null) {
			if (online.equals("1")) {
				tv_title.setText(alias + "(在线)");
			} else if (online.equals("0")) {
				tv_title.setText(alias + "(不在线)");
			}
		}

		iv_users = (ImageView) findViewById(R.id.iv_users);
		iv_right = (ImageView) findViewById(R.id.iv_right);

		btn_start = (Button) findViewById(R.id.btn_start);

		// 引导页小圆点
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);

		LayoutInflater mLi = LayoutInflater.from(this);
		view_italian = mLi.inflate(R.layout.italian, null);
		view_brew = mLi.inflate(R.layout.brew, null);
		view_water = mLi.inflate(R.layout.water, null);
		view_latte = mLi.inflate(R.layout.latte, null);
		view_american = mLi.inflate(R.layout.american, null);

		// 意式
		top_wh1 = (LinearLayout) view_italian.findViewById(R.id.top_wh1);
		iv_coffee_italian = (ImageView) view_italian
				.findViewById(R.id.iv_coffee_italian);
		tv_italian = (TextView) view_italian.findViewById(R.id.tv_italian);

		// 高压冲泡
		top_wh2 = (LinearLayout) view_brew.findViewById(R.id.top_wh2);
		iv_brew = (ImageView) view_brew.findViewById(R.id.iv_brew);
		tv_brew = (TextView) view_brew.findViewById(R.id.tv_brew);

		// 热水
		top_wh3 = (LinearLayout) view_water.findViewById(R.id.top_wh3);
		iv_water = (ImageView) view_water.findViewById(R.id.iv_water);
		tv_water = (TextView) view_water.findViewById(R.id.tv_water);

		// 拿铁
		top_wh4 = (LinearLayout) view_latte.findViewById(R.id.top_wh4);
		tv_latte = (TextView) view_latte.findViewById(R.id.tv_latte);
		iv_latte = (ImageView) view_latte.findViewById(R.id.iv_latte);
		iv_milk_latte = (ImageView) view_latte.findViewById(R.id.iv_milk_latte);

		// 美式
		top_wh5 = (LinearLayout) view_american.findViewById(R.id.top_wh5);
		iv_coffeeandwater = (ImageView) view_american
				.findViewById(R.id.iv_coffeeandwater);
		tv_american = (TextView) view_american.findViewById(R.id.tv_american);

		views = new ArrayList<View>();

		views.add(view_italian);
		views.add(view_american);
		views.add(view_latte);
		views.add(view_water);
		views.add(view_brew);

		group.removeAllViews();
		tips = new ImageView[views.size()];
		for (int i = 0; i < tips.length; i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 9 dp margin in pixels, rounded: density 2.0 gives 18 px. The dot itself is 10 by
			// 10 raw pixels, not scaled.
			int px = (int) (9 * mScale + 0.5f);
			margin.setMargins(px, 0, 0, 0);
			ImageView imageView = new ImageView(this);
			LayoutParams mParams = new LayoutParams(10, 10);
			imageView.setLayoutParams(mParams);
			tips[i] = imageView;
			// The first dot starts focused because the pager opens on page 0.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}

			group.addView(tips[i], margin);
		}

		// Serves the prebuilt page views; instantiateItem adds a view and returns it as its key,
		// which isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));

				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Creates a new focusable popup around the given content at wrap size; callers then set
	 * animation, size and position. Outside touches dismiss it, and the dismiss listener restores
	 * full opacity and the users icon.
	 */
	@SuppressLint("InlinedApi")
	private void showpopupWindow(View view) {

		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_background));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setOnDismissListener(new OnDismissListener() {
			// 在Dismiss中恢复透明度
			@Override
			public void onDismiss() {
				Utils.backgroundAlpha(MainActivity.this, 1f); // 0.0-1.0
				iv_users.setImageResource(R.drawable.users);
			}
		});
	}

	/**
	 * Keeps mCurrentViewID in step with swipes and reloads the adjust panel for the page shown.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			mCurrentViewID = arg0;
			setImageBackground(arg0 % views.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Besides moving the dot, this reloads the shared adjust panel for the page's drink. The
		 * label and the shared amounts are set first because each setProgress below that moves a
		 * bar fires the seekbar listener, which saves values under the group that label names
		 * and writes the total from those amounts; a bar already at its place fires nothing.
		 */
		private void setImageBackground(int selectItems) {
			switch (selectItems) {
			// Espresso shows only the coffee bar. The other bars are zeroed while the label
			// already reads espresso, so the listener stores no preference for them.
			case 0:
				tv_type_adjust.setText("意式咖啡");

				int coffee = PreferenceUtils.getPrefInt(MainActivity.this,
						"italian", "measure_type", 25);
				measure_type = coffee;
				// Math.ceil turns the inverse scale into a bar step: a stored 35 ml gives (35 -
				// 25) / 0.2 = 50.
				seekbar_type.setProgress((int) Math.ceil((coffee - 25) / 0.2));
				tv_type_measure_adjust.setText(coffee + "ml");
				tv_measure_type.setText(coffee + "ml");
				tv_italian.setText(coffee + "ml");

				tv_coffee_start.setText("25ml");
				tv_coffee_middle.setText("35ml");
				tv_coffee_end.setText("45ml");

				LayoutParams params = iv_coffee_italian.getLayoutParams();
				params.height = Utils.dip2px(MainActivity.this, 25);

				iv_coffee_italian.setLayoutParams(params);

				seek_milk.setProgress(0);
				seek_water_yield.setProgress(0);
				seekbar_temperature.setProgress(0);
				re_coffee.setVisibility(View.VISIBLE);
				re_coffee_foot.setVisibility(View.VISIBLE);
				seekbar_type.setVisibility(View.VISIBLE);

				re_water.setVisibility(View.GONE);
				re_water_foot.setVisibility(View.GONE);

				re_temperature.setVisibility(View.GONE);
				re_temperature_foot.setVisibility(View.GONE);

				re_milk.setVisibility(View.GONE);
				re_milk_foot.setVisibility(View.GONE);

				seek_milk.setVisibility(View.GONE);
				seek_water_yield.setVisibility(View.GONE);
				seekbar_temperature.setVisibility(View.GONE);

				break;
			case 1:
				tv_type_adjust.setText("美式咖啡");

				int american = PreferenceUtils.getPrefInt(MainActivity.this,
						"american", "measure_type", 25);
				// American defaults are coffee 25 ml, water 80 ml and 86 ℃, a 105 ml total before
				// any bar moves.
				int american_water_yield = PreferenceUtils.getPrefInt(
						MainActivity.this, "american", "water_yield", 80);
				int american_temperature = PreferenceUtils.getPrefInt(
						MainActivity.this, "american", "temperature", 86);
				measure_type = american;
				water_yield = american_water_yield;

				Loger.e("american_water_yield======================",
						String.valueOf(american_water_yield));

				tv_type_measure_adjust.setText((american
						+ american_water_yield) + "ml");
				tv_measure_water_yield.setText(american_water_yield + "ml");
				tv_measure_type.setText(american + "ml");

				tv_coffee_start.setText("25ml");
				tv_coffee_middle.setText("35ml");
				tv_coffee_end.setText("45ml");

				tv_water_start.setText("80ml");
				tv_water_middle.setText("115ml");
				tv_water_end.setText("150ml");
				LayoutParams paramsAmerican = iv_coffeeandwater.getLayoutParams();
				paramsAmerican.height = Utils.dip2px(MainActivity.this, 50);
				iv_coffeeandwater.setLayoutParams(paramsAmerican);

				tv_american.setText(tv_type_measure_adjust.getText().toString());

				// With a bar max of 100 the ceiling lands on a step that maps back to the stored
				// value: the 86 ℃ default gives ceil(76.67) = 77, and the listener turns 77 into
				// int(46.2) + 40 = 86. Water 115 ml gives (115 - 80) / 0.7 = 50.
				seekbar_type.setProgress((int) Math
						.ceil((american - 25) / 0.2));
				seek_milk.setProgress(0);
				seek_water_yield.setProgress((int) Math
						.ceil((american_water_yield - 80) / 0.7));
				seekbar_temperature.setProgress((int) Math
						.ceil((american_temperature - 40) / 0.6));
				re_coffee.setVisibility(View.VISIBLE);
				re_coffee_foot.setVisibility(View.VISIBLE);
				seekbar_type.setVisibility(View.VISIBLE);

				re_water.setVisibility(View.VISIBLE);
				re_water_foot.setVisibility(View.VISIBLE);

				re_temperature.setVisibility(View.VISIBLE);
				re_temperature_foot.setVisibility(View.VISIBLE);

				re_milk.setVisibility(View.GONE);
				re_milk_foot.setVisibility(View.GONE);

				seek_milk.setVisibility(View.GONE);
				seek_water_yield.setVisibility(View.VISIBLE);
				seekbar_temperature.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_type_adjust.setText("拿铁");
				int latte = PreferenceUtils.getPrefInt(MainActivity.this,
						"latte", "measure_type", 25);
				// Latte defaults are each bar's minimum, 25 ml coffee, 25 ml water, 50 ml milk and
				// 40 ℃, a 100 ml total with every bar at 0.
				int latte_water_yield = PreferenceUtils.getPrefInt(
						MainActivity.this, "latte", "water_yield", 25);
				int latte_temperature = PreferenceUtils.getPrefInt(
						MainActivity.this, "latte", "temperature", 40);
				int latte_milk = PreferenceUtils.getPrefInt(MainActivity.this,
						"latte", "milk", 50);
				milk = latte_milk; // the handler saves this field under latte as any bar moves
				measure_type = latte;
				water_yield = latte_water_yield;

				tv_type_measure_adjust.setText((latte + latte_water_yield + latte_milk)
						+ "ml");
				tv_measure_water_yield.setText(latte_water_yield + "ml");
				tv_measure_type.setText(latte + "ml");
				tv_milk.setText(latte_milk + "ml");

				tv_coffee_start.setText("25ml");
				tv_coffee_middle.setText("35ml");
				tv_coffee_end.setText("45ml");

				tv_water_start.setText("25ml");
				tv_water_middle.setText("35ml");
				tv_water_end.setText("45ml");

				LayoutParams paramsLatte = iv_latte.getLayoutParams();
				paramsLatte.height = Utils.dip2px(MainActivity.this, 30);
				iv_latte.setLayoutParams(paramsLatte);

				LayoutParams paramsMilk = iv_milk_latte.getLayoutParams();
				paramsMilk.height = Utils.dip2px(MainActivity.this, 30);
				iv_milk_latte.setLayoutParams(paramsMilk);

				tv_latte.setText(tv_type_measure_adjust.getText().toString());

				seekbar_type.setProgress((int) Math
						.ceil((latte - 25) / 0.2));
				seek_milk.setProgress((int) Math.ceil((latte_milk - 50) / 0.4));
				seek_water_yield.setProgress((int) Math
						.ceil((latte_water_yield - 25) / 0.2));
				seekbar_temperature.setProgress((int) Math
						.ceil((latte_temperature - 40) / 0.6));

				re_coffee.setVisibility(View.VISIBLE);
				re_coffee_foot.setVisibility(View.VISIBLE);
				seekbar_type.setVisibility(View.VISIBLE);

				re_water.setVisibility(View.VISIBLE);
				re_water_foot.setVisibility(View.VISIBLE);

				re_temperature.setVisibility(View.VISIBLE);
				re_temperature_foot.setVisibility(View.VISIBLE);

				re_milk.setVisibility(View.VISIBLE);
				re_milk_foot.setVisibility(View.VISIBLE);

				seek_milk.setVisibility(View.VISIBLE);
				seek_water_yield.setVisibility(View.VISIBLE);
				seekbar_temperature.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_type_adjust.setText("热水");

				// Hot water keeps only water and temperature; its image starts at 0 dp and the
				// handler sets it to water_yield / 2. A stored 170 ml places the bar at (170 -
				// 150) / 0.5 = 40.
				int water_water_yield = PreferenceUtils.getPrefInt(
						MainActivity.this, "water", "water_yield", 150);
				int water_temperature = PreferenceUtils.getPrefInt(
						MainActivity.this, "water", "temperature", 40);
				water_yield = water_water_yield;
				tv_type_measure_adjust.setText(water_water_yield + "ml");
				tv_measure_water_yield.setText(water_water_yield + "ml");

				tv_water_start.setText("150ml");
				tv_water_middle.setText("170ml");
				tv_water_end.setText("200ml");

				LayoutParams paramsWater = iv_water.getLayoutParams();
				paramsWater.height = Utils.dip2px(MainActivity.this, 0);
				iv_water.setLayoutParams(paramsWater);

				tv_water.setText(tv_type_measure_adjust.getText().toString());

				// Coffee and milk bars are zeroed while the label reads hot water; the listener
				// has no hot-water branch for them, so nothing is stored.
				seekbar_type.setProgress(0);
				seek_milk.setProgress(0);
				seek_water_yield.setProgress((int) Math
						.ceil((water_water_yield - 150) / 0.5));
				seekbar_temperature.setProgress((int) Math
						.ceil((water_temperature - 40) / 0.6));

				re_coffee.setVisibility(View.GONE);
				re_coffee_foot.setVisibility(View.GONE);
				seekbar_type.setVisibility(View.GONE);

				re_water.setVisibility(View.VISIBLE);
				re_water_foot.setVisibility(View.VISIBLE);

				re_temperature.setVisibility(View.VISIBLE);
				re_temperature_foot.setVisibility(View.VISIBLE);

				re_milk.setVisibility(View.GONE);
				re_milk_foot.setVisibility(View.GONE);

				seek_milk.setVisibility(View.GONE);
				seek_water_yield.setVisibility(View.VISIBLE);
				seekbar_temperature.setVisibility(View.VISIBLE);
				break;
			case 4:
				tv_type_adjust.setText("高压冲泡");
				// Brew mirrors hot water with its own preference group; its image starts at 120 dp
				// and the handler shrinks it as water rises.
				int brew_water_yield = PreferenceUtils.getPrefInt(
						MainActivity.this, "brew", "water_yield", 150);
				int brew_temperature = PreferenceUtils.getPrefInt(
						MainActivity.this, "brew", "temperature", 40);
				water_yield = brew_water_yield;
				tv_type_measure_adjust.setText(brew_water_yield + "ml");
				tv_measure_water_yield.setText(brew_water_yield + "ml");

				tv_water_start.setText("150ml");
				tv_water_middle.setText("170ml");
				tv_water_end.setText("200ml");

				LayoutParams paramsBrew = iv_brew.getLayoutParams();
				paramsBrew.height = Utils.dip2px(MainActivity.this, 120);
				iv_brew.setLayoutParams(paramsBrew);
				tv_brew.setText(tv_type_measure_adjust.getText().toString());

				seekbar_type.setProgress(0);
				seek_milk.setProgress(0);
				seek_water_yield.setProgress((int) Math
						.ceil((brew_water_yield - 150) / 0.5));
				seekbar_temperature.setProgress((int) Math
						.ceil((brew_temperature - 40) / 0.6));

				re_coffee.setVisibility(View.GONE);
				re_coffee_foot.setVisibility(View.GONE);
				seekbar_type.setVisibility(View.GONE);

				re_water.setVisibility(View.VISIBLE);
				re_water_foot.setVisibility(View.VISIBLE);

				re_temperature.setVisibility(View.VISIBLE);
				re_temperature_foot.setVisibility(View.VISIBLE);

				re_milk.setVisibility(View.GONE);
				re_milk_foot.setVisibility(View.GONE);

				seek_milk.setVisibility(View.GONE);
				seek_water_yield.setVisibility(View.VISIBLE);
				seekbar_temperature.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			// Only the selected page's dot gets the focus drawable.
			for (int i = 0; i < tips.length; i++) {
				if (i == selectItems) {
					tips[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}

		}
	}

	// 分辨上下滑动的方法
	private float initx = 0, newx, inity = 0, newy;

	/**
	 * Watches every touch before the views get it. A move more vertical than horizontal and longer
	 * than an eighth of the screen height shows in_as when dragging down and hides it when
	 * dragging up; on a 1920 px screen the drag must exceed 240 px. The event always goes on to
	 * super, yet false is returned whatever super reports.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inity = ev.getY();
			initx = ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			newx = ev.getX();
			newy = ev.getY();
			float distancex = newx - initx;
			float distancey = newy - inity;
			float spacex = Utils.getScreenWidth(this) / 8;
			float spacey = Utils.getScreenHeight(this) / 8;
			if (Math.abs(distancex) < Math.abs(distancey)) // 判断是否为上下滑动（向上滑动为负数）
			{
				if (distancey > spacey || distancey < -spacey) // 判断滑动距离是否过小
				{
					if (distancey > 0) {
						in_as.setVisibility(View.VISIBLE);
						iv_collect.setImageResource(R.drawable.weishoucang);
						how = "1"; // the empty heart's next tap favourites the drink

					} else if (distancey < 0) {
						in_as.setVisibility(View.GONE);

					}
				}
			}
			break;
		}
		super.dispatchTouchEvent(ev);

		return false;
	}

}
