/*
 * Wraps the Facebook SDK for one lehuAndroid activity. The constructor registers a callback on a
 * CallbackManager it owns, and login() starts a login with read permissions. The SDK delivers the
 * login's result to that callback only when the activity's result handling passes it to
 * getCallbackManager(). A successful login is reported to the activity as the user id and token
 * joined by a pipe. share() opens a ShareDialog for a link with a quote.
 */
package com.melsatix.java.num;

import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/** Facebook login and share; a login's user id and token go back to the game as "id|token". */
public class FaceBookLogin {
	private final lehuAndroid activity;
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public FaceBookLogin(lehuAndroid activity) {
		this.activity = activity;
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				FaceBookLogin.this.activity.FBloginCallBack(result.getUserId() + "|" + result.getToken());
			}

			@Override
			public void onCancel() {
				Log.v("GameRuntime", "fblogin cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("GameRuntime", "fblogin failed", error);
			}
		});
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public void login() {
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	public void share(String url, String description) {
		new ShareDialog(activity).show(new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(description)
				.build());
	}
}
