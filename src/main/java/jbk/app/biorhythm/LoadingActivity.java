/*
 * Launch screen that registers itself in PR, advances the launch counter kept in Config, starts
 * Mobile Ads initialization and hands off to the base class through startApp. onAdEnd then opens
 * BioActivity.
 */
package jbk.app.biorhythm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import jbk.app.biorhythm.Utils.JBLoadingAdActivity;

public class LoadingActivity extends JBLoadingAdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        PR.loadingActivity = this;
        Config config = new Config(this);
        int nFlag = config.getFlagData(Config.FLAG_REVIEW_END, 0);
        // Once a review answer is stored the counter is left alone; otherwise it cycles 0, 1, 2,
        // 3, 0, so a stored 3 is written back as 0.
        if (nFlag != 1) {
            nFlag = config.getFlagData(Config.FLAG_APP_EXCUTE_CNT, 0);
            if (nFlag < 3)
                config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, nFlag + 1);
            else
                config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, 0);
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        startApp(null, 100);
    }

    @Override
    public void onAdEnd() {

        Intent intent = new Intent(this, BioActivity.class);
        startActivity(intent);
    }
}
