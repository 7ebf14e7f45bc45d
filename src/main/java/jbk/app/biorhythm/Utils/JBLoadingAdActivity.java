package jbk.app.biorhythm.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Splash activity base. No ad is shown here: startApp calls onAdEnd on the main thread
 * delayMillis later.
 */
public abstract class JBLoadingAdActivity extends Activity {

    public void startApp(String adUnitId, int delayMillis) {
        // Main looper, so onAdEnd may touch views even when startApp is called off the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onAdEnd();
            }
        }, delayMillis);
    }

    public abstract void onAdEnd();
}
