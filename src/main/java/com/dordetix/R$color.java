/*
 * Integer resource IDs for two color resources, read as plain static fields.
 */
package com.dordetix;

public final class R$color {
  public static int live_activity_ending_soon = 2131099873;

  public static int window_background = 2131100860;
}
