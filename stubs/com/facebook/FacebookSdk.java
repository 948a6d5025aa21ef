// Stand-in for the Facebook SDK's entry (a sign-in service, not rebuilt): nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here, unlike the SDK, which sets itself up.
     */
    public static void sdkInitialize(Context context) {
    }
}
