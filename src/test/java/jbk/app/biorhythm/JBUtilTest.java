/*
 * Tests the review prompt that BioActivity shows on back when the launch count is 3 and no answer
 * is stored. Each button's stored flags and labels are checked, along with the store page opened
 * by the positive button and the texts under the "ko" locale qualifier. Every case goes through
 * answer(), which sets the count, builds the activity, presses back and optionally clicks a
 * button. The app's Config class is written with its full name throughout, because the short name
 * refers to Robolectric's configuration annotation imported for the locale test.
 */
package jbk.app.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JBUtilTest {
    /**
     * The full class name is needed because org.robolectric.annotation.Config is imported under
     * the short name.
     */
    private final jbk.app.biorhythm.Config config = new jbk.app.biorhythm.Config(RuntimeEnvironment.getApplication());
    private Activity activity;

    /** Leaves the main screen with the launch count at 3 and no review answer, and clicks a button of the prompt. */
    private AlertDialog answer(int button) {
        config.setFlagData(jbk.app.biorhythm.Config.FLAG_APP_EXCUTE_CNT, 3);
        activity = Robolectric.buildActivity(BioActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Passing 0 leaves the prompt open so its texts can be read. Any real button must finish
        // the activity after the posted work runs.
        if (button != 0) {
            prompt.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
        return prompt;
    }

    private int flag(int nFlag) {
        // A default of -1 tells a flag that was never stored apart from one stored as 0.
        return config.getFlagData(nFlag, -1);
    }

    @Test
    public void okStoresTheAnswerAndOpensTheStorePage() {
        // The positive button stores the review answer and opens the store page of this package
        // with an ACTION_VIEW intent.
        assertEquals("OK, sure", answer(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, flag(jbk.app.biorhythm.Config.FLAG_REVIEW_END));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jbk.app.biorhythm", store.getDataString());
    }

    @Test
    public void laterResetsTheLaunchCountAndNoStoresTheAnswer() {
        assertEquals("Later", answer(DialogInterface.BUTTON_NEUTRAL).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Later resets the count to 0 and stores no answer, so the prompt can return after more
        // launches.
        assertEquals(0, flag(jbk.app.biorhythm.Config.FLAG_APP_EXCUTE_CNT));
        assertEquals(-1, flag(jbk.app.biorhythm.Config.FLAG_REVIEW_END));

        // answer() sets the count back to 3 before this second prompt. No stores the answer as 1
        // and leaves the count at 3.
        assertEquals("No, thanks", answer(DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, flag(jbk.app.biorhythm.Config.FLAG_REVIEW_END));
        assertEquals(3, flag(jbk.app.biorhythm.Config.FLAG_APP_EXCUTE_CNT));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanLocaleGivesKoreanTexts() {
        // The prompt is only opened here, so its title and all three button labels can be compared
        // against the Korean resources.
        AlertDialog prompt = answer(0);
        assertEquals("잘사용하고 계신가요?", shadowOf(prompt).getTitle().toString());
        assertEquals("좋아요!", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("나중에요", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("안할래요", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
