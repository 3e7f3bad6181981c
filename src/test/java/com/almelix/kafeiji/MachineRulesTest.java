/*
 * Checks the rules behind the main screen. These are how 17-byte frames on a machine's out/status
 * topic set the power icon, brewing and alarm toasts, and what amounts each drink page's bars give
 * and save. They also cover the command each page sends on start and when start refuses with a
 * toast. The tests reuse MachineControlTest's static helpers and shared screen through the static
 * import, and close delegates to it so teardown matches. frame builds the status frames the tests
 * publish.
 */
package com.almelix.kafeiji;

import static com.almelix.kafeiji.MachineControlTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.view.RoundProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules the main screen's jobs rest on: status frames, seek-bar amounts, command bytes, the Wi-Fi name check. */
@RunWith(RobolectricTestRunner.class)
public class MachineRulesTest {
	@After
	public void close() {
		// A fresh instance is enough, because that close only touches static state.
		new MachineControlTest().close();
	}

	@Test
	public void statusFramesTurnIntoPowerAndAlarms() throws Exception {
		String id = machine("CafeNet", ON);
		open();
		Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
		send(id + "/out/status", Arrays.copyOf(frame("00", "00"), 16)); // not 17 bytes: ignored
		String[] alarms = {"机器自检报警", "机器NTC故障报警", "机器缺水报警", "机器手柄打开报警", "无放置胶囊报警", "无放置咖啡杯报警"};
		for (int i = 0; i < alarms.length; i++) {
			// Alarm codes 01 to 06 map in order to the six toasts. The state byte is 04 except for
			// code 02, which is sent with 33 to pair a brew state with an alarm.
			send(id + "/out/status", frame(i == 1 ? "33" : "04", "0" + (i + 1)));
			String alarm = alarms[i];
			Stands.waitFor(alarm, () -> alarm.equals(toast()));
		}
		RoundProgressBar ring = main.findViewById(R.id.mroundProgressBar);
		// the short frame left the machine on, and a brew state under an alarm starts no brewing
		assertEquals(R.drawable.on + " 开始 0", icon(R.id.iv_right) + " " + text(R.id.btn_start) + " " + ring.getProgress());
		send(id + "/out/status", frame("00", "00"));
		// An all-zero state and alarm turn the icon off and show the off toast.
		Stands.waitFor("the machine off", () -> icon(R.id.iv_right) == R.drawable.off && "设备已关机".equals(toast()));
		send(id + "/out/status", frame("07", "00")); // sleeping counts as on while the menu says 开机
		Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on && "设备已开机".equals(toast()));
	}

	@Test
	public void readyFrameEndsTheBrewEvenAsTheRingWraps() throws Exception {
		String id = machine("CafeNet", ON);
		open();
		Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
		RoundProgressBar ring = main.findViewById(R.id.mroundProgressBar);
		// State 37 alone starts the ring and the brewing label, with no start tap.
		send(id + "/out/status", frame("37", "00"));
		Stands.waitFor("brewing", () -> text(R.id.btn_start).equals("正在制作") && ring.getProgress() > 0);
		send(id + "/out/status", frame("04", "00"));
		Thread.sleep(300); // the ready frame waits in the main looper's queue until the ring turns round
		// Busy-waits up to 8 s for the ring to wrap to 0, then idles so the queued ready frame is
		// handled. The final 返回 100 shows the brew still ended.
		for (long end = System.currentTimeMillis() + 8000; ring.getProgress() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("返回 100", text(R.id.btn_start) + " " + ring.getProgress());
	}

	@Test
	public void startOnlySaysWhyWhenOffOfflineOrOnAnotherWifi() throws Exception {
		// The machine is on Elsewhere while the phone is on CafeNet, and the machine starts off.
		String id = machine("Elsewhere", OFF);
		try (Stands.Commands write = new Stands.Commands(id + "/in/write")) {
			open();
			assertEquals(ASK, write.next());
			Stands.waitFor("the machine off", () -> icon(R.id.iv_right) == R.drawable.off);
			click(R.id.btn_start);
			assertTrue(ShadowToast.showedCustomToast("请将咖啡机开机", R.id.tvTitleToast));
			assertNull(write.none());
			// power and sleep on another Wi-Fi send nothing, so the menu, the icon and the state stay
			View side = menu(R.id.tv_shutdown);
			assertEquals("请保证咖啡机和您的手机在同一网段", toast());
			menu(R.id.tv_dormancy);
			assertEquals("开机 休眠 " + R.drawable.off, text(side, R.id.tv_shutdown) + " " + text(side, R.id.tv_dormancy)
					+ " " + icon(R.id.iv_right));
			assertNull(write.none());
			click(R.id.btn_start);
			assertEquals("请将咖啡机开机", toast());
			// Publishing ON ourselves turns the machine on. The next() that follows reads back
			// this same message, so the screen has sent nothing.
			send(id + "/in/write", ON.getBytes(StandardCharsets.UTF_8));
			assertEquals(ON, write.next());
			Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
			click(R.id.btn_start);
			assertTrue(ShadowToast.showedCustomToast("请保证咖啡机和您的手机在同一网段", R.id.tvTitleToast));
			assertNull(write.none());
			// Storing online as "0" and cycling the activity through restart gives the 不在线 title.
			// Start then reports only that the machine is offline.
			PreferenceUtils.setPrefString(main, "McottData", "online", "0");
			controller.pause().stop().restart().resume();
			assertEquals(alias + "(不在线)", text(R.id.tv_title));
			click(R.id.btn_start);
			assertTrue(ShadowToast.showedCustomToast("设备不在线", R.id.tvTitleToast));
			assertNull(write.none());
		}
	}

	@Test
	public void barsGiveEachDrinksAmounts() {
		// No login or machine is needed, since only bars, labels and saved preferences are read.
		open();
		click(R.id.layout_adjust);
		View adjust = popup();
		String[] pages = new String[5];
		for (int page = 0; page < 5; page++) {
			// Each visible bar goes to 100, and bars hidden for a drink are skipped.
			for (int bar : new int[] {R.id.seekbar_type, R.id.seek_milk, R.id.seek_water_yield, R.id.seekbar_temperature}) {
				if (bar(adjust, bar).getVisibility() == View.VISIBLE) {
					move(adjust, bar, 100);
				}
			}
			pages[page] = text(adjust, R.id.tv_type_adjust) + " " + text(adjust, R.id.tv_type_measure_adjust);
			click(R.id.layout_right_viewpager);
		}
		assertEquals("[意式咖啡 45ml, 美式咖啡 195ml, 拿铁 180ml, 热水 200ml, 高压冲泡 200ml]", Arrays.toString(pages));
		String saved = "";
		for (String drink : new String[] {"italian", "american", "latte", "water", "brew"}) {
			for (String amount : new String[] {"measure_type", "milk", "water_yield", "temperature"}) {
				// Saved values per drink, in the order measure_type, milk, water_yield,
				// temperature, with 0 for anything not stored.
				saved += PreferenceUtils.getPrefInt(main, drink, amount, 0) + " ";
			}
		}
		assertEquals("45 0 0 0 45 0 150 100 45 90 45 100 0 0 200 100 0 0 200 100 ", saved);
		assertEquals(Utils.dip2px(main, 20), height(R.id.iv_brew));
		// The last page's water bar is set to 0, and after a step left the water page's picture is
		// 100dp high.
		move(adjust, R.id.seek_water_yield, 0);
		click(R.id.layout_left_viewpager);
		assertEquals(Utils.dip2px(main, 100), height(R.id.iv_water));
	}

	@Test
	public void startSendsEachDrinksCommandBytes() throws Exception {
		String id = machine("CafeNet", ON);
		open();
		Stands.waitFor("the machine on", () -> icon(R.id.iv_right) == R.drawable.on);
		// asleep, the machine answers a drink with its state unchanged, which the screen ignores
		send(id + "/in/write", "FF 01 07 00 00 00 00 00 00 00 00 00 00 00 53 00 FD".getBytes(StandardCharsets.UTF_8));
		String[] sent = new String[5];
		try (Stands.Commands write = new Stands.Commands(id + "/in/write")) {
			// Start is tapped on each page in turn; the asleep machine's replies keep the screen
			// from entering brewing, so every page sends its command.
			for (int page = 0; page < 5; page++) {
				click(R.id.btn_start);
				sent[page] = write.next();
				click(R.id.layout_right_viewpager);
			}
		}
		assertEquals("[FF 01 33 00 00 00 00 19 00 5A 00 00 00 00 53 00 FD, FF 01 34 00 50 00 00 19 00 5A 56 00 00 00 53 00 FD, "
				+ "FF 01 37 00 19 00 32 19 00 5A 28 00 00 00 53 00 FD, FF 01 3C 00 96 00 00 00 00 00 28 00 00 00 53 00 FD, "
				+ "FF 01 3D 00 96 00 00 00 00 00 28 00 00 00 53 00 FD]", Arrays.toString(sent));
	}

	/** A status frame as the machine sends it: FF 02 state alarm, twelve 00, FD. */
	static byte[] frame(String state, String alarm) {
		// Bytes 4 to 15 stay 0, since Java zero-fills new arrays.
		byte[] frame = new byte[17];
		frame[0] = (byte) 0xFF;
		frame[1] = 0x02;
		// state and alarm are parsed as hex, so "33" gives 0x33. The byte cast keeps values up to
		// FF, which wrap to negative Java bytes.
		frame[2] = (byte) Integer.parseInt(state, 16);
		frame[3] = (byte) Integer.parseInt(alarm, 16);
		frame[16] = (byte) 0xFD;
		return frame;
	}
}
