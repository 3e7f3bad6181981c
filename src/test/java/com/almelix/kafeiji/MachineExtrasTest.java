/*
 * Covers further main-screen jobs: syncing, favouriting and sharing the shown drink, sending emoji
 * from the side menu, factory reset and drink defaults, preheat mode, and recording a started
 * brew, with the Wi-Fi check for emoji last. Each test starts with main, which logs in, binds and
 * renames a machine, and can set its state over MQTT. main then puts the phone on Wi-Fi Home,
 * opens MainActivity and waits for its state request. The user, device, write and screen fields
 * keep that state for the helpers and for close. Server records are read back through records and
 * compared as text with the device id masked.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.utils.HttpUrl;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Main screen and machine control, jobs 5-9: sync, favourite and share; emoji; reset and
 * defaults; preheat; brew records. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineExtrasTest {
	/**
	 * The last six bytes shared by every command here. Commands are an eleven-byte prefix plus
	 * these six, e.g. "FF 01 F0" and eight 00 make eleven, for seventeen in all.
	 */
	private static final String TAIL = " 00 00 00 53 00 FD";
	/**
	 * Login result: index 0 is the user id in record queries, and index 1 is the token.
	 */
	private String[] user;
	private String device;
	/**
	 * Listens on the bound machine's in/write topic; main opens it and close closes it.
	 */
	private Stands.Commands write;
	private ActivityController<MainActivity> screen;

	@After
	public void close() throws Exception {
		if (screen != null) {
			screen.destroy(); // its link to the broker ends with it
		}
		if (write != null) {
			// Closed here because main opens it, and a test that fails mid-way still releases it.
			write.close();
		}
	}

	/**
	 * Logs in, binds the machine (alias "Extras", on Wi-Fi ssid, its state set to the given one
	 * unless null) and opens the main screen on Wi-Fi "Home" once it asked the machine's state.
	 */
	private MainActivity main(String ssid, String state) throws Exception {
		user = Stands.loggedIn();
		device = Stands.bindMachine(user[1]);
		// The machine's Wi-Fi name is ssid while the phone is on Home below. Any other ssid sets
		// up the other-network case, as Office does in emojiGoOnlyOnTheMachinesWifi.
		Stands.call("PUT", "api/device/rename", "device_id=" + device + "&alias=Extras&ssid=" + ssid, user[1]);
		if (state != null) {
			// state is a hex byte placed third, e.g. 01 gives FF 01 01, eight 00 and TAIL. It is
			// published at QoS 0 under a generated client id.
			MqttClient machine = new MqttClient("tcp://localhost:1883", MqttClient.generateClientId(), new MemoryPersistence());
			machine.connect();
			machine.publish(device + "/in/write", ("FF 01 " + state + " 00 00 00 00 00 00 00 00" + TAIL).getBytes(), 0, false);
			machine.disconnect();
			machine.close();
		}
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Opened before the screen, so the state request asserted just below comes after the
		// listener exists.
		write = new Stands.Commands(device + "/in/write");
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("FF 01 F0 00 00 00 00 00 00 00 00" + TAIL, write.next());
		return screen.get();
	}

	/** The user's records (type 1 all, 2 favourites), newest first, as "rationName How hotwater water milk temperature beiliang rationId categoryId cofeId". */
	private String records(int type) throws Exception {
		// Asks page 1 of 20 records without a token, filtered by user id and type. The reply's
		// Results array holds one object per record.
		JSONArray all = new JSONObject(Stands.call("POST", "api/records", "pagesize=20&pagenum=1&UserId=" + user[0] + "&type=" + type, null))
				.getJSONArray("Results");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// Each value is followed by a space, including the last, and each record ends with a
			// newline, so expected strings end in " \n".
			for (String key : new String[] {"rationName", "How", "hotwater", "water", "powder", "temperature", "beiliang", "rationId", "categoryId", "cofeId"}) {
				out.append(r.get(key)).append(' ');
			}
			out.append('\n');
		}
		// The device id changes with every run, so it is masked as <id> wherever it appears in the
		// text.
		return out.toString().replace(device, "<id>");
	}

	private void waitForRecords(int type, String expected) {
		// records throws checked exceptions, which this lambda rethrows as AssertionError so it
		// fits the condition waitFor takes.
		Stands.waitFor("records " + expected, () -> {
			try {
				return records(type).equals(expected);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Pulls down the sync, share and favourite bar with a swipe down the main screen. */
	private static void pullDown(MainActivity main) {
		// Two raw touch events move 600 pixels down, from y=100 to 700, within 100 ms and with no
		// UP event. The bar showing is asserted before returning.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.in_as).getVisibility());
	}

	private static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Taps the button of the latest dialog that has this label. */
	private static void answer(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons are checked, so callers name a label and not a side. A dialog with neither
		// label is left untouched.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which).getText().toString().equals(label)) {
				dialog.getButton(which).performClick();
			}
		}
	}

	/** The machine settings screen, reached from the main screen through the user menu. */
	private static KafeijiesetActivity settings(MainActivity main) {
		main.findViewById(R.id.layout_users).performClick();
		// follow yields the activity the tap started, first the user menu and then the machine
		// settings.
		Stands.follow(SetActivity.class).findViewById(R.id.relayout_kafeijieset).performClick();
		return Stands.follow(KafeijiesetActivity.class);
	}

	/** An emoji of the emoji screen's first tab, on the given page, once the list arrived. */
	private static ImageView emoji(BrowActivity brow, int page, int index) {
		ViewGroup dots = brow.findViewById(R.id.viewGroup);
		// The grid pages appear only once the emoji list has arrived, so the dots are waited for
		// first.
		Stands.waitFor("the emoji", () -> dots.getChildCount() > 0);
		// The pager is found through the dots' parent, the layout that holds both.
		ViewPager pages = ((View) dots.getParent()).findViewById(R.id.mviewpager);
		pages.setCurrentItem(page);
		// Idling lets the pager build the page just selected before its cells are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Each pager child is a GridView of emoji; index picks the cell, whose face image is
		// returned.
		return ((GridView) pages.getChildAt(page)).getChildAt(index).findViewById(R.id.item_iv_face);
	}

	/** The address of the picture xUtils bound to an image view. */
	private static String picture(ImageView view) throws Exception {
		// getMemCacheKey is not public on the drawable's class, so it is reached by reflection.
		// Callers match the key's start against the picture address.
		Method key = view.getDrawable().getClass().getDeclaredMethod("getMemCacheKey");
		key.setAccessible(true);
		return String.valueOf(key.invoke(view.getDrawable()));
	}

	@Test
	public void syncFavouriteAndShareTheShownDrink() throws Exception {
		// Phone and machine both on Home, so commands may be sent.
		MainActivity main = main("Home", null);
		// each drink's 65-6F command with its amounts in hex: hot water, milk, coffee, temperatures
		String[] sync = {"65 00 00 00 00 19 00 5A 00", "66 00 50 00 00 19 00 5A 56", "69 00 19 00 32 19 00 5A 28",
				"6E 00 96 00 00 00 00 00 28", "6F 00 96 00 00 00 00 00 28"};
		// For each of the five pages: pull the bar down, tap sync, expect that page's command and
		// the bar hidden again, then step right.
		for (int page = 0; page < 5; page++) {
			pullDown(main);
			main.findViewById(R.id.iv_synchronization).performClick();
			assertEquals("page " + page, "FF 01 " + sync[page] + TAIL, write.next());
			assertEquals(View.GONE, main.findViewById(R.id.in_as).getVisibility());
			main.findViewById(R.id.layout_right_viewpager).performClick();
		}

		// The two left taps land on the latte page, as the favourite record's name 拿铁 confirms.
		main.findViewById(R.id.layout_left_viewpager).performClick();
		main.findViewById(R.id.layout_left_viewpager).performClick();
		pullDown(main);
		ImageView heart = main.findViewById(R.id.iv_collect);
		heart.performClick();
		assertEquals(R.drawable.shouchang, res(heart.getDrawable()));
		String latte = "拿铁 1 25 25 50 40 100 55 <id> Extras \n";
		// Favourites reach the server after the tap, so the records are polled until they match.
		waitForRecords(2, latte);
		// the next drink's bar comes down with an empty heart, which favourites that drink
		main.findViewById(R.id.layout_right_viewpager).performClick();
		pullDown(main);
		assertEquals(R.drawable.weishoucang, res(heart.getDrawable()));
		heart.performClick();
		// The newer favourite, hot water, comes first in the list.
		String both = "热水 1 0 150 0 40 150 60 <id> Extras \n" + latte;
		waitForRecords(2, both);
		// A second tap empties the heart. A second later, all records (type 1) still equal the two
		// favourites, so these taps created no other record.
		heart.performClick();
		assertEquals(R.drawable.weishoucang, res(heart.getDrawable()));
		Thread.sleep(1000);
		assertEquals(both, records(1));

		main.findViewById(R.id.iv_Shape).performClick();
		// Share opens a chooser wrapping a text intent that holds the shown drink's name and
		// amounts.
		Intent share = Stands.nextStarted("the share sheet");
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("热水：水量150ml,水温40℃", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emojiFromTheSideMenuGoToTheMachine() throws Exception {
		MainActivity main = main("Home", null);
		main.findViewById(R.id.layout_right).performClick();
		// The side menu is a popup window, and its heart item opens the emoji screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_heart).performClick();
		BrowActivity brow = Stands.follow(BrowActivity.class);
		// Page 1, cell 1 is fetched first, which also waits for the list. Being on page 1 puts the
		// focus drawable on the second dot.
		ImageView face = emoji(brow, 1, 1);
		ViewGroup dots = brow.findViewById(R.id.viewGroup);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.banner_dian_blur, res(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.banner_dian_focus, res(dots.getChildAt(1).getBackground()));
		ViewPager pages = ((View) dots.getParent()).findViewById(R.id.mviewpager);
		// Twelve emoji on the first page and two on the second give the two dots.
		assertEquals(12, ((GridView) pages.getChildAt(0)).getAdapter().getCount());
		assertEquals(2, ((GridView) pages.getChildAt(1)).getAdapter().getCount());

		ImageView first = emoji(brow, 0, 5);
		// Emoji are published on the machine's in topic, not in/write.
		try (Stands.Commands in = new Stands.Commands(device + "/in")) {
			first.performClick();
			assertEquals("AA 06 00 03 55", in.next());
			face.performClick();
			assertEquals("AA 0E 00 03 55", in.next());
		}
		// Each tapped face swaps to its pressed picture, which loads later. The wait idles the
		// looper in 30 ms steps and counts a drawable without the key method as not yet loaded.
		Stands.waitFor("the pressed picture", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30)); // xUtils retries a busy picture later
			try {
				return picture(face).startsWith(HttpUrl.ALMELIX_SERVER_URL + "emoji/14b.png")
						&& picture(first).startsWith(HttpUrl.ALMELIX_SERVER_URL + "emoji/6.png");
			} catch (Exception e) {
				return false;
			}
		});

		// The download tab keeps the pager on page 1 and shows the text for an empty download
		// list.
		brow.findViewById(R.id.tv_downloadbrow).performClick();
		assertEquals(1, ((ViewPager) brow.findViewById(R.id.mviewpager)).getCurrentItem());
		assertTrue(Stands.texts(brow.getWindow().getDecorView()).contains("暂无可下载的表情"));
	}

	@Test
	public void factoryResetAndDrinkDefaultsAfterConfirming() throws Exception {
		KafeijiesetActivity settings = settings(main("Home", null));
		settings.findViewById(R.id.re_reset_kafeiji).performClick();
		ResetActivity reset = Stands.follow(ResetActivity.class);
		assertEquals("[恢复出厂设置]", Stands.texts(reset.findViewById(R.id.re_original)).toString());
		assertEquals("[恢复默认设置]", Stands.texts(reset.findViewById(R.id.re_reset)).toString());
		// Cancel on the confirm dialog must publish nothing, and assertNull(write.none()) is how
		// these tests check that.
		reset.findViewById(R.id.re_original).performClick();
		answer("取消");
		assertNull(write.none());
		reset.findViewById(R.id.re_original).performClick();
		answer("确定");
		assertEquals("FF 01 96 00 00 00 00 00 00 00 00" + TAIL, write.next());

		reset.findViewById(R.id.re_reset).performClick();
		OriginalActivity original = Stands.follow(OriginalActivity.class);
		// Rows and mode bytes pair by index. Each confirmed row sends FF 01, its byte, eight 00
		// and TAIL.
		int[] rows = {R.id.re_Italian, R.id.re_american, R.id.re_latte, R.id.re_water, R.id.re_brew};
		String[] modes = {"97", "98", "9B", "A0", "A1"};
		for (int i = 0; i < rows.length; i++) {
			original.findViewById(rows[i]).performClick();
			answer("确定");
			assertEquals("FF 01 " + modes[i] + " 00 00 00 00 00 00 00 00" + TAIL, write.next());
		}
		// Cancelling a default row also publishes nothing.
		original.findViewById(R.id.re_latte).performClick();
		answer("取消");
		assertNull(write.none());
	}

	@Test
	public void preheatModeIsTickedKeptAndSent() throws Exception {
		KafeijiesetActivity settings = settings(main("Home", null));
		// Rows, ticks, names and boiler bytes pair by index. ticks holds the mode ticked before
		// row i is tapped, so it lags rows by one, starting from the default tick.
		int[] rows = {R.id.re_general, R.id.re_default, R.id.re_topspeed};
		int[] ticks = {R.id.iv_default, R.id.iv_general, R.id.iv_default};
		String[] names = {"一般模式", "默认模式", "极速模式"};
		// Each boiler byte is the ninth byte of the command after 08: FF 01 08, five 00, the byte,
		// then two more 00 and TAIL.
		String[] boiler = {"37", "00", "5A"};
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(R.id.re_prehert).performClick();
			PrehertActivity preheat = Stands.follow(PrehertActivity.class);
			assertEquals(R.drawable.checkbox_checked, res(((ImageView) preheat.findViewById(ticks[i])).getDrawable()));
			preheat.findViewById(rows[i]).performClick();
			// The preheat screen finishes itself on a tap. Robolectric does not deliver its
			// result, so the result is handed to settings by hand.
			assertTrue(preheat.isFinishing());
			shadowOf(settings).receiveResult(preheat.getIntent(), shadowOf(preheat).getResultCode(), shadowOf(preheat).getResultIntent());
			assertEquals(names[i], ((TextView) settings.findViewById(R.id.tv_pattern)).getText().toString());
			assertEquals("FF 01 08 00 00 00 00 00 " + boiler[i] + " 00 00" + TAIL, write.next());
		}
		// A newly built settings screen still shows 极速模式, so the last choice is stored beyond the
		// activity.
		KafeijiesetActivity again = Robolectric.buildActivity(KafeijiesetActivity.class).setup().get();
		assertEquals("极速模式", ((TextView) again.findViewById(R.id.tv_pattern)).getText().toString());
	}

	@Test
	public void aBrewThatStartsIsRecorded() throws Exception {
		// State 01, as in MachineControlTest's ON, sets the machine on so start brews.
		MainActivity main = main("Home", "01");
		TextView start = main.findViewById(R.id.btn_start);
		ImageView state = main.findViewById(R.id.iv_right);
		Stands.waitFor("the machine on", () -> res(state.getDrawable()) == R.drawable.on);
		start.performClick();
		// Start on page 0 sends the espresso command, and the server then records that brew.
		assertEquals("FF 01 33 00 00 00 00 19 00 5A 00" + TAIL, write.next());
		waitForRecords(1, "意式咖啡 0 25 0 0 0 25 51 <id> Extras \n");
		assertEquals("正在制作", start.getText().toString());
		start.performClick(); // stops the brew, so no late report reaches the next test
		assertEquals("FF 01 0A 00 00 00 00 00 00 00 00" + TAIL, write.next());
	}

	@Test
	public void emojiGoOnlyOnTheMachinesWifi() throws Exception {
		// The machine is on Office while the phone is on Home, so emoji are refused.
		main("Office", null);
		// The emoji screen is built directly rather than reached through the side menu.
		BrowActivity brow = Robolectric.buildActivity(BrowActivity.class).setup().get();
		try (Stands.Commands in = new Stands.Commands(device + "/in")) {
			emoji(brow, 0, 0).performClick();
			assertEquals("请保证咖啡机和您的手机在同一网段",
					((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTitleToast)).getText().toString());
			// The toast is the only effect; nothing reaches the in topic.
			assertNull(in.none());
		}
	}
}
