package com.almelix.kafeiji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of the README's start command: opens the launcher activity, WelcomeActivity,
 * lets its timer and requests run against the stand-ins, follows the screens it opens, and prints
 * the screen it lands on (the activity and its visible texts). Run by name only:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		long quiet = 0;
		while (quiet < 8000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = 0;
			} else {
				Thread.sleep(100);
				quiet += 500;
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Stands.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
