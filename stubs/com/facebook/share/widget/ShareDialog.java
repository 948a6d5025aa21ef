// Stand-in for the Facebook SDK's ShareDialog (not rebuilt): opens Facebook's share screen as
// an intent carrying the link and the quote.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_QUOTE = "quote";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        // Always starts this one intent, with no fallback, while the SDK's dialog picks a native
        // or web mode to share in.
        activity.startActivity(new Intent(ACTION_SHARE, content.contentUrl).putExtra(EXTRA_QUOTE, content.quote));
    }
}
