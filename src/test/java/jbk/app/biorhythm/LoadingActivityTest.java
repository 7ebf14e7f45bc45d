/*
 * Tests the launch path: MyApplication registers itself in PR, and LoadingActivity registers
 * itself in PR.loadingActivity and advances the launch count. It starts BioActivity only after a
 * short delay on the main looper. The count cycles 1, 2, 3, 0 and is no longer advanced once a
 * review answer is stored.
 */
package jbk.app.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Builds a fresh LoadingActivity, counting one launch, and returns the stored count, using 0
     * when none is stored.
     */
    private int launch() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return new Config(RuntimeEnvironment.getApplication()).getFlagData(Config.FLAG_APP_EXCUTE_CNT, 0);
    }

    @Test
    public void launchCountsAndOpensBioActivityAfterTheDelay() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PR.myApplication);
        assertEquals(1, launch());
        assertSame(LoadingActivity.class, PR.loadingActivity.getClass());
        // Nothing is started during setup itself; the next activity waits for the delayed post.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advancing the main looper by 100 ms is enough for the delayed start of BioActivity to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BioActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchCountCyclesToZeroAndStopsOnceReviewed() {
        assertEquals(1, launch());
        assertEquals(2, launch());
        assertEquals(3, launch());
        // The fourth launch wraps the count from 3 back to 0.
        assertEquals(0, launch());

        new Config(RuntimeEnvironment.getApplication()).setFlagData(Config.FLAG_REVIEW_END, 1);
        // With a review answer stored, a launch leaves the count at 0 instead of moving it to 1.
        assertEquals(0, launch());
    }
}
