/*
 * Its constant names are the keys looked up in the config's testDevices object.
 */
package com.welvelio.adsplugin.ads;

/**
 * 广告网络
 */
public enum AdNetwork {
    Admob
}
