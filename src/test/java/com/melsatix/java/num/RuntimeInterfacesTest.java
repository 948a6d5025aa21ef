/*
 * Tests the smaller game calls through GameSide. These cover the deep-link query and app version,
 * the quit and dissolve notes, opening a web URL, and clipboard reads and writes. They also cover
 * the back-key confirmation dialog and restartApp.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Arrays;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeInterfacesTest {
	@Test
	public void deepLinkAndVersionReachTheGame() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame("melsatixnum://game?room=8");
		GameSide.call("getjumpinfo", "");
		GameSide.call("getversion", "");
		// newIntent delivers a second deep link to the running activity. Its query must reach the
		// game without another getjumpinfo call.
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melsatixnum://game?room=9")));
		assertEquals(Arrays.asList("room=8", "room=9"), GameSide.sent("jumpinfo"));
		// Only one getversion call is made, so one of the two values is sent without being asked,
		// either during launch or on the new intent.
		assertEquals(Arrays.asList("1", "1"), GameSide.sent("appVersionNum"));

		// A deep link with no query gives an empty jumpinfo. The new launch clears what was sent
		// before.
		GameSide.launchGame("melsatixnum://game");
		GameSide.call("getjumpinfo", "");
		assertEquals(Arrays.asList(""), GameSide.sent("jumpinfo"));
	}

	@Test
	public void roomsWebPagesAndClipboard() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		GameSide.call("quitTable", "");
		GameSide.call("dissTable", "");
		assertEquals(Arrays.asList("from android"), GameSide.sent("sendNoteQuit"));
		assertEquals(Arrays.asList("from android"), GameSide.sent("sendNoteDiss"));

		GameSide.call("openWebURL", "http://game.example/help");
		Intent web = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://game.example/help"), web.getData());

		// Reading before writing means the first pasteboard value is empty.
		GameSide.call("getUIPasteboard", "");
		GameSide.call("copytoclipboard", "room 8");
		ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("room 8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		GameSide.call("getUIPasteboard", "");
		assertEquals(Arrays.asList("", "room 8"), GameSide.sent("sendPasteboard"));
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，真的要退出咩？", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the game running: the dialog closes and the activity does not
		// finish.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(app.get().isFinishing());
	}

	@Test
	public void restartStartsTheGameAfresh() throws Exception {
		GameSide.launchGame(null);
		EgretGameEngine first = EgretGameEngine.running;
		GameSide.call("restartApp", "");
		// restartApp must build a new engine, and the old one must end up paused.
		GameSide.waitFor(() -> EgretGameEngine.running != first);
		assertTrue(first.paused);
	}
}
