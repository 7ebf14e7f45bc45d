/*
 * Tests PR's hourly ad gate and its date parser. The gate stores the current hour in a DataMgr int
 * flag as a yyyyMMddHH number and lets an ad through only when the stored value differs from the
 * current hour. A ten-digit stamp up to year 2147 still fits in an int. parseDateString reads the
 * same ten-digit form, and with eight digits it uses noon as the hour.
 */
package jbk.app.biorhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PRTest {
    private final DataMgr dataMgr = new DataMgr(RuntimeEnvironment.getApplication());

    @Test
    public void adIsShownOnceAnHour() {
        // With nothing stored yet, the gate is open.
        assertTrue(PR.isVailAdToday(dataMgr, DataMgr.FLAG_LAST_AD));
        PR.setAdToday(dataMgr, DataMgr.FLAG_LAST_AD);
        // setAdToday stores the current hour as a yyyyMMddHH integer.
        assertEquals(new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime()),
                "" + dataMgr.getFlagData(DataMgr.FLAG_LAST_AD, 0));
        // In the same hour the gate then stays shut.
        assertFalse(PR.isVailAdToday(dataMgr, DataMgr.FLAG_LAST_AD));
    }

    @Test
    public void anotherHourOrAShortValueLetsTheAdThrough() {
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // A stamp from the previous hour opens the gate again.
        dataMgr.setFlagData(DataMgr.FLAG_LAST_AD, Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(hourAgo.getTime())));
        assertTrue(PR.isVailAdToday(dataMgr, DataMgr.FLAG_LAST_AD));
        // An eight-digit, date-only value never equals a ten-digit stamp, so it opens the gate
        // too.
        dataMgr.setFlagData(DataMgr.FLAG_LAST_AD, 20240601);
        assertTrue(PR.isVailAdToday(dataMgr, DataMgr.FLAG_LAST_AD));
    }

    @Test
    public void parseDateStringReadsTheDateAndTheHourOrNoon() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH");
        // Ten digits set the hour; eight digits give hour 12.
        assertEquals("2024.06.01 09", format.format(PR.parseDateString("2024060109").getTime()));
        assertEquals("2024.12.31 12", format.format(PR.parseDateString("20241231").getTime()));
    }
}
