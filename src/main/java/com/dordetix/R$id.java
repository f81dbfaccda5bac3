/*
 * Integer resource IDs for views, all sharing the live_activity_ prefix; each value is distinct,
 * so views can be told apart by ID.
 */
package com.dordetix;

/**
 * The fields are static and not final, so they are not compile-time constants and code reads them
 * from this class at run time.
 */
public final class R$id {
  public static int live_activity_art = 2131362319;

  public static int live_activity_card = 2131362320;

  public static int live_activity_countdown = 2131362322;

  public static int live_activity_counts = 2131362323;

  public static int live_activity_counts_row = 2131362324;

  public static int live_activity_dot = 2131362325;

  public static int live_activity_ends_in = 2131362326;

  public static int live_activity_expired = 2131362327;

  public static int live_activity_headline = 2131362328;

  public static int live_activity_link = 2131362329;

  public static int live_activity_message_count = 2131362330;

  public static int live_activity_messages_label = 2131362331;

  public static int live_activity_share_again = 2131362332;

  public static int live_activity_share_again_below = 2131362333;

  public static int live_activity_status = 2131362334;

  public static int live_activity_view_count = 2131362335;

  public static int live_activity_views_label = 2131362336;
}
