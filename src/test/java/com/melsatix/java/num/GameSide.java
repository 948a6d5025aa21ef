/*
 * A shared, static test harness. One MockWebServer per JVM answers version.txt with PACKAGE, the
 * package path with a zip built in memory, and anything else with "ok", recording every request.
 * Each OkHttpUtils request is rewritten to the server's host and port, so the app's fixed URLs
 * reach it. packageGate and replyGate let a test hold the package download or the other replies
 * until it counts them down. launch resets the recorded requests and the engine's recorded state
 * before each activity start.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * For tests and StartApp: MockWebServer stands for the update and upload servers (every request
 * of the app goes to it), lehuAndroid is launched as the launcher does, and the game's side of
 * the engine calls the app and reads what the app sent.
 */
final class GameSide {
	static final String PACKAGE = "game_code_2.zip";
	static final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
	static volatile CountDownLatch packageGate = new CountDownLatch(0);
	static volatile CountDownLatch replyGate = new CountDownLatch(0);
	static MockWebServer server;
	static volatile HttpUrl target;

	/**
	 * Synchronized and idempotent, so the server and the client are created once and reused by
	 * every test in the JVM.
	 */
	static synchronized void startServer() throws IOException {
		if (server != null) {
			return;
		}
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				requests.add(request);
				if (request.getPath().equals("/version.txt")) {
					// The trailing newline checks that the app trims the name it reads.
					return new MockResponse().setBody(PACKAGE + "\n");
				}
				if (request.getPath().equals("/" + PACKAGE)) {
					packageGate.await();
					return new MockResponse().setBody(new Buffer().write(gamePackage()));
				}
				replyGate.await();
				return new MockResponse().setBody("ok");
			}
		});
		server.start();
		target = server.url("/");
		// The interceptor reads target on every request, so setReachable takes effect on any call
		// made after it.
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
			Request request = chain.request();
			HttpUrl url = request.url().newBuilder().host(target.host()).port(target.port()).build();
			return chain.proceed(request.newBuilder().url(url).build());
		}).build());
	}

	static void setReachable(boolean reachable) throws IOException {
		if (reachable) {
			target = server.url("/");
			return;
		}
		// Binding port 0 claims a free port, and the try block closes it again. That leaves a port
		// nothing listens on, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			target = target.newBuilder().port(closed.getLocalPort()).build();
		}
	}

	/**
	 * A single entry, game/index.html, is enough for tests to check that unpacking happened.
	 */
	static byte[] gamePackage() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("game/index.html"));
			zip.write("<html>game</html>".getBytes("UTF-8"));
			zip.closeEntry();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return bytes.toByteArray();
	}

	/** Launches lehuAndroid, with a deep link when one is given, without waiting for the game. */
	static ActivityController<lehuAndroid> launch(String deepLink) throws IOException {
		startServer();
		requests.clear();
		EgretGameEngine.sentToGame.clear();
		// running is set again when the game starts, and waitForGame polls for that.
		EgretGameEngine.running = null;
		Intent intent = deepLink == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(lehuAndroid.class, intent).setup();
	}

	static ActivityController<lehuAndroid> launchGame(String deepLink) throws Exception {
		ActivityController<lehuAndroid> controller = launch(deepLink);
		waitForGame();
		return controller;
	}

	static void waitForGame() throws InterruptedException {
		waitFor(() -> EgretGameEngine.running != null);
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The wait is capped at ten seconds. The main looper is idled on each turn so that posted
		// UI work, such as the game start from HotUpdate, runs between checks.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void call(String name, String value) throws Exception {
		EgretGameEngine.callFromGame(name, value);
		// Idling runs whatever the call posted to the main thread before the test checks the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The values the app sent to the game under name. */
	static List<String> sent(String name) {
		List<String> values = new ArrayList<String>();
		// pair[0] is the event name and pair[1] its value, kept in the order they were sent.
		for (String[] pair : EgretGameEngine.sentToGame) {
			if (pair[0].equals(name)) {
				values.add(pair[1]);
			}
		}
		return values;
	}
}
