package com.syvatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.radioservice.BassService;
import app.util.SleepCounter;

import com.un4seen.bass.BASS;

import feedserver.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's part for the app under Robolectric: it launches the activities the app starts,
 * keeps their back stack, delivers results, creates BassService when the app starts it (and
 * reports it running), destroys it when stopped, and lets time pass on the main looper while
 * the app's threads and the feed server work in real time.
 */
class Host {

	private static FeedServer server;

	final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	ServiceController<BassService> service;

	Host() throws Exception {
		if (server == null) {
			server = FeedServer.start(new File("stubs/feeds"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Starts the app as the launcher does. */
	Activity start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return launch(launcher, -1);
	}

	@SuppressWarnings("unchecked")
	Activity launch(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty())
				top().pause().stop();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			requestCodes.add(requestCode);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T current() {
		return (T) top().get();
	}

	/** Does what Android would do after the app's last calls. */
	void step() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(BassService.class, started).create().startCommand(0, 1);
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = started.getComponent();
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
			} else {
				service.startCommand(0, 2);
			}
		}
		while (shadowOf(app).getNextStoppedService() != null)
			stopService();
		if (!stack.isEmpty()) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(top().get()).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName()))
					launch(next.intent, next.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> finished = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			if (wasTop && !stack.isEmpty()) {
				ShadowActivity shadow = shadowOf(activity);
				if (requestCode >= 0)
					shadowOf(top().get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
				top().restart().start().resume();
			}
			finished.pause().stop().destroy();
		}
	}

	private void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
		}
	}

	/** Lets ms of main-looper time pass, in steps, giving the app's threads real time too. */
	void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			step();
			sleep(5);
		}
	}

	/** Runs until the condition holds; fails after twenty seconds of real time. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			step();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	/** Turns the device, so that the top screen is destroyed and created anew. */
	void rotate() {
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		top().configurationChange(config);
	}

	void back() {
		top().get().onBackPressed();
		step();
	}

	/** Ends the app and clears what its static fields keep, as a new process would. */
	void close() throws Exception {
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
		}
		stopService();
		BASS.BASS_Free();
		if (SleeperActivity.mSleepCounter != null)
			SleeperActivity.mSleepCounter.cancel();
		SleeperActivity.mSleepCounter = null;
		SleepCounter.counterIsLaunched = false;
		SleepCounter.timer_finished = false;
		BassService.chan = 0;
		BassService.fileformat = ".mp3";
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
