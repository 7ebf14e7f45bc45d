/*
 * Home-screen widget showing today's three biorhythm values for the one saved user, refreshed by a
 * daily alarm. onReceive turns each update broadcast into a refresh of every placed instance
 * through onUpdate and updateAppWidget. On the first update in a process, or after boot, it also
 * schedules a repeating wake-up alarm that sends the update broadcast again at the start of each
 * day. updateAppWidget reads the birth text from Config, parses it into mCalBirth with
 * setDateFromDB, counts days with getPassDayByBirth and maps three sine values to text, colors and
 * images.
 */
package jbk.app.biorhythm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

public class BabyMCWidget extends AppWidgetProvider {

    static boolean DEBUG = true;

    static boolean bFirst = true;
    static int alramCallCnt = 0;
    static AlarmManager mManager = null;
    static PendingIntent pending = null;


    public static String KEY_NAME = "NAME";
    public static String KEY_BIRTH = "BIRTH";
    public static String KEY_ADDED = "ADDED";

    /**
     * Whole days since birth with the birth day itself counted as day 1, recomputed on every
     * refresh.
     */
    int mPassDay = 0;
    /**
     * Birth date at midnight, filled by setDateFromDB; getPassDayByBirth reads it, so it must be
     * set before the day count is taken.
     */
    Calendar mCalBirth = Calendar.getInstance();
    UserData mData = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
            {
                // bFirst is static, so the alarm is scheduled once per process; after a process
                // restart it is scheduled again, and reusing the same PendingIntent makes
                // setRepeating replace the earlier alarm rather than add a second one.
                if (bFirst)
                {
                    bFirst = false;
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    pending = PendingIntent.getBroadcast(context, 0,intent, 0);
                    mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    Calendar calTime = Calendar.getInstance();
                    // 23:59:59 plus the one second added below puts the first trigger at the start
                    // of the next day, then every 24 hours; set() leaves the current millisecond
                    // fraction untouched.
                    calTime.set(Calendar.HOUR_OF_DAY, 23);
                    calTime.set(Calendar.MINUTE, 59);
                    calTime.set(Calendar.SECOND, 59);
                    mManager.setRepeating(AlarmManager.RTC_WAKEUP, calTime.getTimeInMillis() + 1000, AlarmManager.INTERVAL_DAY , pending);
                }
                // Uses every instance id of this provider rather than ids carried in the intent,
                // so an alarm broadcast refreshes them all.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            // Alarms do not survive a reboot, so the same daily alarm is rebuilt here; nothing is
            // redrawn until the next update broadcast.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            pending = PendingIntent.getBroadcast(context, 0,intent, 0);
            mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Calendar calTime = Calendar.getInstance();
            calTime.set(Calendar.HOUR_OF_DAY, 23);
            calTime.set(Calendar.MINUTE, 59);
            calTime.set(Calendar.SECOND, 59);
            mManager.setRepeating(AlarmManager.RTC_WAKEUP, calTime.getTimeInMillis() + 1000, AlarmManager.INTERVAL_DAY , pending);
        }
        else
            super.onReceive(context, intent);
    }

    /**
     * Shows s as a long toast, then a background thread shows it again every 2 seconds, 100 times,
     * keeping it up about 200 seconds unless the thread is interrupted.
     */
    public void debugToast(final Context context, String s)
    {
        final Toast  toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.show();

        Runnable toastTask = new Runnable() {
            @Override
            public void run() {
                int cnt = 0;
                while(cnt<100) {
                    try { Thread.sleep(2000); }
                    catch (InterruptedException e) { break; }
                    toast.show();
                    cnt++;
                }
            }
        };
        (new Thread(toastTask)).start();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (appWidgetIds == null) return;
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * With no saved user the text and images stay as the layout defines them and only the tap
     * action is set.
     */
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.baby_widget_layout);

        mCalBirth.set(Calendar.HOUR_OF_DAY, 0);
        mCalBirth.set(Calendar.MINUTE, 0);
        mCalBirth.set(Calendar.SECOND, 0);

        Config db = new Config(context);
        mData = db.getUser();
        if (mData != null) {
            setDateFromDB(mData.sBirth, mCalBirth);
            Calendar calYester = Calendar.getInstance();
            // Day of month minus one rolls back across month and year boundaries because Calendar
            // is lenient by default; the count is taken for today, the day after calYester, as
            // BioActivity takes it.
            calYester.set(calYester.get(Calendar.YEAR), calYester.get(Calendar.MONTH), calYester.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
            // Calendar months are 0-based, hence the +1 that getPassDayByBirth undoes.
            mPassDay = getPassDayByBirth(calYester.get(Calendar.YEAR), (calYester.get(Calendar.MONTH) + 1), calYester.get(Calendar.DAY_OF_MONTH) + 1);

            // Each cycle is a sine with a period of 23, 28 or 33 days, scaled to -100..100 and
            // truncated toward zero by the cast. Example: on day 6 the body value is sin(6/23 ×
            // 2π) ≈ 0.998, shown as 99; on day 23 it is near 0.
            int body = (int) (Math.sin(1.0 * mPassDay / 23.0 * 2.0 * 3.141592) * 100.0);
            int emotion = (int) (Math.sin(1.0 * mPassDay / 28.0 * 2.0 * 3.141592) * 100.0);
            int intelligence = (int) (Math.sin(1.0 * mPassDay / 33.0 * 2.0 * 3.141592) * 100.0);

            views.setTextViewTextSize(R.id.textView2, TypedValue.COMPLEX_UNIT_DIP, 11);
            views.setTextViewTextSize(R.id.textView2_2, TypedValue.COMPLEX_UNIT_DIP, 11);
            views.setTextViewTextSize(R.id.textView2_3, TypedValue.COMPLEX_UNIT_DIP, 11);
            views.setTextViewTextSize(R.id.textView3, TypedValue.COMPLEX_UNIT_DIP, 11);
            views.setTextViewTextSize(R.id.textView3_2, TypedValue.COMPLEX_UNIT_DIP, 11);
            views.setTextViewTextSize(R.id.textView3_3, TypedValue.COMPLEX_UNIT_DIP, 11);

            // Negative values get one color and zero or above the other; the shown text is the
            // absolute value, so only the color carries the sign.
            if (body < 0)
                views.setTextColor(R.id.textView3, Color.parseColor("#e73723"));
            else
                views.setTextColor(R.id.textView3, Color.parseColor("#0095fe"));
            if (emotion < 0)
                views.setTextColor(R.id.textView3_2, Color.parseColor("#e73723"));
            else
                views.setTextColor(R.id.textView3_2, Color.parseColor("#0095fe"));
            if (intelligence < 0)
                views.setTextColor(R.id.textView3_3, Color.parseColor("#e73723"));
            else
                views.setTextColor(R.id.textView3_3, Color.parseColor("#0095fe"));


            // Five bands pick the image: 90 and up s1, 50 to 89 s2, 21 to 49 s3, -20 to 20 s5,
            // below -20 s4. Example: 99 shows s1 and -35 shows s4. Emotion and intelligence use
            // the same bands.
            if (body >= 90)
                views.setImageViewResource(R.id.imageView1, R.drawable.s1);
            else if (body >= 50)
                views.setImageViewResource(R.id.imageView1, R.drawable.s2);
            else if (body > 20)
                views.setImageViewResource(R.id.imageView1, R.drawable.s3);
            else if (body >= -20)
                views.setImageViewResource(R.id.imageView1, R.drawable.s5);
            else
                views.setImageViewResource(R.id.imageView1, R.drawable.s4);

            if (emotion >= 90)
                views.setImageViewResource(R.id.imageView2, R.drawable.s1);
            else if (emotion >= 50)
                views.setImageViewResource(R.id.imageView2, R.drawable.s2);
            else if (emotion > 20)
                views.setImageViewResource(R.id.imageView2, R.drawable.s3);
            else if (emotion >= -20)
                views.setImageViewResource(R.id.imageView2, R.drawable.s5);
            else
                views.setImageViewResource(R.id.imageView2, R.drawable.s4);

            if (intelligence >= 90)
                views.setImageViewResource(R.id.imageView3, R.drawable.s1);
            else if (intelligence >= 50)
                views.setImageViewResource(R.id.imageView3, R.drawable.s2);
            else if (intelligence > 20)
                views.setImageViewResource(R.id.imageView3, R.drawable.s3);
            else if (intelligence >= -20)
                views.setImageViewResource(R.id.imageView3, R.drawable.s5);
            else
                views.setImageViewResource(R.id.imageView3, R.drawable.s4);

            // Done after the color and image choices, which need the sign.
            body = Math.abs(body);
            emotion = Math.abs(emotion);
            intelligence = Math.abs(intelligence);
            views.setTextViewText(R.id.textView3, body + "");

            views.setTextViewText(R.id.textView3_2, emotion + "");

            views.setTextViewText(R.id.textView3_3, intelligence + "");
        }
        // Tapping the widget root opens BioActivity whether or not a user is saved.
        Intent configIntent = new Intent(context, BioActivity.class);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        views.setOnClickPendingIntent(R.id.widget, configPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Parses text of the form year/month/day into cal, storing the month 0-based, so a month field
     * of 5 becomes MONTH 4. It also zeroes hour, minute and second. Text with fewer than two '/'
     * separators throws from String.valueOf, and an empty or non-digit field throws from
     * Integer.parseInt.
     */
    public void setDateFromDB(String str, Calendar cal) {
        int startidx = 0;
        int endidx = 0;
        int value = 0;
        int len = str.length();
        char[] m = new char[len];

        int j;
        for (j = 0; j < len; j++) {
            m[j] = str.charAt(j);

            if (m[j] == '/') {
                endidx = j - 1;
                value = Integer.parseInt(String.valueOf(m, startidx, endidx - startidx + 1));
                cal.set(Calendar.YEAR, value);
                break;
            }
        }
        startidx = j + 1;
        for (j = startidx; j < len; j++) {
            m[j] = str.charAt(j);
            if (m[j] == '/') {
                endidx = j - 1;
                value = Integer.parseInt(String.valueOf(m, startidx, endidx - startidx + 1));
                cal.set(Calendar.MONTH, value - 1);
                break;
            }
        }
        startidx = j + 1;
        for (j = startidx; j < len; j++) {
            m[j] = str.charAt(j);
        }
        endidx = len - 1;
        value = Integer.parseInt(String.valueOf(m, startidx, endidx - startidx + 1));
        cal.set(Calendar.DAY_OF_MONTH, value);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
    }

    /**
     * Counts whole days from mCalBirth's midnight to 11:00 on the given date (month 1-based), plus
     * one. Example: a birth yesterday gives 35 hours, 1 whole day, result 2; a birth today gives
     * 11 hours, result 1.
     */
    public int getPassDayByBirth(int year, int month, int day) {
        final Calendar calToday = Calendar.getInstance();
        long birthMillis = mCalBirth.getTimeInMillis();
        calToday.set(year, month - 1, day);
        // The 11-hour offset keeps a one-hour daylight-saving shift from changing the whole-day
        // count.
        calToday.set(Calendar.HOUR_OF_DAY, 11);
        calToday.set(Calendar.MINUTE, 00);
        calToday.set(Calendar.SECOND, 00);
        long todayMillis = calToday.getTimeInMillis();

        // Long division truncates toward zero, so a birth date on the following day (-13 hours)
        // also yields 1.
        long diff = (todayMillis - birthMillis) / (24 * 60 * 60 * 1000);

        return (int) diff + 1;
    }
}
