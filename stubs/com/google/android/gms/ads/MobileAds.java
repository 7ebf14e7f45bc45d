// Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves: it loads no
// ads and only answers the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Answers at once; SDK answers later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
