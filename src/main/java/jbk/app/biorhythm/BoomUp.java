/*
 * Holds the selected market type as a shared static field, with constants 0 to 4 naming the
 * possible values.
 */
package jbk.app.biorhythm;

public class BoomUp {
    //0: play store, 1:tstore, 2:ollestore
    public static int MarketType = 0;

    public static final int PLAY_STORE = 0;
    public static final int T_STORE = 1;
    public static final int OLLE_STORE = 2;
    public static final int SAMSUNG_STORE = 3;
    public static final int N_STORE = 4;
}
