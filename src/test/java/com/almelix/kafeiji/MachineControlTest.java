/*
 * Drives MainActivity under Robolectric through four user jobs: choosing a machine, adjusting
 * drink pages, brewing with the progress ring, and the side menu. Each job is checked both on
 * screen and in the MQTT messages the screen publishes. Tests that need a machine first call
 * machine to log in, bind and rename one and set the phone's Wi-Fi name, then call open to build
 * the activity. The static controller, main, alias and token fields carry that state to the
 * helpers and to MachineRulesTest, which imports them statically. click and move drain the main
 * looper so posted work runs before the next assertion. close destroys the screen and clears
 * MainActivity.mapi after every test.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almelix.utils.Utils;
import com.almelix.view.RoundProgressBar;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;

/** The main screen's jobs, each from its start against the stand-ins: machines, drinks, brewing, side menu. */
@RunWith(RobolectricTestRunner.class)
public class MachineControlTest {
	/**
	 * Command strings published to a machine's in/write topic to set its state before the screen
	 * opens. OFF and ON differ only in their third byte, and ASK is what the screen is expected to
	 * publish first once it opens.
	 */
	static final String OFF = "FF 01 00 00 00 00 00 00 00 00 00 00 00 00 53 00 FD";
	static final String ON = "FF 01 01 00 00 00 00 00 00 00 00 00 00 00 53 00 FD";
	static final String ASK = "FF 01 F0 00 00 00 00 00 00 00 00 00 00 00 53 00 FD";
	/**
	 * Static so that the helpers, and MachineRulesTest through its static import, share the screen
	 * that open builds; each call to open replaces both.
	 */
	static ActivityController<MainActivity> controller;
	static MainActivity main;
	/**
	 * Set by machine and read later to build expected titles and to rename a second machine under
	 * the same login.
	 */
	static String alias;
	static String token;

	@After
	public void close() {
		// A test may already have destroyed the screen itself, as brewingRunsTheRingAndCancels
		// does, so the controller is only driven to destroy when it is still alive.
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// mapi is static and survives the activity, so it is cleared here as well as in open, and
		// the next test starts without this one's value.
		MainActivity.mapi = null;
	}

	@Test
	public void machinesAreListedAndChosen() throws Exception {
		String id = machine("CafeNet", OFF);
		// A second machine is bound under the same token and renamed Spare on the same Wi-Fi name,
		// so the title list gets two rows.
		String spare = Stands.bindMachine(token, "spare");
		Stands.call("PUT", "api/device/rename", "device_id=" + spare + "&alias=Spare&ssid=CafeNet", token);
		// Both write topics are listened to before open, so the state request the screen sends on
		// opening comes after they exist.
		try (Stands.Commands write = new Stands.Commands(id + "/in/write");
				Stands.Commands spareWrite = new Stands.Commands(spare + "/in/write")) {
			open();
			// On opening, the screen asks the state of Spare, the machine bound last, and shows it
			// in the title.
			assertEquals(ASK, spareWrite.next());
			assertEquals("Spare(在线)", text(R.id.tv_title));
			click(R.id.layout_title);
			ListView list = popup().findViewById(R.id.lv_top);
			// The list may fill after the popup shows, so the test waits until both rows exist
			// instead of reading it at once.
			Stands.waitFor("the machine list", () -> list.getChildCount() == 2);
			assertEquals("[" + alias + ", 在线]", Stands.texts(list.getChildAt(0)).toString());
			assertEquals("[Spare, 在线]", Stands.texts(list.getChildAt(1)).toString());
			// Picking row 0 switches the screen to that machine: it asks that machine's state, and
			// the title shows its alias with the online mark.
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals(ASK, write.next());
			assertEquals(alias + "(在线)", text(R.id.tv_title));
		}
	}

	@Test
	public void drinkPagesSaveAndRestoreTheirAmounts() {
		open();
		click(R.id.layout_right_viewpager);
		// The right arrow moves the pager from page 0 to 1, and the focus drawable moves from dot
		// 0 to dot 1.
		assertEquals(1, MainActivity.mViewPager.getCurrentItem());
		assertEquals(R.drawable.banner_dian_focus, dot(1));
		assertEquals(R.drawable.banner_dian_blur, dot(0));
		click(R.id.layout_adjust);
		View adjust = popup();
		assertEquals("美式咖啡", text(adjust, R.id.tv_type_adjust));
		// On the American page, a water bar at 50 gives 115ml water and 140ml in all, and the cup
		// picture's height follows at 62dp.
		move(adjust, R.id.seek_water_yield, 50);
		assertEquals("115ml 140ml", text(adjust, R.id.tv_measure_water_yield) + " " + text(adjust, R.id.tv_type_measure_adjust));
		assertEquals(Utils.dip2px(main, 62), height(R.id.iv_coffeeandwater));
		click(R.id.layout_select);
		// The drink picker opens as a second popup, so popup() now returns the picker; adjust was
		// kept from before so its labels can still be read.
		popup().findViewById(R.id.layout_latte).performClick();
		assertEquals("拿铁 50ml", text(adjust, R.id.tv_type_adjust) + " " + text(adjust, R.id.tv_milk));
		move(adjust, R.id.seekbar_type, 100);
		assertEquals("45ml 120ml", text(adjust, R.id.tv_measure_type) + " " + text(adjust, R.id.tv_type_measure_adjust));
		assertEquals(Utils.dip2px(main, 40), height(R.id.iv_latte));
		// Going back to page 0 restores the American amounts and the bar position 50, so amounts
		// are kept per drink and not per popup.
		click(R.id.layout_left_viewpager);
		assertEquals("美式咖啡 115ml 140ml 50", text(adjust, R.id.tv_type_adjust) + " " + text(adjust, R.id.tv_measure_water_yield)
				+ " " + text(adjust, R.id.tv_type_measure_adjust) + " " + bar(adjust, R.id.seek_water_yield).getProgress());
		click(R.id.layout_right_viewpager);
		assertEquals("45ml 50ml 120ml", text(adjust, R.id.tv_measure_type) + " " + text(adjust, R.id.tv_milk)
				+ " " + text(adjust, R.id.tv_type_measure_adjust));
		// a page whose bars stay put shows its own drink's amounts, not the previous page's
		click(R.id.layout_select);
		popup().findViewById(R.id.layout_water).performClick();
		// click idles only after taps on the main screen; this tap is on the picker popup, so the
		// looper is drained here before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("150ml 150ml", text(adjust, R.id.tv_type_measure_adjust) + " " + text(R.id.tv_water));
	}

	@Test
	public void brewingRunsTheRingAndCancels() throws Exception {
		// The machine starts on, so start brews instead of showing a power toast.
		String id = machine("CafeNet", ON);
		try (Stands.Commands write = new Stands.Commands(id + "/in/write")) {
			open();
			assertEquals(ASK, write.next());
			// The icon can change after open returns, so it is polled rather than asserted at
			// once.
			Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
			click(R.id.layout_right_viewpager);
			// Two right taps reach the latte page, whose water bar is then set to 50.
			click(R.id.layout_right_viewpager);
			click(R.id.layout_adjust);
			move(popup(), R.id.seek_water_yield, 50);
			click(R.id.btn_start);
			// latte: 35 ml water, 50 ml milk, 25 ml coffee, 40 ℃
			assertEquals("FF 01 37 00 23 00 32 19 00 5A 28 00 00 00 53 00 FD", write.next());
			RoundProgressBar ring = main.findViewById(R.id.mroundProgressBar);
			// The ring and the button label advance without further input. The first wait catches
			// brewing under way, and the second catches progress reaching 100 with the button
			// reading 返回.
			Stands.waitFor("brewing", () -> text(R.id.btn_start).equals("正在制作") && ring.getProgress() > 0);
			Stands.waitFor("the drink done", () -> text(R.id.btn_start).equals("返回") && ring.getProgress() == 100);
			// A tap on 返回 resets the button to 开始 and the ring to 0.
			click(R.id.btn_start);
			assertEquals("开始 0", text(R.id.btn_start) + " " + ring.getProgress());

			click(R.id.btn_start);
			assertEquals("FF 01 37 00 23 00 32 19 00 5A 28 00 00 00 53 00 FD", write.next());
			Stands.waitFor("brewing", () -> text(R.id.btn_start).equals("正在制作"));
			// Tapping start while brewing publishes a command other than the drink's, and the ring
			// then clears back to 开始 and 0.
			click(R.id.btn_start);
			assertEquals("FF 01 0A 00 00 00 00 00 00 00 00 00 00 00 53 00 FD", write.next());
			Stands.waitFor("the ring cleared", () -> text(R.id.btn_start).equals("开始") && ring.getProgress() == 0);

			click(R.id.btn_start);
			assertEquals("FF 01 37 00 23 00 32 19 00 5A 28 00 00 00 53 00 FD", write.next());
			Stands.waitFor("brewing", () -> text(R.id.btn_start).equals("正在制作") && ring.getProgress() > 0);
			// The screen is destroyed mid-brew. The ring is sampled 100 ms later and again 300 ms
			// after that, and equal values show its timer stopped with the activity.
			controller.pause().stop().destroy();
			Thread.sleep(100);
			int closedAt = ring.getProgress();
			Thread.sleep(300);
			assertEquals("the ring stops with its screen", closedAt, ring.getProgress());
		}
	}

	@Test
	public void sideMenuSendsItsCommands() throws Exception {
		// The machine starts off, so the power item begins from 开机.
		String id = machine("CafeNet", OFF);
		try (Stands.Commands write = new Stands.Commands(id + "/in/write"); Stands.Commands in = new Stands.Commands(id + "/in")) {
			open();
			assertEquals(ASK, write.next());
			Stands.waitFor("the machine off", () -> "设备已关机".equals(toast()));
			// The auto and cloud items change the status icon and publish on the machine's in
			// topic, not in/write, which is why in is opened before open.
			View side = menu(R.id.tv_auto);
			assertEquals(R.drawable.auto, icon(R.id.iv_right));
			assertEquals("AA 00 00 01 55", in.next());
			menu(R.id.layout_cloud);
			assertEquals(R.drawable.tianqi, icon(R.id.iv_right));
			assertEquals("AA 00 00 02 55", in.next());
			menu(R.id.tv_rinse);
			assertEquals("FF 01 06 00 00 00 00 00 00 00 00 00 00 00 53 00 FD", write.next());
			// With the machine off, the power item publishes ON and its label reads 关机 at once.
			// The icon turns on only later, hence the wait.
			menu(R.id.tv_shutdown);
			assertEquals("关机", text(side, R.id.tv_shutdown));
			assertEquals(ON, write.next());
			Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
			// Sleep toggles: the first tap shows 唤醒 with the sleep icon, and the second shows 休眠
			// with image_on; each tap publishes its own command.
			menu(R.id.tv_dormancy);
			assertEquals("唤醒 " + R.drawable.sleep, text(side, R.id.tv_dormancy) + " " + icon(R.id.iv_right));
			assertEquals("FF 01 07 00 00 00 00 00 00 00 00 00 00 00 53 00 FD", write.next());
			menu(R.id.tv_dormancy);
			assertEquals("休眠 " + R.drawable.image_on, text(side, R.id.tv_dormancy) + " " + icon(R.id.iv_right));
			assertEquals("FF 01 0A 00 00 00 00 00 00 00 00 00 00 00 53 00 FD", write.next());
			menu(R.id.tv_shutdown);
			assertEquals("开机", text(side, R.id.tv_shutdown));
			assertEquals(OFF, write.next());
			Stands.waitFor("the machine off", () -> icon(R.id.iv_right) == R.drawable.off);
		}
	}

	/** A logged-in user with the machine (alias new, its Wi-Fi machineSsid), the phone on CafeNet, the machine set by a command. */
	static String machine(String machineSsid, String power) throws Exception {
		// Index 1 of the login result is used as the token for every later call.
		token = Stands.loggedIn()[1];
		String id = Stands.bindMachine(token);
		// Cafe plus the tail of a fresh name, from character 7 on, gives each test its own alias.
		alias = "Cafe" + Stands.newName().substring(7);
		// The machine's Wi-Fi name is machineSsid while the phone is put on CafeNet, so any other
		// machineSsid sets up the different-network case.
		Stands.call("PUT", "api/device/rename", "device_id=" + id + "&alias=" + alias + "&ssid=" + machineSsid, token);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CafeNet");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The power string is published before the screen exists, so the machine's state is set
		// before the screen first asks for it.
		send(id + "/in/write", power.getBytes(StandardCharsets.UTF_8));
		return id;
	}

	static void send(String topic, byte[] message) throws Exception {
		// A client id from nanoTime keeps each connection's id distinct; MQTT brokers drop the
		// older of two connections that share an id.
		MqttClient client = new MqttClient("tcp://localhost:1883", "test" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		// QoS 1 and not retained: the message is delivered at least once and is not kept for
		// subscribers that join later.
		client.publish(topic, message, 1, false);
		client.disconnect();
		client.close();
	}

	static void open() {
		MainActivity.mapi = null; // as in a new process, no earlier test's stopped service
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** A tap, then the main looper runs what the tap posted, as it would before the next tap. */
	static void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void move(View adjust, int bar, int progress) {
		((SeekBar) adjust.findViewById(bar)).setProgress(progress);
		// setProgress fires the bar's change listener, and idle runs whatever that listener posted
		// before any label is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu and taps an item; returns the menu. */
	static View menu(int id) {
		click(R.id.layout_right);
		View side = popup();
		// The item tap is not followed by idle. Callers wait with Stands.waitFor or read
		// write.next for any later effect.
		side.findViewById(id).performClick();
		return side;
	}

	static String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static SeekBar bar(View in, int id) {
		return in.findViewById(id);
	}

	static int icon(int id) {
		// Returns the resource id the shown drawable was created from, so icons compare directly
		// with R.drawable ids.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int dot(int i) {
		// The page dots are the children of viewGroup, and dot i belongs to pager page i, as the
		// first drink test shows for pages 0 and 1.
		return shadowOf(((android.view.ViewGroup) main.findViewById(R.id.viewGroup)).getChildAt(i).getBackground()).getCreatedFromResId();
	}

	static int height(int id) {
		// The pictures live inside the pager's pages. The result is the layout height in pixels,
		// compared with Utils.dip2px values.
		return MainActivity.mViewPager.findViewById(id).getLayoutParams().height;
	}

	static View popup() {
		// The most recently shown popup window, so callers read it right after the tap that opened
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String toast() {
		// Null when no toast has been shown yet; otherwise the text of the title view in the
		// custom toast layout.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTitleToast)).getText().toString();
	}
}
