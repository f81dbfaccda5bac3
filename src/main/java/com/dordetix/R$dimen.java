/*
 * Integer resource ID for a single dimension resource.
 */
package com.dordetix;

public final class R$dimen {
  public static int live_activity_card_radius = 2131165402;
}
