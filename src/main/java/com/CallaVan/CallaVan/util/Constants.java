/*
 * Holds shared constants: map keys for app update information, three groups of integer codes, and
 * string actions for previous, next, play/pause and close.
 */
package com.CallaVan.CallaVan.util;

/**
 * Constants
 */

public class Constants {

    /* APP版本更新信息 */

    public static final String KEY_URL = "url";
    public static final String KEY_UPDATE_MESSAGE = "updateMessage";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_IS_NECESSARY = "isNecessary";

    /**
     * CODE_BASE is 256, so CODE_266 through CODE_336 equal 266 to 336 in steps of 10, as their
     * names state.
     */
    public static final int CODE_BASE = 1 << 8;
    public static final int CODE_266 = CODE_BASE + 10;
    public static final int CODE_276 = CODE_BASE + 20;
    public static final int CODE_286 = CODE_BASE + 30;
    public static final int CODE_296 = CODE_BASE + 40;
    public static final int CODE_306 = CODE_BASE + 50;
    public static final int CODE_316 = CODE_BASE + 60;
    public static final int CODE_326 = CODE_BASE + 70;
    public static final int CODE_336 = CODE_BASE + 80;

    /**
     * These codes and the 2000 group are literal values identical to the numbers in their names.
     */
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;

    public static final int CODE_2000 = 2000;
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;

    /**
     * Plain string values; any code matching on them compares the exact text, so renaming one
     * changes behaviour wherever it is matched.
     */
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PLAY_PAUSE = "playAndPause";
    public static final String ACTION_CLOSE = "close";

}
