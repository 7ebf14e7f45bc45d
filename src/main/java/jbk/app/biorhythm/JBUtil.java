/*
 * Static helpers for leaving the app and for the store-rating prompt, plus ad unit id strings.
 * reviewPopup shows a three-button dialog, writes the choice to Config flags, then ends the app
 * through exitApp; LoadingActivity reads those flags on the next launch.
 */
package jbk.app.biorhythm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class JBUtil {

    public static String ADMOB_OPENNING = "YOUR_ADMOB_OPENING_AD_UNIT_ID";
    public static String ADMOB_FULL = "YOUR_ADMOB_FULL_AD_UNIT_ID";
    public static String AD_ADFIT_POPUP = "YOUR_ADFIT_POPUP_UNIT_ID";
    public static String AD_ADFIT = "YOUR_ADFIT_UNIT_ID";

    public static String FB_FULL = "YOUR_FB_FULL_PLACEMENT_ID";
    /**
     * Sends the task to the back, finishes the activity (also removing the task from recents on
     * Lollipop and later), then kills the process, so nothing after this call in the caller runs.
     */
    public static void exitApp(Activity mAct) {
        mAct.moveTaskToBack(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAct.finishAndRemoveTask();
        } else {
            mAct.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void reviewPopup(final Activity mAct) {
        String sTitle = "";
        String sMsg = "";
        String sYes = "";
        String sNext = "";
        String sNo = "";

        // Korean-language devices get Korean text; any other language gets English.
        if(Locale.getDefault().getLanguage().equals("ko"))
        {
            sTitle = "잘사용하고 계신가요?";
            sMsg = "Play 스토어에 '바이오리듬 위젯'의\n사용경험을 남겨주세요.";
            sYes = "좋아요!";
            sNext = "나중에요";
            sNo = "안할래요";
        }
        else
        {
            sTitle = "Enjoying FunTests?";
            sMsg = "Would you rate us on the Play Store?";
            sYes = "OK, sure";
            sNext = "Later";
            sNo ="No, thanks";

        }

        final Config config = new Config(mAct);
        final String sLink = "market://details?id=" + PR.PACKAGE_NAME;

        AlertDialog.Builder ad = new AlertDialog.Builder(mAct);
        ad.setTitle(sTitle);
        ad.setMessage(sMsg);

        // Yes and No both set FLAG_REVIEW_END to 1, which stops LoadingActivity from counting
        // launches. Later instead resets FLAG_APP_EXCUTE_CNT to 0, so the count starts over. Every
        // button ends by exiting the app.
        ad.setPositiveButton(sYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.setFlagData(Config.FLAG_REVIEW_END, 1);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
                try {
                    mAct.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app here opens store links; the answer stays stored and the app exits.
                }
                exitApp(mAct);
            }
        });
        ad.setNeutralButton(sNext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, 0);
                exitApp(mAct);
            }
        });
        ad.setNegativeButton(sNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.setFlagData(Config.FLAG_REVIEW_END, 1);
                exitApp(mAct);
            }
        });
        ad.show();
    }
}
