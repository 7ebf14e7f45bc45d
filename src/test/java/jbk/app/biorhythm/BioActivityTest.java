/*
 * Robolectric tests for BioActivity, the main screen. They cover the dialog that adds or edits the
 * person, the date picker, and the values, faces, title, description and neighbouring days it
 * shows. They also cover the widget refresh and review prompt on back, and the band and title
 * rules. Most tests store a person through Config before building the activity. With none stored,
 * the add dialog opens at start instead. Every expected date and value is built relative to today,
 * so the tests do not depend on the day they run. Several static helpers here are reused by
 * BabyMCWidgetTest.
 */
package jbk.app.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BioActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shifts the current time by whole days and keeps the time of day; Calendar carries the
     * overflow into the month and year, so negative counts across a month end still work.
     */
    static Calendar daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * Builds the stored birth text: year/month/day with a 1-based month and no zero padding, so
     * January gives month 1, the same form UserData.sBirth holds.
     */
    static String birth(Calendar c) {
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The zero-padded yyyy.MM.dd form the screen uses for its shown dates, which differs from the
     * unpadded birth text.
     */
    private static String date(int daysFromToday) {
        return new SimpleDateFormat("yyyy.MM.dd").format(daysFromToday(daysFromToday).getTime());
    }

    /** Stores Ann, born daysSinceBirth days ago, and opens the main screen. */
    private BioActivity start(int daysSinceBirth) {
        // The person must be stored before the activity is built, because the stored person is
        // read during setup; otherwise the add dialog would open instead.
        new Config(app).setUser("Ann", birth(daysFromToday(-daysSinceBirth)));
        return Robolectric.buildActivity(BioActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The values of the views, each with its sign as its colour tells it: "-" red, "+" blue. */
    static String shown(View root, int... ids) {
        // Text with any colour other than the two is prefixed "?", so a missing or wrong colour
        // fails the comparison rather than passing unsigned.
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            TextView tv = root.findViewById(id);
            int color = tv.getCurrentTextColor();
            s.append(s.length() > 0 ? " " : "")
                    .append(color == Color.parseColor("#e73723") ? "-" : color == Color.parseColor("#0095fe") ? "+" : "?")
                    .append(tv.getText());
        }
        return s.toString();
    }

    static int face(View root, int id) {
        // Returns the resource id that the ImageView's drawable was created from, read through
        // Robolectric's shadow, so faces are compared by resource and not by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pickDate(Calendar c) {
        // Assumes the click that opened the picker came just before, since it takes the latest
        // dialog. updateDate takes the 0-based Calendar month. Idling after the positive click
        // lets any work the listener posted finish before assertions.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addChecksTheNameThenStoresThePersonAndFillsTheScreen() {
        // No person is stored here, so the add dialog is already showing once setup ends.
        BioActivity a = Robolectric.buildActivity(BioActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Adding with an empty name only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.childAddBtn).performClick();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.Please_enter_name)));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.childEditText1)).setText("Ann");
        // Clicking the birth field opens the date picker, and its chosen date is written back into
        // the field in birth() form.
        dialog.findViewById(R.id.childEditText2).performClick();
        Calendar born = daysFromToday(-12);
        pickDate(born);
        assertEquals(birth(born), ((EditText) dialog.findViewById(R.id.childEditText2)).getText().toString());
        dialog.findViewById(R.id.childAddBtn).performClick();

        // A successful add closes the dialog, saves name and birth through Config and fills the
        // screen for day 13.
        assertFalse(dialog.isShowing());
        UserData stored = new Config(app).getUser();
        assertEquals("Ann", stored.sName);
        assertEquals(birth(born), stored.sBirth);
        assertEquals("Ann", text(a, R.id.textView1));
        assertEquals("-39 +22 +61", shown(a.getWindow().getDecorView(), R.id.textView3, R.id.textView3_2, R.id.textView3_3));
    }

    @Test
    public void cancelLeavesTheScreenBlank() {
        BioActivity a = Robolectric.buildActivity(BioActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling with nothing stored leaves Config empty, and the name, value and title texts
        // stay blank.
        dialog.findViewById(R.id.childAddCancelBtn).performClick();

        assertFalse(dialog.isShowing());
        assertNull(new Config(app).getUser());
        assertEquals("", text(a, R.id.textView1) + text(a, R.id.textView3) + text(a, R.id.textView14));
    }

    @Test
    public void todayShowsTheDayCountsValuesTitleAndNeighbours() {
        BioActivity a = start(12);
        View v = a.getWindow().getDecorView();

        assertEquals("Ann", text(a, R.id.textView1));
        assertEquals(date(0), text(a, R.id.textView6));
        // today is day 13, counting the birth date itself as day 1
        assertEquals("-39 +22 +61", shown(v, R.id.textView3, R.id.textView3_2, R.id.textView3_3));
        assertEquals(R.drawable.s4, face(v, R.id.imageView1));
        assertEquals(R.drawable.s3, face(v, R.id.imageView2));
        assertEquals(R.drawable.s2, face(v, R.id.imageView3));
        // Today's values give title bio_t3, and the description joins one string per value with
        // newlines.
        assertEquals(a.getString(R.string.bio_t3), text(a, R.id.textView14));
        assertEquals(a.getString(R.string.bio_s1_5) + "\n" + a.getString(R.string.bio_s2_2) + "\n"
                + a.getString(R.string.bio_s3_2), text(a, R.id.textView15));
        assertEquals(date(-1), text(a, R.id.textView11));
        // Yesterday is day 12 and tomorrow day 14. Day 14 is exactly half of the 28-day cycle, so
        // its second value is 0, and it carries the plus colour, so zero counts as non-negative.
        assertEquals("-13 +43 +75", shown(v, R.id.textView13, R.id.TextView01, R.id.TextView04));
        assertEquals(date(1), text(a, R.id.TextView05));
        assertEquals("-63 +0 +45", shown(v, R.id.TextView07, R.id.TextView12, R.id.TextView08));
    }

    @Test
    public void anotherDateShowsItsValuesAndADateBeforeBirthChangesNothing() {
        BioActivity a = start(12);
        View v = a.getWindow().getDecorView();
        String atStart = shown(v, R.id.textView3, R.id.textView3_2, R.id.textView3_3);
        // Picking today's date must give the same day 13 as the initial screen, so nothing
        // changes.
        a.findViewById(R.id.button1).performClick();
        pickDate(daysFromToday(0));
        assertEquals(atStart, shown(v, R.id.textView3, R.id.textView3_2, R.id.textView3_3));

        a.findViewById(R.id.button1).performClick();
        // a picked date counts the birth date itself as day 1: 12 + 7 + 1
        pickDate(daysFromToday(7));

        assertEquals(date(7), text(a, R.id.textView6));
        // Day 20's numbers equal 100·sin(2π·20/p) for p = 23, 28 and 33, truncated toward zero.
        assertEquals("-73 -97 -61", shown(v, R.id.textView3, R.id.textView3_2, R.id.textView3_3));
        // All three values are below -20, so all are class 1, matching the {-50, -50, -50} case
        // that gives bio_t9 in setTitleTakesTheFirstMatchingBranch.
        assertEquals(a.getString(R.string.bio_t9), text(a, R.id.textView14));
        // The neighbours follow the picked date, not today: days 19 and 21, shown under the dates
        // six and eight days ahead.
        assertEquals(date(6) + " -88 -90 -45", text(a, R.id.textView11) + " "
                + shown(v, R.id.textView13, R.id.TextView01, R.id.TextView04));
        assertEquals(date(8) + " -51 -99 -75", text(a, R.id.TextView05) + " "
                + shown(v, R.id.TextView07, R.id.TextView12, R.id.TextView08));
        // After this pick the three label views must be INVISIBLE.
        for (int label : new int[] {R.id.textView5, R.id.textView10, R.id.TextView06})
            assertEquals(View.INVISIBLE, a.findViewById(label).getVisibility());

        a.findViewById(R.id.button1).performClick();
        // Thirteen days ago lies before a birth twelve days ago, so the pick is ignored, and the
        // date and values stay at the day-20 view.
        pickDate(daysFromToday(-13));
        assertEquals(date(7), text(a, R.id.textView6));
        assertEquals("-73 -97 -61", shown(v, R.id.textView3, R.id.textView3_2, R.id.textView3_3));
    }

    @Test
    public void tappingTheNameEditsThePerson() {
        BioActivity a = start(12);
        String born = new Config(app).getUser().sBirth;
        a.findViewById(R.id.textView1).performClick();
        Dialog unsaved = ShadowDialog.getLatestDialog();
        // The birth is changed in this dialog but then cancelled, so the next dialog must show the
        // stored birth again, not the picked one.
        unsaved.findViewById(R.id.childEditText2).performClick();
        pickDate(daysFromToday(-30));
        unsaved.findViewById(R.id.childAddCancelBtn).performClick();

        a.findViewById(R.id.textView1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.childEditText1);
        assertEquals("Ann", name.getText().toString());
        assertEquals(born, ((EditText) dialog.findViewById(R.id.childEditText2)).getText().toString());

        // Saving only a new name keeps the stored birth unchanged and updates the name on screen.
        name.setText("Bob");
        dialog.findViewById(R.id.childAddBtn).performClick();
        assertEquals("Bob", new Config(app).getUser().sName);
        assertEquals(born, new Config(app).getUser().sBirth);
        assertEquals("Bob", text(a, R.id.textView1));
    }

    /** Presses back on the main screen and checks that the widgets were told to redraw. */
    private BioActivity back() {
        // Each call builds a fresh activity for a person born twelve days ago. The last broadcast
        // sent must be an explicit ACTION_APPWIDGET_UPDATE aimed at BabyMCWidget.
        BioActivity a = start(12);
        a.onBackPressed();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(BabyMCWidget.class.getName(), update.getComponent().getClassName());
        return a;
    }

    @Test
    public void backRefreshesTheWidgetsThenPromptsOnceTheLaunchCountIsThree() {
        // The flags live in the application's stored data, so values set between back() calls
        // apply to each newly built activity.
        Config config = new Config(app);
        config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, 3);
        // With count 3 and no review answer, back keeps the activity open and shows the prompt
        // instead.
        assertFalse(back().isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, 2);
        // Any other count lets back finish at once.
        assertTrue(back().isFinishing());

        config.setFlagData(Config.FLAG_APP_EXCUTE_CNT, 3);
        config.setFlagData(Config.FLAG_REVIEW_END, 1);
        // A stored review answer stops the prompt even when the count is 3.
        assertTrue(back().isFinishing());
    }

    @Test
    public void setTitleTakesTheFirstMatchingBranch() {
        BioActivity a = start(12);
        // one set of signed values for each title: classes 5 (>= 90), 4, 3, 2 (-20..20), 1 (< -20)
        int[][] values = {{90, 90, 90}, {0, 0, 0}, {-50, 60, -50}, {60, 60, 60}, {60, -50, -50},
                {0, 0, 60}, {0, 60, -50}, {-50, -50, 0}, {-50, -50, -50}};
        int[] titles = {R.string.bio_t1, R.string.bio_t2, R.string.bio_t3, R.string.bio_t4, R.string.bio_t5,
                R.string.bio_t6, R.string.bio_t7, R.string.bio_t8, R.string.bio_t9};
        // One activity is reused, so each setTitle call overwrites textView14, and the rows must
        // be ordered so that each one first matches the branch of its expected title.
        for (int i = 0; i < values.length; i++) {
            a.setTitle(values[i][0], values[i][1], values[i][2]);
            assertEquals(a.getString(titles[i]), text(a, R.id.textView14));
        }
        // When all three values are class 2, the description is the single bio_t2_d string rather
        // than three joined lines.
        a.setTitle(0, 0, 0);
        assertEquals(a.getString(R.string.bio_t2_d), text(a, R.id.textView15));
        a.setTitle(60, 60, 60);
        assertEquals(a.getString(R.string.bio_s1_2) + "\n" + a.getString(R.string.bio_s2_1) + "\n"
                + a.getString(R.string.bio_s3_2), text(a, R.id.textView15));
    }

    @Test
    public void bioClassesAndFacesFollowTheBands() {
        BioActivity a = start(36);
        // Each neighbouring pair straddles a band edge: 90 and up is 5, 50 to 89 is 4, 21 to 49 is
        // 3, -20 to 20 is 2 and -21 and below is 1.
        int[] values = {90, 89, 50, 49, 21, 20, -20, -21};
        int[] classes = {5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < values.length; i++)
            assertEquals(classes[i], a.getBioClass(values[i]));
        // day 37: body -63, emotion 90, intelligence 69
        View v = a.getWindow().getDecorView();
        assertEquals(R.drawable.s4, face(v, R.id.imageView1));
        // The emotion value of 90 is class 5 and is drawn as s1, the top band's face.
        assertEquals(R.drawable.s1, face(v, R.id.imageView2));
        assertEquals(R.drawable.s2, face(v, R.id.imageView3));
    }

    @Test
    public void birthIsReadAsMidnightAndItsDayCountsAsOne() {
        BioActivity a = start(12);
        // Parses straight into the running activity's mCalBirth, the same fields the widget
        // provider test checks.
        a.setDateFromDB("2020/1/31", a.mCalBirth);
        // All time fields must come out zero, so day counts start exactly at midnight.
        assertEquals("2020.01.31 00:00:00",
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(a.mCalBirth.getTime()));
        // With 2020 a leap year, 1 March is 30 days after 31 January and so day 31.
        assertEquals(1, a.getPassDayByBirth(2020, 1, 31));
        assertEquals(31, a.getPassDayByBirth(2020, 3, 1));
    }
}
