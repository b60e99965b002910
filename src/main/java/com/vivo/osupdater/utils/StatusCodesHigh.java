/*
 * Named integer codes 1 through 15, with each constant equal to the number in its name; the class
 * only holds these constants.
 */
package com.vivo.osupdater.utils;

public class StatusCodesHigh {

    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
}
