/*
 * Checks invitation codes from both sides. From the owner's main screen, TaActivity makes a code
 * tied to the owner and machine, shares it through chooser intents and copies it. In another
 * account, InviteActivity takes a code and the machine then appears in that account's list. Both
 * tests set up state on the server through Stands first, then log in and drive the screens. popup
 * and listed read the app's latest popup window, so each must run after the click that opened it.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Inviting another account to the machine, and accepting an invitation. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Test
	public void invitesFromTheMainScreen() throws Exception {
		String[] owner = Stands.loggedIn();
		// owner[1] is the owner value the server checks, here and as UserStyle further on.
		String machine = Stands.bindMachine(owner[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		listed(main);
		popup().findViewById(R.id.layout_add).performClick();
		// The add option opens a second popup, which popup reads again.
		popup().findViewById(R.id.layout_ta).performClick();
		TaActivity ta = Stands.follow(TaActivity.class);
		String code = ((TextView) ta.findViewById(R.id.tv_invitecode)).getText().toString();
		Stands.waitFor("邀请码已生成", () -> ShadowToast.showedCustomToast("邀请码已生成", R.id.tvTitleToast));
		// The code on screen is looked up on the server to check that it names this machine and
		// owner.
		JSONObject invitation = new JSONObject(Stands.call("POST", "api/invitation", "number=" + code, null))
				.getJSONArray("Results").getJSONObject(0);
		assertEquals(machine, invitation.getString("categoryId"));
		assertEquals(owner[1], invitation.getString("UserStyle"));

		// Each of the three share icons opens a chooser whose inner send intent ends with the
		// code.
		for (int share : new int[] {R.id.iv_qq, R.id.iv_wechat, R.id.iv_sms}) {
			ta.findViewById(share).performClick();
			Intent chooser = Stands.nextStarted("the share sheet");
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("邀请码：" + code));
		}
		ta.findViewById(R.id.iv_copy).performClick();
		// Copy puts the bare code on the clipboard.
		assertEquals(code, ((ClipboardManager) ta.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void acceptsAnInvitationInAnotherAccount() throws Exception {
		String[] owner = Stands.register(Stands.newName(), "pass123");
		String machine = Stands.bindMachine(owner[1]);
		String alias = "Office" + Stands.newName();
		Stands.call("PUT", "api/device/rename", "device_id=" + machine + "&alias=" + alias, owner[1]);
		// A new code, registered below directly on the server as an invitation to this machine.
		String code = Stands.newName();
		Stands.call("POST", "api/invitation/add", "number=" + code + "&UserStyle=" + owner[1]
				+ "&categoryId=" + machine, null);

		// A second account, now logged in, takes the invitation.
		Stands.loggedIn();
		Robolectric.buildActivity(ConnectActivity.class).setup().get().findViewById(R.id.tv_invite).performClick();
		InviteActivity invite = Stands.follow(InviteActivity.class);
		EditText number = (EditText) invite.findViewById(R.id.et_invite);
		View next = invite.findViewById(R.id.btn_next_in);
		next.performClick();
		assertEquals("邀请码不能为空", toast());

		// Counting toasts shows that the wrong code produces exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		// A leading 0 makes a code unequal to the real one.
		number.setText("0" + code);
		next.performClick();
		// The dialog closing marks the server's answer.
		Stands.waitFor("the unknown code's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("邀请码错误或授权失败", toast());

		number.setText(code);
		next.performClick();
		// The accepted code leads to the main screen, whose list now holds the owner's alias.
		assertTrue(listed(Stands.follow(MainActivity.class)).contains(alias));
	}

	private static String toast() {
		// Custom toasts carry their text in tvTitleToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTitleToast)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the machine list from the main screen's title and returns its rows' texts. */
	private static List<String> listed(MainActivity main) {
		main.findViewById(R.id.layout_title).performClick();
		ListView list = (ListView) popup().findViewById(R.id.lv_top);
		Stands.waitFor("the machine list", () -> list.getChildCount() > 0);
		return Stands.texts(list);
	}
}
