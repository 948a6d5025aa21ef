/*
 * Tests the WeChat bridge with the real WeChat SDK behind a recording proxy. Login and pay
 * requests are checked as they go out. Replies are fed back through the SDK's message channel into
 * WXEntryActivity or WXPayEntryActivity. Results reach the game only when lehuAndroid resumes, so
 * each reply sits between a pause and a resume. The tests also cover the weixiauthcode broadcast
 * and the sharing of links and screenshots.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.melsatix.java.num.wxapi.WXEntryActivity;
import com.melsatix.java.num.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	/**
	 * Filled by the proxy that launchRecordingSends installs, in the order the app sends.
	 */
	private final List<BaseReq> sentToWeChat = new ArrayList<BaseReq>();

	@Test
	public void loginCodeReachesTheGameOnResumeAndACancelSendsNothing() throws Exception {
		ActivityController<lehuAndroid> app = launchRecordingSends();
		GameSide.call("sendAuthRequest", "");
		// Together with the call, message 1 on workHandler gives two auth requests, both with the
		// snsapi_userinfo scope.
		lehuAndroid.workHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, sentToWeChat.size());
		for (BaseReq req : sentToWeChat) {
			assertEquals("snsapi_userinfo", ((SendAuth.Req) req).scope);
		}

		app.pause();
		// A cancelled login carries no code, so nothing is pushed on resume.
		reply(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
		app.resume();
		assertEquals(Collections.emptyList(), GameSide.sent("pushWXAuthCode"));

		app.pause();
		reply(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "abc"));
		app.resume();
		// Only the OK reply's code arrives; the earlier cancel left nothing pending.
		assertEquals(Arrays.asList("abc"), GameSide.sent("pushWXAuthCode"));
	}

	@Test
	public void payStatusReachesTheGameOnResume() throws Exception {
		ActivityController<lehuAndroid> app = launchRecordingSends();
		// The fields in order are nonce, package, partner id, prepay id, timestamp and sign, as
		// the assertion below maps them.
		GameSide.call("wxpay", "nonce|Sign=WXPay|partner|prepay|1523440000|sign");
		PayReq pay = (PayReq) sentToWeChat.get(0);
		assertEquals(Arrays.asList("nonce", "Sign=WXPay", "partner", "prepay", "1523440000", "sign"),
				Arrays.asList(pay.nonceStr, pay.packageValue, pay.partnerId, pay.prepayId, pay.timeStamp, pay.sign));

		app.pause();
		reply(WXPayEntryActivity.class, pay(0));
		app.resume();
		app.pause();
		reply(WXPayEntryActivity.class, pay(-1));
		app.resume();
		app.pause();
		// A pay response delivered to WXEntryActivity counts too, giving the third SUCCESS.
		reply(WXEntryActivity.class, pay(0));
		app.resume();
		// An extra pause and resume with no reply must not repeat the last status.
		app.pause().resume();
		// errCode 0 maps to SUCCESS and -1 to FAIL.
		assertEquals(Arrays.asList("SUCCESS", "FAIL", "SUCCESS"), GameSide.sent("wxPayStatus"));
	}

	@Test
	public void authCodeBroadcastReachesTheGame() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		app.pause();
		// An auth code that arrives by broadcast is also pushed to the game on resume.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("weixiauthcode").putExtra("code", "xyz"));
		shadowOf(Looper.getMainLooper()).idle();
		app.resume();
		assertEquals(Arrays.asList("xyz"), GameSide.sent("pushWXAuthCode"));
	}

	@Test
	public void sharesLinksAndScreenshots() throws Exception {
		launchRecordingSends();
		// The wechat target shares to a chat session and friend shares to the timeline, as the
		// scenes array below expects.
		GameSide.call("shareURLToWX", "http://game.example/r|Title|Come play|wechat");
		GameSide.call("shareURLToWX", "http://game.example/r|Title|Come play|friend");
		File shot = new File(Environment.getExternalStorageDirectory(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path is relative to external storage. The 300x600 shot must get a 150x300 thumbnail,
		// half of each side.
		GameSide.call("screenshot", "/shot.png");

		int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req link = (SendMessageToWX.Req) sentToWeChat.get(i);
			assertEquals(scenes[i], link.scene);
			assertEquals("http://game.example/r", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
			assertEquals("Come play", link.message.description);
			assertTrue(link.message.thumbData.length > 0);
		}
		SendMessageToWX.Req image = (SendMessageToWX.Req) sentToWeChat.get(2);
		assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);
		assertTrue(image.message.mediaObject instanceof WXImageObject);
		Bitmap thumb = BitmapFactory.decodeByteArray(image.message.thumbData, 0, image.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(300, thumb.getHeight());
	}

	/** Launches the game and records each request the app hands to the (real) WeChat SDK. */
	private ActivityController<lehuAndroid> launchRecordingSends() throws Exception {
		ActivityController<lehuAndroid> app = GameSide.launchGame(null);
		// wxApi is static, so get and set take null as their target.
		Field field = lehuAndroid.class.getDeclaredField("wxApi");
		field.setAccessible(true);
		IWXAPI sdk = (IWXAPI) field.get(null);
		field.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
			if (method.getName().equals("sendReq")) {
				sentToWeChat.add((BaseReq) args[0]);
			}
			// Every call, sendReq included, still goes on to the real SDK, so its behaviour is
			// unchanged.
			return method.invoke(sdk, args);
		}));
		return app;
	}

	private static SendAuth.Resp auth(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		return resp;
	}

	private static PayResp pay(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		return resp;
	}

	/** WeChat's reply, delivered through the SDK's own channel to the given entry activity. */
	private static void reply(Class<? extends Activity> entry, BaseResp resp) {
		Application app = RuntimeEnvironment.getApplication();
		Bundle bundle = new Bundle();
		// toBundle writes the response in the SDK's own format, which the entry activity reads
		// back.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = entry.getName();
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		// Robolectric only records the intent that MMessageActV2.send starts, so the test takes
		// that intent and builds the activity itself.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The SDK's handleIntent checks for this token before it reads the response.
		intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		// setup() runs the entry activity's create, start and resume with the reply intent.
		Robolectric.buildActivity(entry, intent).setup();
	}
}
