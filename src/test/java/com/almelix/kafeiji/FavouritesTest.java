/*
 * Seeds drink records on the server through the records API, then drives CollectActivity and
 * OperatingdataActivity with synthetic touches from drag. Tapping a favourite closes its list,
 * stores the drink's amounts in that drink's preferences, and moves the static
 * MainActivity.mViewPager to the drink's page. This works from the main screen and from settings,
 * and settings is closed as well. The list holds twenty records, newest first; it loads more on a
 * pull up and reloads on a pull down, and a swiped-open row offers rename and delete. The record
 * list shows iv_how only on favourites.
 */
package com.almelix.kafeiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.bean.CollectData;
import com.almelix.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Favourites (CollectActivity) and records (OperatingdataActivity). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void tappedFavouriteSetsItsDrinkAndClosesFromMainScreenAndSettings() throws Exception {
		String[] user = Stands.loggedIn();
		// Only how 1 records are favourites, so the first list holds the 美式咖啡 record alone.
		record(user[0], "美式咖啡", 1, 30, 100);
		record(user[0], "拿铁", 0, 35, 40);
		SetActivity.mInstace = null; // the settings page never opened
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.layout_collect).performClick();
		CollectActivity collect = Stands.follow(CollectActivity.class);
		ListView list = collect.findViewById(R.id.mlistview);
		Stands.waitFor("the favourite", () -> list.getChildCount() == 1);
		// A drag with no movement is a tap on the row at (100, 20).
		drag(list.getChildAt(0), 100, 20, 0, 0);
		assertTrue(collect.isFinishing());
		assertEquals(1, MainActivity.mViewPager.getCurrentItem());
		// The preferences take the record's fields: hotwater 30 goes to measure_type, powder 60 to
		// milk, water 100 to water_yield and temperature 85 to temperature.
		assertEquals(30, PreferenceUtils.getPrefInt(main, "american", "measure_type", 0));
		assertEquals(60, PreferenceUtils.getPrefInt(main, "american", "milk", 0));
		assertEquals(100, PreferenceUtils.getPrefInt(main, "american", "water_yield", 0));
		assertEquals(85, PreferenceUtils.getPrefInt(main, "american", "temperature", 0));
		main.findViewById(R.id.layout_right_viewpager).performClick(); // the arrows step from the page shown
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());

		// With this favourite, the list opened from settings holds two rows.
		record(user[0], "拿铁", 1, 35, 40);
		main.findViewById(R.id.layout_users).performClick();
		SetActivity set = Stands.follow(SetActivity.class);
		set.findViewById(R.id.relayout_collect).performClick();
		ListView list2 = Stands.follow(CollectActivity.class).findViewById(R.id.mlistview);
		Stands.waitFor("two favourites", () -> list2.getChildCount() == 2);
		// The first row is the newest, the 拿铁 record, whose page is index 2.
		drag(list2.getChildAt(0), 100, 20, 0, 0);
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
		assertEquals(40, PreferenceUtils.getPrefInt(main, "latte", "water_yield", 0));
		assertTrue(set.isFinishing());
		controller.pause().stop().restart().resume(); // back on the page already shown: the favourite's amounts
		shadowOf(Looper.getMainLooper()).idle();
		// 135 is that favourite's hotwater 35, water 40 and milk 60 added together.
		assertEquals("135ml", ((TextView) main.findViewById(R.id.tv_latte)).getText().toString());
	}

	@Test
	public void pagesTwentyNewestFirstPullUpLoadsMorePullDownReloads() throws Exception {
		String[] user = Stands.loggedIn();
		// 21 records with hotwater 1 to 21, so the newest has 21 and one record falls past the
		// first page of 20.
		for (int i = 1; i <= 21; i++) {
			record(user[0], "意式咖啡", 1, i, 0);
		}
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		View pull = collect.findViewById(R.id.coustome_view);
		ListView list = collect.findViewById(R.id.mlistview);
		Stands.waitFor("a page", () -> list.getCount() == 20);
		// Newest first: position 0 holds 21 and position 19 holds 2.
		assertEquals("21", hotwater(list, 0));
		assertEquals("2", hotwater(list, 19));
		// Drags up by 200 px, at most 20 times, until the last row is in view; only then can a
		// further pull count as a pull up.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < 19; i++) {
			drag(pull, 100, 300, 0, -200);
		}
		// The longer pull past the end loads the next page.
		drag(pull, 100, 300, 0, -250);
		Stands.waitFor("the next page", () -> list.getCount() == 21);
		assertEquals("1", hotwater(list, 20));

		// A newer record that only a reload can show.
		record(user[0], "意式咖啡", 1, 22, 0);
		// Scrolls back until the first row sits fully at the top, so the following pull counts as
		// a pull down.
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			drag(pull, 100, 50, 0, 200);
		}
		drag(pull, 100, 50, 0, 250);
		Stands.waitFor("the first page again", () -> "22".equals(hotwater(list, 0)));
		// A reload replaces the list with the first 20 rather than adding to it.
		assertEquals(20, list.getCount());
	}

	@Test
	public void swipeMenuRenamesAndDeletes() throws Exception {
		String[] user = Stands.loggedIn();
		record(user[0], "意式咖啡", 1, 30, 0);
		record(user[0], "高压冲泡", 1, 0, 200);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = collect.findViewById(R.id.mlistview);
		Stands.waitFor("two favourites", () -> list.getChildCount() == 2);
		int w = list.getWidth();
		// Dragging left nearly the full width from the right edge opens the row's menu.
		drag(list.getChildAt(0), w - 10, 20, -(w - 20), 0);
		drag(list.getChildAt(0), w - 135, 20, 0, 0); // 重命名
		// Rename starts ItemuserActivity, and receiveResult hands its result back to the list
		// screen.
		Intent rename = Stands.nextStarted("ItemuserActivity");
		ItemuserActivity item = Robolectric.buildActivity(ItemuserActivity.class, rename).setup().get();
		((EditText) item.findViewById(R.id.et_text)).setText("Morning");
		item.findViewById(R.id.btn_next_item).performClick();
		shadowOf(collect).receiveResult(rename, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		Stands.waitFor("the new name", () -> Stands.texts(list).contains("Morning"));

		drag(list.getChildAt(1), w - 10, 20, -(w - 20), 0);
		drag(list.getChildAt(1), w - 45, 20, 0, 0); // 删除
		// The row leaves the list at once, before the server confirms.
		assertEquals(1, list.getCount());
		// The server's type=2 query returns favourites; it must drop to one, the renamed row.
		Stands.waitFor("the server to drop it", () -> favourites(user[0]).length() == 1);
		assertEquals("Morning", favourites(user[0]).getJSONObject(0).getString("coffeeName"));
	}

	@Test
	public void recordsListEveryDrinkWithHeartOnFavoured() throws Exception {
		String[] user = Stands.loggedIn();
		record(user[0], "美式咖啡", 0, 30, 100);
		record(user[0], "拿铁", 1, 35, 40);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.relayout_operating_data).performClick();
		ListView list = Stands.follow(OperatingdataActivity.class).findViewById(R.id.mlistview);
		Stands.waitFor("two records", () -> list.getChildCount() == 2);
		// Newest first: the 拿铁 favourite shows iv_how and the other row does not.
		assertTrue(Stands.texts(list.getChildAt(0)).contains("拿铁"));
		assertTrue(list.getChildAt(0).findViewById(R.id.iv_how).isShown());
		assertTrue(Stands.texts(list.getChildAt(1)).contains("美式咖啡"));
		assertTrue(!list.getChildAt(1).findViewById(R.id.iv_how).isShown());
	}

	/** A drink record through the server's API, with 60 ml milk at 85 degrees; how 1: a favourite. */
	private static void record(String userId, String drink, int how, int coffee, int water) throws Exception {
		// beiliang sends coffee plus water, so 30 and 100 give 130; categoryId, cofeId and
		// rationId are fixed.
		Stands.call("POST", "api/records/add", "UserId=" + userId + "&categoryId=m&cofeId=1&rationId=1&rationName="
				+ Stands.enc(drink) + "&hotwater=" + coffee + "&powder=60&water=" + water + "&temperature=85&beiliang="
				+ (coffee + water) + "&how=" + how, null);
	}

	private static JSONArray favourites(String userId) {
		try {
			return new JSONObject(Stands.call("POST", "api/records", "pagesize=50&UserId=" + userId + "&type=2", null))
					.getJSONArray("Results");
		} catch (Exception e) {
			// Wrapped as an assertion so it can be called inside waitFor lambdas, which throw no
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static String hotwater(ListView list, int position) {
		return ((CollectData) list.getItemAtPosition(position)).getHotwater();
	}

	/** A finger put down at (x, y) on the view, moved by (dx, dy) and lifted; then a second passes. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		// Event times start at now and step 10 ms per event.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// f grows by a tenth per step, so i=5 gives half the offset; the finger reaches the
			// full offset at step 10 and lifts there at step 11. With dx and dy at zero this is a
			// tap.
			float f = Math.min(i, 10) / 10f;
			MotionEvent ev = MotionEvent.obtain(t, t + 10 * i, action, at[0] + x + dx * f, at[1] + y + dy * f, 0);
			root.dispatchTouchEvent(ev);
			ev.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
