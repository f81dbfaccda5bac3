/*
 * Integer resource IDs for drawable resources, one per name.
 */
package com.dordetix;

/**
 * The fields are static but not final, so they are not compile-time constants and are read from
 * this class at run time.
 */
public final class R$drawable {
  public static int ic_notification = 2131231047;

  public static int live_activity_card_fire = 2131231057;

  public static int live_activity_card_grey = 2131231058;

  public static int live_activity_card_pink = 2131231059;

  public static int live_activity_cat = 2131231060;

  public static int live_activity_ending_soon_dot = 2131231061;

  public static int live_activity_envelope = 2131231062;

  public static int live_activity_tear_smile = 2131231066;

  public static int pfp_ngl = 2131231249;
}
