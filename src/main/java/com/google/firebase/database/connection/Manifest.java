/*
 * Holds the same C2D_MESSAGE permission string as the database package's Manifest.
 */
package com.google.firebase.database.connection;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.CoinPusher.TM.free.permission.C2D_MESSAGE";
  }
}
