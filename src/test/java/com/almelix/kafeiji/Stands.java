package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almelix.service.UserService;
import com.almelix.utils.HttpUrl;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waits on the main looper for callbacks of xUtils and of the stand-ins, makes users
 * and machines through the stand-in server's own API, and reads the app's commands off the broker.
 */
public final class Stands {
	private static final Random RANDOM = new Random();

	private Stands() {
	}

	/** Idles the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that the app starts, and returns its intent. */
	public static Intent nextStarted(String what) {
		final Intent[] next = new Intent[1];
		waitFor(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next started activity, checks its class and starts it. */
	public static <T extends Activity> T follow(Class<T> type) {
		Intent intent = nextStarted(type.getSimpleName());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Runs a step with the server out of reach: the app's requests go through a proxy nobody answers. */
	public static void unreachable(Runnable step) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try {
			step.run();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	/** A new mobile-number user name nobody has. */
	public static String newName() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The latest code the server "sent" to a user. */
	public static String outbox(String username) throws Exception {
		return call("GET", "outbox/" + username, null, null).trim();
	}

	/** Registers a user through the server's own API; returns {user_id, user_token}. */
	public static String[] register(String username, String password) throws Exception {
		call("POST", "api/sms-code", "username=" + username, null);
		call("POST", "api/register", "username=" + username + "&password=" + password
				+ "&verification_code=" + outbox(username), null);
		JSONObject login = new JSONObject(call("POST", "api/login", "username=" + username + "&password=" + password, null));
		return new String[] {login.getString("user_id"), login.getString("user_token")};
	}

	/** Registers a user and saves it in the app as a log-in does; returns {user_id, user_token, name}. */
	public static String[] loggedIn() throws Exception {
		String name = newName();
		String[] user = register(name, "pass123");
		UserService.saveToSP(RuntimeEnvironment.getApplication(), name, "pass123", user[0], user[1]);
		return new String[] {user[0], user[1], name};
	}

	/** Activates the machine on its page and binds it to the user; returns its id. */
	public static String bindMachine(String token) throws Exception {
		return bindMachine(token, "");
	}

	/** The same for the machine of that name behind the page (the stand-in's other machines). */
	public static String bindMachine(String token, String machine) throws Exception {
		String active = "t" + RANDOM.nextLong();
		JSONObject device = new JSONObject(callAt("http://localhost:8001/dev-activate", "POST",
				"{\"login_id\":\"admin\",\"dev_passwd\":\"12345678\",\"user_token\":\"" + active
				+ "\",\"machine\":\"" + machine + "\"}", null));
		call("POST", "api/device/bind", "active_token=" + active, token);
		return device.getString("device_id");
	}

	/** A request to the stand-in server, path relative to HttpUrl.ALMELIX_SERVER_URL. */
	public static String call(String method, String path, String form, String token) throws Exception {
		return callAt(HttpUrl.ALMELIX_SERVER_URL + path, method, form, token);
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String callAt(String url, String method, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("Authorization", "token " + token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (c.getResponseCode() >= 300) {
			throw new IllegalStateException(method + " " + url + ": " + c.getResponseCode());
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			in.transferTo(all);
			return all.toString("UTF-8");
		}
	}

	/** Reads what the app publishes on a topic of the broker. */
	public static class Commands implements AutoCloseable {
		private final MqttClient client;
		private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

		public Commands(String topic) throws MqttException {
			client = new MqttClient("tcp://localhost:1883", "test" + RANDOM.nextInt(1000000), new MemoryPersistence());
			client.connect();
			client.subscribe(topic, 0, (t, message) -> seen.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		}

		/** The next command, idling the main looper meanwhile, or fails. */
		public String next() {
			final String[] got = new String[1];
			waitFor("a command", () -> (got[0] = seen.poll()) != null);
			return got[0];
		}

		/** The next command within a short time, or null: for checking that nothing was sent. */
		public String none() throws InterruptedException {
			shadowOf(Looper.getMainLooper()).idle();
			return seen.poll(1500, TimeUnit.MILLISECONDS);
		}

		@Override
		public void close() throws MqttException {
			client.disconnect();
			client.close();
		}
	}
}
