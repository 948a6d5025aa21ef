/*
 * Listens for a broadcast with action "weixiauthcode" and copies its "code" extra into the static
 * lehuAndroid.authWXCode, the same field WXEntryActivity fills.
 */
package com.melsatix.java.num.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsatix.java.num.lehuAndroid;

public class WXEntryReceiver extends BroadcastReceiver {
    public WXEntryReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("devlog","xxxxxxxxxx");
        if (intent.getAction().equals("weixiauthcode")) {
            // Replaces any earlier code; an absent "code" key stores null.
            String code = intent.getExtras().getString("code");
            Log.v("devlog","code received");
            lehuAndroid.authWXCode = code;
        }
    }
}
