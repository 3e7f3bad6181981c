/*
 * Walks through adding a machine screen by screen: ConnectActivity, then WifiActivity, which shows
 * the current Wi-Fi name and passes the typed password on to PeiwangActivity, then RenameActivity
 * and finally the main screen's machine list. onWifi sets the emulated Wi-Fi connection before any
 * of these screens read it. The second test clears the easylink.device.ip system property, steps
 * the main looper past the provisioning wait, and restores the property afterward.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

/** Adding a machine: Wi-Fi name and password, provisioning, naming it, and the main screen's list. */
@RunWith(RobolectricTestRunner.class)
public class AddMachineTest {

	@Test
	public void addsTheMachineAndListsItUnderItsNewName() throws Exception {
		Stands.loggedIn();
		// This must come before the screens that read the SSID.
		String ssid = onWifi();
		Robolectric.buildActivity(ConnectActivity.class).setup().get().findViewById(R.id.btn_next).performClick();
		WifiActivity wifi = Stands.follow(WifiActivity.class);
		assertEquals(ssid, ((TextView) wifi.findViewById(R.id.tv_wifissid)).getText().toString());
		((EditText) wifi.findViewById(R.id.et_wifipass)).setText("secret88");
		wifi.findViewById(R.id.btn_next_wifi).performClick();
		// The Wi-Fi screen starts provisioning with the password in the wifipsw extra.
		Intent next = Stands.nextStarted("PeiwangActivity");
		assertEquals("secret88", next.getStringExtra("wifipsw"));

		// discovery, activation at :8001 and binding walk the labels to the last one
		PeiwangActivity peiwang = Robolectric.buildActivity(PeiwangActivity.class, next).setup().get();
		Button access = (Button) peiwang.findViewById(R.id.btn_access);
		Stands.waitFor("进入程序", () -> access.getText().toString().equals("进入程序"));
		assertTrue(access.isShown());
		// On success the progress dialog is closed, tv_conn_ok and tv_conn_app are skyblue, and
		// tv_conn_wifi, tv_conn_yun and tv_conn_bind keep fontcolor.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int skyblue = peiwang.getResources().getColor(R.color.skyblue);
		assertEquals(skyblue, color(peiwang, R.id.tv_conn_ok));
		assertEquals(skyblue, color(peiwang, R.id.tv_conn_app));
		for (int label : new int[] {R.id.tv_conn_wifi, R.id.tv_conn_yun, R.id.tv_conn_bind}) {
			assertEquals(peiwang.getResources().getColor(R.color.fontcolor), color(peiwang, label));
		}

		access.performClick();
		RenameActivity rename = Stands.follow(RenameActivity.class);
		rename.findViewById(R.id.btn_next_rename).performClick();
		// The toast is a custom view, so its text is read from tvTitleToast.
		assertEquals("昵称不能为空", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.tvTitleToast)).getText().toString());
		String alias = "Kitchen" + Stands.newName();
		((EditText) rename.findViewById(R.id.et_rename)).setText(alias);
		rename.findViewById(R.id.btn_next_rename).performClick();

		MainActivity main = Stands.follow(MainActivity.class);
		List<String> rows = listed(main);
		// In the list each alias is followed by its status text, so the row after the alias must
		// read 在线.
		assertEquals("在线", rows.get(rows.indexOf(alias) + 1));
		// The SSID used is kept in the McottData preferences.
		assertEquals(ssid, PreferenceUtils.getPrefString(main, "McottData", "ssid", ""));
	}

	@Test
	public void retryClosesTheScreenWhenNoMachineIsFound() {
		// clearProperty returns the previous value, which the finally block puts back for the
		// other tests.
		String ip = System.clearProperty("easylink.device.ip");
		try {
			onWifi();
			WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
			wifi.findViewById(R.id.btn_next_wifi).performClick();
			PeiwangActivity peiwang = Stands.follow(PeiwangActivity.class);
			Button access = (Button) peiwang.findViewById(R.id.btn_access);
			// At 29 seconds the button is still hidden; two more seconds reveal it, so the wait
			// ends between 29 and 31 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
			assertFalse(access.isShown());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(access.isShown());
			assertEquals("重试", access.getText().toString());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			access.performClick();
			// Pressing 重试 closes the provisioning screen.
			assertTrue(peiwang.isFinishing());
		} finally {
			System.setProperty("easylink.device.ip", ip);
		}
	}

	/** Puts the phone on a Wi-Fi of a new name, and returns the name. */
	private static String onWifi() {
		// A new name on each call, so one test's SSID cannot satisfy another test's assertions.
		String ssid = "Cafe-" + Stands.newName();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
		return ssid;
	}

	private static int color(PeiwangActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	/** Opens the machine list from the main screen's title and returns its rows' texts. */
	private static List<String> listed(MainActivity main) {
		// The list lives in a popup shown by clicking the title, and waitFor covers its later
		// load.
		main.findViewById(R.id.layout_title).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_top);
		Stands.waitFor("the machine list", () -> list.getChildCount() > 0);
		return Stands.texts(list);
	}
}
