/*
 * Rows of the manager's info lists; for natives, loaded turns false once the ad is seen.
 */
package com.welvelio.adsplugin.ads.entity;

/**
 * One ad unit and whether it holds an ad ready to show.
 */
public class AdEntry {
    public String adUnitId;
    public boolean loaded;
}
