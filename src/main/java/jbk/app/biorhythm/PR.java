/*
 * Shared static state plus helpers for an once-per-hour ad limit. setAdToday stores the current
 * hour in a DataMgr flag as a ten-digit integer: four year digits, then two digits each for month,
 * day and hour. isVailAdToday parses that value back with parseDateString and compares it with the
 * clock.
 */
package jbk.app.biorhythm;

import java.util.Calendar;

public class PR {
    public static String PACKAGE_NAME = "jbk.app.biorhythm";
    public static int version = 1;
    public static int readCnt = 0;
    public static int resultCnt = 0;
    public static String SPIC_FOLDER = "FunTests";

    public static MyApplication myApplication = null;

    public static LoadingActivity loadingActivity = null;

    /**
     * Returns false only when the stored value matches the current year, month, day and hour; a
     * missing value (0) or one shorter than ten digits counts as available.
     */
    public static boolean isVailAdToday(DataMgr mDM, int type) {
        int nV = mDM.getFlagData(type, 0);
        if (nV == 0)
            return true;
        else {
            String strDate = "" + nV;
            if (strDate.length() < 10)
                return true;

            Calendar calOld = parseDateString(strDate);
            Calendar calNew = Calendar.getInstance();

            if (calNew.get(Calendar.YEAR) != calOld.get(Calendar.YEAR))
                return true;
            if (calNew.get(Calendar.MONTH) != calOld.get(Calendar.MONTH))
                return true;
            if (calNew.get(Calendar.DAY_OF_MONTH) != calOld.get(Calendar.DAY_OF_MONTH))
                return true;
            if (calNew.get(Calendar.HOUR_OF_DAY) != calOld.get(Calendar.HOUR_OF_DAY))
                return true;
            return false;
        }
    }

    public static void setAdToday(DataMgr mDM, int type) {
        String str;
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // The month is made 1-based and each part is zero-padded to two digits, so a four-digit
        // year always gives ten digits at the fixed positions parseDateString reads.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int h = c.get(Calendar.HOUR_OF_DAY);

        str = "" + y;
        if (m < 10)
            str = str + "0" + m;
        else
            str = str + m;

        if (d < 10)
            str = str + "0" + d;
        else
            str = str + d;

        if (h < 10)
            str = str + "0" + h;
        else
            str = str + h;

        // The ten-digit number fits an int only while it stays below 2147483648, which holds for
        // years up to 2147.
        int nV = Integer.parseInt(str);
        mDM.setFlagData(type, nV);

    }

    /**
     * Reads characters 0–3 as the year, 4–5 as the 1-based month and 6–7 as the day, and 8–9 as
     * the hour when present, or hour 12 when the string is shorter than nine characters. Minutes
     * and seconds keep the current time.
     */
    public static Calendar parseDateString(String strDate) {
        Calendar cal = Calendar.getInstance();
        char[] m = new char[100];

        m[0] = strDate.charAt(0);
        m[1] = strDate.charAt(1);
        m[2] = strDate.charAt(2);
        m[3] = strDate.charAt(3);
        cal.set(Calendar.YEAR, Integer.parseInt(String.valueOf(m, 0, 4)));

        m[0] = strDate.charAt(4);
        m[1] = strDate.charAt(5);
        cal.set(Calendar.MONTH, Integer.parseInt(String.valueOf(m, 0, 2)) - 1);

        m[0] = strDate.charAt(6);
        m[1] = strDate.charAt(7);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(String.valueOf(m, 0, 2)));

        if(strDate.length() < 9)
        {
            cal.set(Calendar.HOUR_OF_DAY, 12);
        }
        else {
            m[0] = strDate.charAt(8);
            m[1] = strDate.charAt(9);
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(String.valueOf(m, 0, 2)));
        }
        return cal;
    }
}
