/*
 * Drives the machine settings screens in Robolectric against the server reached through Stands.
 * Each test registers a fresh user, binds a new machine to it, walks the screens by clicking and
 * following the started intents, and then checks the server's state. The waits idle the main
 * looper, because the screens' request callbacks run on it.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almelix.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Machine settings (KafeijiesetActivity) and the serial number (SerialnumberActivity). */
@RunWith(RobolectricTestRunner.class)
public class MachineSettingsTest {

	@Test
	public void settingsShowCupsRenameTheMachineAddOneAndUnbind() throws Exception {
		String[] user = Stands.loggedIn();
		String machine = Stands.bindMachine(user[1]);
		// One record for the machine, so that the cup count checked below is above zero.
		Stands.call("POST", "api/records/add", "UserId=" + user[0] + "&categoryId=" + machine + "&how=0", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen stores the current machine's id under McottData; seeing it there means
		// the machine list has loaded before settings are opened.
		Stands.waitFor("the machine list", () -> machine.equals(PreferenceUtils.getPrefString(main, "McottData", "id", "")));
		main.findViewById(R.id.layout_users).performClick();
		Stands.follow(SetActivity.class).findViewById(R.id.relayout_kafeijieset).performClick();
		KafeijiesetActivity set = Stands.follow(KafeijiesetActivity.class);
		TextView cups = set.findViewById(R.id.tv_cupnumber);
		// The count arrives by request, so this waits until the label takes the form "<n>杯".
		Stands.waitFor("the cups", () -> cups.getText().toString().endsWith("杯"));
		String made = new JSONObject(Stands.call("POST", "api/cups", "categoryId=" + machine, null)).getString("Results");
		assertTrue(Integer.parseInt(made) > 0);
		assertEquals(made + "杯", cups.getText().toString());

		set.findViewById(R.id.re_name_kafeijiset).performClick();
		ItemuserActivity name = Stands.follow(ItemuserActivity.class);
		// The user name is random per run, so the alias is new each time and can be checked on the
		// server.
		String alias = "Kitchen" + user[2];
		((EditText) name.findViewById(R.id.et_text)).setText(alias);
		name.findViewById(R.id.btn_next_item).performClick();
		Stands.waitFor("the rename", name::isFinishing);
		assertEquals(alias, machines(user[1]).getJSONObject(0).getString("alias"));

		set.findViewById(R.id.re_add).performClick();
		// Only the intent is checked; ConnectActivity itself is not started.
		assertEquals(ConnectActivity.class.getName(), Stands.nextStarted("ConnectActivity").getComponent().getClassName());

		set.findViewById(R.id.re_relieve).performClick();
		// Unbinding leads to the log-in screen and closes settings, after which the user has no
		// machines.
		Stands.follow(LoginActivity.class);
		assertTrue(set.isFinishing());
		assertEquals(0, machines(user[1]).length());
	}

	@Test
	public void serialNumberRefusesEmptyAndShortRegistersAndShowsItLocked() throws Exception {
		String[] user = Stands.loggedIn();
		String machine = Stands.bindMachine(user[1]);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "McottData", "id", machine); // as the main screen does
		KafeijiesetActivity set = Robolectric.buildActivity(KafeijiesetActivity.class).setup().get();
		set.findViewById(R.id.re_number).performClick();
		SerialnumberActivity first = Stands.follow(SerialnumberActivity.class);
		EditText number = first.findViewById(R.id.et_number);
		first.findViewById(R.id.btn_confirm_ser).performClick();
		assertEquals("序列号不能为空", ShadowToast.getTextOfLatestToast());
		number.setText("1234567");
		first.findViewById(R.id.btn_confirm_ser).performClick();
		// Seven characters are refused. The serial below is "SN" plus an 11-digit name, which
		// makes 13 characters.
		assertEquals("序列号不能小于8位", ShadowToast.getTextOfLatestToast());
		String serial = "SN" + user[2];
		number.setText(serial);
		first.findViewById(R.id.btn_confirm_ser).performClick();
		Stands.waitFor("the registration", first::isFinishing);
		assertTrue(Stands.call("POST", "api/serial/list", "equipment=" + machine, null).contains(serial));

		set.findViewById(R.id.re_number).performClick();
		ActivityController<SerialnumberActivity> next = Robolectric.buildActivity(SerialnumberActivity.class,
				Stands.nextStarted("SerialnumberActivity")).create();
		EditText field = next.get().findViewById(R.id.et_number);
		assertEquals(serial, field.getText().toString()); // before the server answers
		next.start().postCreate(null).resume().visible();
		Button button = next.get().findViewById(R.id.btn_confirm_ser);
		// Once the server confirms the serial, the button reads 已注册 and the field is locked.
		Stands.waitFor("已注册", () -> button.getText().toString().equals("已注册"));
		assertFalse(field.isEnabled());
	}

	/**
	 * The user's bound machines, as the server lists them for this token.
	 */
	private static JSONArray machines(String token) throws Exception {
		return new JSONArray(Stands.call("GET", "api/devices", null, token));
	}
}
