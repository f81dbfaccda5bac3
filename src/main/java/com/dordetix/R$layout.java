/*
 * Integer resource IDs for three layout resources, one per name.
 */
package com.dordetix;

public final class R$layout {
  public static int live_activity_card_collapsed = 2131558500;

  public static int live_activity_card_expanded = 2131558501;

  public static int live_activity_card_reshare_collapsed = 2131558502;
}
