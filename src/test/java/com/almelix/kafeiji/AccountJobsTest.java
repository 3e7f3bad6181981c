/*
 * Robolectric tests that drive the account screens end to end. Each test sets up an activity,
 * fills and clicks views by id, follows the started intents with Stands helpers, and checks the
 * outcome both in the UI and through HTTP calls to the server for login, user info and the
 * uploaded photo. Background work is awaited with Stands.waitFor, and the main looper's clock is
 * advanced by hand wherever the screens wait on delays or timers. The helpers at the end wrap the
 * repeated steps: filling fields, clicking, reading text, reading the saved user, polling user
 * info and uploading a photo.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almelix.bean.User;
import com.almelix.service.UserService;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The account jobs, each from the screen where it starts, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void startOpensLoginOrTheUsersMachine() throws Exception {
		// With nothing saved yet, the welcome screen leads to login.
		assertEquals(LoginActivity.class.getName(), afterWelcome().getComponent().getClassName());
		String[] user = Stands.loggedIn();
		// Once a machine is bound to the logged-in user, the welcome leads to MainActivity,
		// passing the machine's id as the device_id extra and storing it in preferences.
		String id = Stands.bindMachine(user[1]);
		Intent main = afterWelcome();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(id, main.getStringExtra("device_id"));
		assertEquals(id, PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "McottData", "id", ""));
		// a token the server does not know: the device list fails (401)
		UserService.saveToSP(RuntimeEnvironment.getApplication(), user[2], "pass123", user[0], "unknown");
		// The same user saved with a different token string sends the welcome back to login.
		assertEquals(LoginActivity.class.getName(), afterWelcome().getComponent().getClassName());
	}

	@Test
	public void logInSavesTheUserAndOpensMain() throws Exception {
		String name = Stands.newName();
		String[] user = Stands.register(name, "pass123");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// fill takes id and text pairs, here the user name and password fields.
		fill(login, R.id.et_user, name, R.id.et_pass, "pass123");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), Stands.nextStarted("main").getComponent().getClassName());
		User saved = savedUser();
		assertEquals(name, saved.getUsername());
		assertEquals(user[0], saved.getUser_id());
		// Checks the saved token is accepted, since Stands.call throws when a request is refused,
		// as refused relies on.
		Stands.call("GET", "api/devices", null, saved.getUser_token());
	}

	@Test
	public void registerWithTheCodeFromTheOutbox() throws Exception {
		click(Robolectric.setupActivity(LoginActivity.class), R.id.layout_registry);
		RegistryActivity registry = Stands.follow(RegistryActivity.class);
		String name = Stands.newName();
		fill(registry, R.id.et_user_reg, name, R.id.et_pass_reg, "pass123", R.id.et_repetitionpass, "pass123");
		click(registry, R.id.btn_register);
		verificationcodeActivity code = Stands.follow(verificationcodeActivity.class);
		// The code is taken from the Stands outbox for this name.
		fill(code, R.id.et_verification_code, Stands.outbox(name));
		click(code, R.id.btn_next_veif);
		Stands.follow(LoginActivity.class);
		// Both registration screens must finish once login is shown, and the POST shows the new
		// account can log in.
		assertTrue(registry.isFinishing() && code.isFinishing());
		Stands.call("POST", "api/login", "username=" + name + "&password=pass123", null);
	}

	@Test
	public void forgottenPasswordIsSetWithACode() throws Exception {
		String name = Stands.newName();
		Stands.register(name, "old123");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.lay_forget);
		// ForgetActivity is started for a result, so it is built from the recorded intent and its
		// result is fed back to login by hand further down.
		IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, request.intent).setup().get();
		fill(forget, R.id.et_user_for, name);
		click(forget, R.id.btn_getcode);
		Button button = forget.findViewById(R.id.btn_getcode);
		CharSequence label = button.getText();
		// The count-down has begun once the button is disabled, after the code request returns.
		Stands.waitFor("the count-down", () -> !button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds of looper time must leave the label at 50 seconds.
		assertEquals("50秒后重新获取", button.getText().toString());
		fill(forget, R.id.et_verification_for, Stands.outbox(name), R.id.et_pass_for, "new456", R.id.et_repetitionpass_for, "new456");
		click(forget, R.id.btn_for);
		Stands.waitFor("the result", forget::isFinishing);
		shadowOf(login).receiveResult(request.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		assertEquals(name, text(login, R.id.et_user));
		assertEquals("new456", text(login, R.id.et_pass));
		// The old password must now be refused.
		refused("username=" + name + "&password=old123");
		// Well past the count-down, the button must be enabled with its first label back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(button.isEnabled());
		assertEquals(label, button.getText());
	}

	@Test
	public void changePasswordFromTheAccountPage() throws Exception {
		String[] user = Stands.loggedIn();
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		click(set, R.id.relayout_account);
		AccountActivity account = Stands.follow(AccountActivity.class);
		click(account, R.id.re_change_password);
		AlterpassActivity alter = Stands.follow(AlterpassActivity.class);
		fill(alter, R.id.et_password, "new456", R.id.et_againpassword, "new456");
		click(alter, R.id.btn_next_alter);
		LoginActivity login = Stands.follow(LoginActivity.class);
		// Changing the password finishes the whole settings chain and returns to login with the
		// new password filled in, which then logs in.
		assertTrue(set.isFinishing() && account.isFinishing() && alter.isFinishing());
		assertEquals("new456", text(login, R.id.et_pass));
		refused("username=" + user[2] + "&password=pass123");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), Stands.nextStarted("main").getComponent().getClassName());
	}

	@Test
	public void settingsShowTheProfileAndOpenEachPage() throws Exception {
		String[] user = Stands.loggedIn();
		// The nickname is set on the server first so the settings screen has a profile to fetch.
		Stands.call("POST", "api/userinfo/update", "openid=" + user[0] + "&nickname=" + Stands.enc("小林"), null);
		// a photo of the head's size (80dp): Robolectric's bitmaps lose their pixels when scaled
		int size = Math.round(80 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		// A blank RGB PNG of exactly that size, uploaded as the head photo.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		upload(user[0], png.toByteArray());
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		ImageView head = set.findViewById(R.id.iv_head), back = set.findViewById(R.id.iv_user);
		// The backdrop before loading, kept to detect that it gets replaced.
		Drawable backdrop = back.getDrawable();
		// xUtils retries a picture whose cache file the other load holds after 10 ms: the clock runs
		Stands.waitFor("the profile", () -> {
			// Each poll advances the main looper 50 ms so delayed retries and posted results can
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return "小林".equals(text(set, R.id.tv_NickName)) && fetched(head) && back.getDrawable() != backdrop;
		});
		assertEquals("小林", PreferenceUtils.getPrefString(set, "Userinfo", "NickName", ""));
		// rows and pages are parallel arrays: clicking rows[i] must start pages[i].
		int[] rows = { R.id.relayout_account, R.id.relayout_operating_data, R.id.relayout_collect,
				R.id.relayout_kafeijieset, R.id.relayout_ta };
		Class<?>[] pages = { AccountActivity.class, OperatingdataActivity.class, CollectActivity.class,
				KafeijiesetActivity.class, TaActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(set, rows[i]);
			Stands.follow(pages[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void headPhotoFromCameraOrAlbumIsCroppedShownAndUploaded() throws Exception {
		String[] user = Stands.loggedIn();
		// External storage is reported as mounted for the camera's output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		ShadowActivity shadow = shadowOf(set);
		click(set, R.id.iv_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).performClick();
		IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo's file uri; the crop request must use it, and its bytes are compared with the
		// upload at the end.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A camera result with no data, so the crop request has to take the uri given to the
		// camera.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo, crop(shadow).getData());

		click(set, R.id.iv_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
		IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = crop(shadow);
		assertEquals(picked, crop.getData());
		ImageView head = set.findViewById(R.id.iv_head), back = set.findViewById(R.id.iv_user);
		Drawable backdrop = back.getDrawable();
		// The crop hands its picture back in the data extra, and the head view must show that same
		// Bitmap object.
		Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) head.getDrawable()).getBitmap());
		assertNotSame(backdrop, back.getDrawable());
		// The upload runs in the background; the served photo must match the camera's output file
		// byte for byte.
		Stands.waitFor("the uploaded photo", () -> !info(user[0]).optString("Photo").isEmpty());
		byte[] served = get(HttpUrl.ALMELIX_SERVER_URL + info(user[0]).optString("Photo"));
		assertTrue(served.length > 0);
		assertArrayEquals(Files.readAllBytes(Paths.get(photo.getPath())), served);
	}

	@Test
	public void accountPageEditsTheProfileAndLogsOut() throws Exception {
		String[] user = Stands.loggedIn();
		// The nickname and mobile number are set on the server so the pages have values to show.
		Stands.call("POST", "api/userinfo/update", "openid=" + user[0] + "&nickname=old&mobile=13900000000", null);
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		Stands.waitFor("the profile", () -> "old".equals(text(set, R.id.tv_NickName)));
		click(set, R.id.relayout_account);
		AccountActivity account = Stands.follow(AccountActivity.class);
		assertEquals("13900000000", text(account, R.id.tv_phone));
		// This test sets no sex, and the page shows 女.
		assertEquals("女", text(account, R.id.tv_sex));
		// A null bad value skips the refusal check; 12345 is refused as a phone number and
		// me@example as an email.
		edit(account, R.id.re_name, null, "新名");
		awaitInfo(user[0], "NickName", "新名");
		edit(account, R.id.re_phone, "12345", "13911112222");
		awaitInfo(user[0], "Mobile", "13911112222");
		ItemuserActivity email = edit(account, R.id.re_Email, "me@example", "me@example.com");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((TextView) email.findViewById(R.id.et_text)).getInputType());
		awaitInfo(user[0], "Email", "me@example.com");
		click(account, R.id.re_sex);
		// Choosing the male radio in the popup must save Sex as 1.
		popup().getContentView().findViewById(R.id.radioMale).performClick();
		awaitInfo(user[0], "Sex", "1");
		click(account, R.id.re_city);
		// Clicking row 1 of the city list must save that city on the server and show it on the
		// page.
		PopupWindow city = popup();
		((ListView) city.getContentView().findViewById(R.id.id_city)).performItemClick(null, 1, 1);
		awaitInfo(user[0], "City", "北京市 西城区");
		assertEquals("北京市 西城区", text(account, R.id.tv_city));
		// Logging out returns to login and finishes both settings screens.
		click(account, R.id.re_cancel);
		assertEquals(LoginActivity.class.getName(), Stands.nextStarted("login").getComponent().getClassName());
		assertTrue(set.isFinishing() && account.isFinishing());
	}

	@Test
	public void aboutPageOpensFromSettings() throws Exception {
		Stands.loggedIn();
		click(Robolectric.setupActivity(SetActivity.class), R.id.relayout_me);
		assertEquals("关于我们", text(Stands.follow(MeActivity.class), R.id.tv_title));
	}

	/** Opens ItemuserActivity from a row, is refused a bad value (when given), then hands back a good one. */
	static ItemuserActivity edit(AccountActivity account, int row, String bad, String good) {
		// The row starts ItemuserActivity for a result, so it is built from the recorded intent.
		click(account, row);
		IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
		ItemuserActivity item = Robolectric.buildActivity(ItemuserActivity.class, request.intent).setup().get();
		if (bad != null) {
			fill(item, R.id.et_text, bad);
			click(item, R.id.btn_next_item);
			// A refused value raises a toast starting with 请输入正确的, and the page stays open.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入正确的"));
			assertFalse(item.isFinishing());
		}
		fill(item, R.id.et_text, good);
		click(item, R.id.btn_next_item);
		assertTrue(item.isFinishing());
		// Feeds the item page's result back to the account page, as the system would.
		shadowOf(account).receiveResult(request.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		return item;
	}

	private static PopupWindow popup() {
		// Robolectric's application shadow returns the latest popup shown anywhere in the app.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent crop(ShadowActivity shadow) {
		IntentForResult crop = shadow.getNextStartedActivityForResult();
		// Every crop request must ask for the picture back in the result through return-data.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		return crop.intent;
	}

	private static Intent afterWelcome() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Five seconds of looper time let the welcome screen's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return Stands.nextStarted("the screen after the welcome");
	}

	/** The head image holds a picture from the server, not one of the app's own drawables. */
	private static boolean fetched(ImageView view) {
		// getCreatedFromResId is 0 or less for a drawable that was not made from a resource.
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	private static void refused(String login) throws Exception {
		try {
			Stands.call("POST", "api/login", login, null);
			fail("logged in with " + login);
		} catch (IllegalStateException e) {
			// A refusal comes back as an IllegalStateException whose message ends in the status
			// code.
			assertTrue(e.getMessage().endsWith("401"));
		}
	}

	static User savedUser() {
		// The user is read from the user key of the kafeiji_userInfo preferences as Base64 text,
		// then decoded and turned back into an object by IOTools.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("kafeiji_userInfo", 0).getString("user", "");
		return (User) IOTools.toObject(android.util.Base64.decode(saved, android.util.Base64.DEFAULT));
	}

	static void fill(Activity activity, Object... idsAndTexts) {
		// Arguments come in id and text pairs; an odd count fails with an index error on the last
		// id.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void awaitInfo(String id, String key, String value) {
		// Polls the server's user info until the named field equals the value.
		Stands.waitFor(key + " " + value, () -> value.equals(info(id).optString(key)));
	}

	private static JSONObject info(String id) {
		try {
			// The profile is the first entry of the Results array; any failure becomes an
			// AssertionError so this can run inside the lambdas given to Stands.waitFor.
			return new JSONObject(Stands.call("POST", "api/userinfo", "openid=" + id, null)).getJSONArray("Results").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Uploads a head photo as the app does (multipart, openid and a file). */
	private static void upload(String id, byte[] png) throws Exception {
		// Posts straight to the update url, outside the app.
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUrl.UPDATEUSERINFO).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream out = c.getOutputStream()) {
			// The body uses boundary b0: an openid field, then a file part named f with filename
			// h.png, and it ends with --b0--.
			out.write(("--b0\r\nContent-Disposition: form-data; name=\"openid\"\r\n\r\n" + id
					+ "\r\n--b0\r\nContent-Disposition: form-data; name=\"f\"; filename=\"h.png\"\r\n\r\n").getBytes("UTF-8"));
			out.write(png);
			out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		}
		// The server must accept the upload with status 200 before the settings screen is opened.
		assertEquals(200, c.getResponseCode());
	}
}
