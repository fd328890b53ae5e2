/*
 * Holds three fixed ad slot identifier strings as public constants.
 */
package com.lemon.play.supertractor;

public final class AdIds {
    public static final String adSlotOne = "YOUR_AD_ID_1";
    public static final String adSlotTwo = "YOUR_AD_ID_2";
    public static final String adSlotThree = "YOUR_AD_ID_3";
}
