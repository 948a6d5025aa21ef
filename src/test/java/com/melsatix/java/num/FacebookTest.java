/*
 * Robolectric tests that drive the Facebook bridge from the game's side through GameSide. fblogin
 * must start the login activity. A cancelled result sends nothing, and an OK result carrying a
 * user id and token sends "id|token" under FbLoginCallBack. shareURLToWX with the fb target must
 * open the share activity with the link and the quote.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Test
	public void loginSendsTheUserAndACancelSendsNothing() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		ShadowActivity activity = shadowOf(app.get());
		GameSide.call("fblogin", "");
		Intent login = activity.getNextStartedActivityForResult().intent;
		assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
		// The cancel is checked before the second login, so the one value asserted later can only
		// come from the OK result.
		activity.receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.emptyList(), GameSide.sent("FbLoginCallBack"));

		GameSide.call("fblogin", "");
		login = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(login, Activity.RESULT_OK, new Intent()
				.putExtra(LoginManager.EXTRA_USER_ID, "1002").putExtra(LoginManager.EXTRA_TOKEN, "EAAtoken"));
		assertEquals(Arrays.asList("1002|EAAtoken"), GameSide.sent("FbLoginCallBack"));
	}

	@Test
	public void sharesALink() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		// The pipe-separated fields are url, title, description and target. The description is
		// sent as the quote, and the title is not checked here.
		GameSide.call("shareURLToWX", "http://game.example/r|Title|Come play|fb");
		Intent share = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
		assertEquals(Uri.parse("http://game.example/r"), share.getData());
		assertEquals("Come play", share.getStringExtra(ShareDialog.EXTRA_QUOTE));
	}
}
