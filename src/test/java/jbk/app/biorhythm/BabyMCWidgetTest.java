/*
 * Robolectric tests for the BabyMCWidget home-screen provider. An update broadcast draws the
 * stored person's three values and faces and arms a repeating alarm for the next midnight, and a
 * boot broadcast arms the alarm again. Tapping the widget opens BioActivity, and pressing back
 * there redraws the widget. The provider's birth parsing and day counting are also checked.
 * Calendars, expected texts and faces come from BioActivityTest's static helpers, so both suites
 * build dates the same way.
 */
package jbk.app.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BabyMCWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * BabyMCWidget.bFirst is static, so its value would otherwise carry from one test into the
     * next in the same JVM; setting it true before each test gives every test the same starting
     * state.
     */
    @Before
    public void newProcess() {
        BabyMCWidget.bFirst = true;
    }

    /**
     * Sends an explicit broadcast to the provider, then idles the main looper so the receiver has
     * run before the caller asserts anything.
     */
    private void deliver(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, BabyMCWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tomorrow at 00:00:00.000 local time, whatever the current time of day, found by moving today
     * forward one day and clearing every time field.
     */
    private static long nextMidnight() {
        Calendar c = BioActivityTest.daysFromToday(1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Expects exactly one scheduled alarm, repeating every AlarmManager.INTERVAL_DAY, whose first
     * trigger lies within one second of the next midnight.
     */
    private void assertDailyAlarmAtMidnight() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(nextMidnight(), scheduled.get(0).getTriggerAtMs(), 1000);
    }

    @Test
    public void updateDrawsTheStoredPersonsValuesAndArmsTheDailyAlarm() {
        // The widget is created before any person is stored, so the values checked below can only
        // come from the update broadcast.
        int id = widgets.createWidget(BabyMCWidget.class, R.layout.baby_widget_layout);
        new Config(app).setUser("Ann", BioActivityTest.birth(BioActivityTest.daysFromToday(-12)));
        deliver(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        View widget = widgets.getViewFor(id);
        // Birth twelve days ago makes today day 13. The expected numbers equal 100·sin(2π·13/p)
        // for p = 23, 28 and 33, truncated toward zero: -39.8 gives -39.
        assertEquals("-39 +22 +61", BioActivityTest.shown(widget, R.id.textView3, R.id.textView3_2, R.id.textView3_3));
        // By the bands checked in BioActivityTest, -39 is class 1, 22 is class 3 and 61 is class
        // 4, drawn as faces s4, s3 and s2.
        assertEquals(R.drawable.s4, BioActivityTest.face(widget, R.id.imageView1));
        assertEquals(R.drawable.s3, BioActivityTest.face(widget, R.id.imageView2));
        assertEquals(R.drawable.s2, BioActivityTest.face(widget, R.id.imageView3));
        assertDailyAlarmAtMidnight();

        // Tapping the widget's root view must start BioActivity.
        widget.findViewById(R.id.widget).performClick();
        assertEquals(BioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoPersonTheLayoutDefaultsStayUntilBackInBioActivity() {
        int id = widgets.createWidget(BabyMCWidget.class, R.layout.baby_widget_layout);
        View widget = widgets.getViewFor(id);
        // Before any update has reached this widget, the inflated layout still shows its own
        // defaults: a "-" text and the s5 face.
        assertEquals("-", ((TextView) widget.findViewById(R.id.textView3)).getText().toString());
        assertEquals(R.drawable.s5, BioActivityTest.face(widget, R.id.imageView1));

        // The test sends no broadcast itself. Pressing back in BioActivity sends the update, and
        // idling the looper delivers it, so the same widget id now shows day 13's values.
        new Config(app).setUser("Ann", BioActivityTest.birth(BioActivityTest.daysFromToday(-12)));
        Robolectric.buildActivity(BioActivity.class).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-39 +22 +61",
                BioActivityTest.shown(widgets.getViewFor(id), R.id.textView3, R.id.textView3_2, R.id.textView3_3));
    }

    @Test
    public void bootArmsTheDailyAlarmAgain() {
        // The boot broadcast alone, with no update and no stored person, is enough to schedule the
        // same daily alarm.
        deliver(Intent.ACTION_BOOT_COMPLETED);
        assertDailyAlarmAtMidnight();
    }

    @Test
    public void debugToastShowsItsText() {
        new BabyMCWidget().debugToast(app, "redrawn");
        assertEquals("redrawn", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void birthIsReadAsMidnightAndItsDayCountsAsOne() {
        BabyMCWidget provider = new BabyMCWidget();
        // The month in the stored text is 1-based; the parsed birth must land at midnight, or day
        // counts would be off by part of a day.
        provider.setDateFromDB("2020/1/31", provider.mCalBirth);
        assertEquals(0, provider.mCalBirth.get(Calendar.HOUR_OF_DAY) + provider.mCalBirth.get(Calendar.MINUTE)
                + provider.mCalBirth.get(Calendar.SECOND));
        // getPassDayByBirth also takes a 1-based month and counts the birth date as day 1. Since
        // 2020 is a leap year, 1 March is 30 days after 31 January, so it is day 31.
        assertEquals(1, provider.getPassDayByBirth(2020, 1, 31));
        assertEquals(31, provider.getPassDayByBirth(2020, 3, 1));
    }
}
