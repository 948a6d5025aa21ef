/*
 * Receives WeChat OpenSDK callbacks: onCreate and onNewIntent pass the launching intent to
 * handleIntent, which calls back onReq or onResp on this activity. A successful auth response
 * stores its code in the static lehuAndroid.authWXCode, and a successful pay response stores its
 * errCode in lehuAndroid.wxPayStatus. Those static fields are the only path back to the rest of
 * the app, which must read them afterwards. The activity finishes after every response.
 */
package com.melsatix.java.num.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melsatix.java.num.lehuAndroid;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static and replaced on each onCreate; onNewIntent depends on onCreate having set it first.
     */
    private static IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("WXEntryActivity", "onCreate");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest callback intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        Log.v("devlog", "-----onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.v("devlog", "-----onReq");
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("devlog", "  errCode=" + resp.errCode);
        // Denied, cancelled and any other non-OK codes all call uncancel, which does nothing, so
        // nothing is written to the static fields for them.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                uncancel();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                uncancel();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp response = (SendAuth.Resp) resp;
                    String authCode = response.code;
                    Log.v("devlog", "WXEntryActivity===authCode received");
                    pushWXcode(authCode);
                }
                // Checked separately from the auth branch, so a successful payment response
                // records its errCode, ERR_OK here, in wxPayStatus.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    Log.d("devlog", "onPayFinish,errCode=" + resp.errCode);
                    lehuAndroid.wxPayStatus = resp.errCode;
                }
                break;
            default:
                uncancel();
                break;
        }
        // Runs on every path, so the activity, which sets no content view, never stays open after
        // a response.
        finish();
    }

    /**
     * Overwrites any earlier code, so readers of authWXCode only ever see the latest one.
     */
    public void pushWXcode(String authCode) {
        Log.v("devlog", "pushWXcode");
        lehuAndroid.authWXCode=authCode;
    }

    public void uncancel() {
    }
}
