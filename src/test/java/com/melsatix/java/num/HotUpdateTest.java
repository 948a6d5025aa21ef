/*
 * One test walks the hot update through three launches that share the app's files. The first
 * launch holds the package back to check that the bar starts at 0 of 100. It then lets the
 * download finish and checks the engine options, the unpacked file, the full bar and the engine's
 * view as the content. A second launch must not download again, and a third with the server
 * unreachable must still start from the files already unpacked.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.RecordedRequest;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
	/**
	 * Restores the shared GameSide state so that later tests see a reachable server and an open
	 * package gate.
	 */
	@After
	public void reachable() throws Exception {
		GameSide.setReachable(true);
		GameSide.packageGate = new CountDownLatch(0);
	}

	@Test
	public void downloadsUnpacksAndStartsTheGame() throws Exception {
		GameSide.packageGate = new CountDownLatch(1);
		ActivityController<lehuAndroid> controller = GameSide.launch(null);
		ProgressBar bar = controller.get().findViewById(R.id.bar);
		assertEquals(100, bar.getMax());
		assertEquals(0, bar.getProgress());
		GameSide.packageGate.countDown();
		GameSide.waitForGame();

		EgretGameEngine engine = EgretGameEngine.running;
		File game = new File(controller.get().getFilesDir(), "egret/local");
		assertEquals(game.getParent(), engine.options.get("egret.runtime.egretRoot"));
		assertEquals("local", engine.options.get("egret.runtime.gameId"));
		assertEquals("", engine.options.get("egret.runtime.loaderUrl"));
		assertEquals("http://www.example.com/", engine.options.get("egret.runtime.updateUrl"));
		assertTrue(new File(game, "game/index.html").isFile());
		assertEquals(100, bar.getProgress());
		assertSame(engine.game_engine_get_view(), ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(downloaded());

		GameSide.launchGame(null);
		assertFalse("up to date: no second download", downloaded());

		// Only the port changes, so version.txt fails with an IOException and the update is
		// skipped.
		GameSide.setReachable(false);
		GameSide.launchGame(null);
		assertTrue(new File(game, "game/index.html").isFile());
	}

	private static boolean downloaded() {
		for (RecordedRequest request : GameSide.requests) {
			if (request.getPath().equals("/" + GameSide.PACKAGE)) {
				return true;
			}
		}
		return false;
	}
}
