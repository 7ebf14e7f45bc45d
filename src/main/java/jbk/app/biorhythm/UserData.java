package jbk.app.biorhythm;

/**
 * The stored person: id is 1 once saved and 0 while none is; sBirth is year/month/day.
 */
public class UserData {
    public int id;
    public String sName;
    /**
     * Unpadded, month counted from 1, e.g. 2020/1/31.
     */
    public String sBirth;
}
