/*
 * Wraps one of the codes listed below; listeners and log lines print getType, not the object.
 */
package com.welvelio.adsplugin.ads;

/**
 * 广告类型: 1 banner, 4 interstitial, 15 native list slot, 16 rewarded, 18 full-screen native,
 * 19 native array slot.
 */
public class AdType {

    private int type;

    public AdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
