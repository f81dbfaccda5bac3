/*
 * Turns an engagement card's strings, counts and state into RemoteViews for the collapsed,
 * reshare-collapsed and expanded card layouts. Each public builder inflates one layout by resource
 * id, then runs a fixed series of apply helpers that set the background, countdown, expired
 * marker, texts and visibility on that single RemoteViews object. Text choices come from
 * EngagementCardContent. Decisions about what fits come from CollapsedCardHeight and
 * CardWidthEstimate, which receive the current screen width, font scale and text widths that are
 * measured here with Paint and converted to dp.
 */
package com.dordetix.liveactivity

import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.dordetix.R

/**
 * Builds the Live Update card [RemoteViews] for every variant — the shared
 * collapsed and expanded content, plus the reshare-collapsed layout.
 */
internal class EngagementCardViews(context: Context) {

  private val appContext: Context = context.applicationContext
  /**
   * Used as the RemoteViews package, so the displaying process inflates these layouts and
   * drawables from this app's resources.
   */
  private val packageName: String = context.packageName
  private val resources: Resources = appContext.resources

  private val artRenderer = CardArtRenderer(context)

  /**
   * The shared collapsed layout. The counts line shows only when the state
   * shows counts and a second line fits (see [fitsSecondLine]).
   */
  fun collapsed(
    strings: EngagementCardStrings,
    counts: CardCounts,
    state: EngagementCardState,
  ): RemoteViews {
    // The same flag feeds both the title choice and applyCountsLine. The title is therefore picked
    // knowing whether the counts line will actually appear.
    val showSecondLine = state.showsCounts && fitsSecondLine()
    val views =
      oneLineCollapsed(
        EngagementCardContent.collapsedTitle(strings, state, counts, showSecondLine),
        state,
      )
    // The collapsed layout is shared, so the counts view's visibility is set explicitly in both
    // directions rather than left to the layout default.
    applyCountsLine(views, showSecondLine, strings, counts)
    return views
  }

  /**
   * The reshare-collapsed layout: the headline (or the link) over a counts
   * line, with the expired marker when the link has expired. Falls back to a
   * single line when the second line does not fit.
   */
  fun reshareCollapsed(
    strings: EngagementCardStrings,
    counts: CardCounts,
    state: EngagementCardState,
  ): RemoteViews {
    // When headlineText yields no headline, the link string is used, so the headline line always
    // has text.
    val headline = EngagementCardContent.headlineText(strings, state.headline) ?: strings.link
    // The reshare layout needs two lines. When they don't fit at the current font scale, the
    // shared one-line layout is used, and the expired marker is not applied on that path.
    if (!fitsSecondLine()) {
      // Same one-line fallback as the first share.
      return oneLineCollapsed(headline, state).apply {
        // oneLineCollapsed never touches the counts view, so it is hidden here to keep the
        // fallback to a single line.
        setViewVisibility(R.id.live_activity_counts, View.GONE)
      }
    }
    // The apply order matches expanded(): background, then status, then the expired marker, each
    // overwriting only its own views.
    val views = RemoteViews(packageName, R.layout.live_activity_card_reshare_collapsed)
    applyBackground(views, state)
    applyStatus(views, state)
    applyExpiredStatus(views, state, strings)
    views.setTextViewText(R.id.live_activity_headline, headline)
    views.setTextViewText(R.id.live_activity_counts, countsText(strings, counts))
    return views
  }

  /** The one-line collapsed layout: header + headline. */
  private fun oneLineCollapsed(headline: String, state: EngagementCardState): RemoteViews =
    RemoteViews(packageName, R.layout.live_activity_card_collapsed).apply {
      applyBackground(this, state)
      applyStatus(this, state)
      setTextViewText(R.id.live_activity_headline, headline)
    }

  /** Whether the collapsed card has room for a second line at the current font scale. */
  private fun fitsSecondLine(): Boolean =
    CollapsedCardHeight.fitsSecondLine(resources.configuration.fontScale)

  /** The expanded layout, including the art, share button and counts. */
  fun expanded(
    strings: EngagementCardStrings,
    counts: CardCounts,
    state: EngagementCardState,
    shareAgainIntent: PendingIntent?,
  ): RemoteViews {
    val views = RemoteViews(packageName, R.layout.live_activity_card_expanded)
    applyBackground(views, state)
    applyStatus(views, state)
    applyExpiredStatus(views, state, strings)
    applyHeadline(views, EngagementCardContent.headlineText(strings, state.headline))
    applyArt(views, state)
    applyShareAgainButton(views, state, strings, counts, shareAgainIntent)
    applyLinkLabel(views, strings.link)
    // Measured against the untruncated link.
    applyEndsInLabel(views, strings.endsIn, state, textWidthDp(strings.link, 18f, Typeface.DEFAULT_BOLD))
    applyCountColumns(views, state, strings, counts)
    return views
  }

  /** The shared engagement-counts line. */
  private fun countsText(strings: EngagementCardStrings, counts: CardCounts): String =
    EngagementCardContent.countsText(strings, counts.viewCount, counts.messageCount)

  /** Shows or hides the counts caption line beneath the collapsed layout. */
  private fun applyCountsLine(
    views: RemoteViews,
    hasCountsLine: Boolean,
    strings: EngagementCardStrings,
    counts: CardCounts,
  ) {
    if (!hasCountsLine) {
      views.setViewVisibility(R.id.live_activity_counts, View.GONE)
      return
    }
    views.setViewVisibility(R.id.live_activity_counts, View.VISIBLE)
    views.setTextViewText(R.id.live_activity_counts, countsText(strings, counts))
  }

  /** The expanded view/message counts row, GONE when the state hides counts. */
  private fun applyCountColumns(
    views: RemoteViews,
    state: EngagementCardState,
    strings: EngagementCardStrings,
    counts: CardCounts,
  ) {
    // Hiding the counts row does not affect the share button, which applyShareAgainButton places
    // on its own.
    if (!state.showsCounts) {
      views.setViewVisibility(R.id.live_activity_counts_row, View.GONE)
      return
    }
    views.setViewVisibility(R.id.live_activity_counts_row, View.VISIBLE)
    views.setTextViewText(R.id.live_activity_view_count, EngagementCardContent.formatCount(counts.viewCount))
    views.setTextViewText(R.id.live_activity_views_label, strings.viewsLabel)
    views.setTextViewText(R.id.live_activity_message_count, EngagementCardContent.formatCount(counts.messageCount))
    views.setTextViewText(R.id.live_activity_messages_label, strings.messagesLabel)
  }

  /** Swaps the card background drawable for the state's [CardBackground]. */
  private fun applyBackground(views: RemoteViews, state: EngagementCardState) {
    // The when is used as an expression over CardBackground, so a new enum value will not compile
    // until it is given a drawable here.
    val backgroundRes =
      when (state.background) {
        CardBackground.PINK -> R.drawable.live_activity_card_pink
        CardBackground.FIRE -> R.drawable.live_activity_card_fire
        CardBackground.GREY -> R.drawable.live_activity_card_grey
      }
    // RemoteViews cannot set a drawable directly, so the card root's setBackgroundResource is
    // invoked by name with the resource id.
    views.setInt(R.id.live_activity_card, "setBackgroundResource", backgroundRes)
  }

  /** The live countdown in live states, hidden otherwise. */
  private fun applyStatus(views: RemoteViews, state: EngagementCardState) {
    // Live keeps the layout's default dot and countdown colour. EndingSoon shows the same
    // countdown and also swaps the dot and recolours the countdown. Expired and None hide the
    // whole status group. Each RemoteViews is built fresh, so Live needs no reset of the
    // EndingSoon styling.
    when (val status = state.status) {
      is CardStatus.Live -> showCountdown(views, status.endsAtMillis)
      is CardStatus.EndingSoon -> {
        showCountdown(views, status.endsAtMillis)
        views.setImageViewResource(R.id.live_activity_dot, R.drawable.live_activity_ending_soon_dot)
        views.setTextColor(R.id.live_activity_countdown, color(R.color.live_activity_ending_soon))
      }
      CardStatus.Expired, CardStatus.None -> views.setViewVisibility(R.id.live_activity_status, View.GONE)
    }
  }

  private fun showCountdown(views: RemoteViews, endsAtMillis: Long) {
    // endsAtMillis is on the wall clock, but a Chronometer base is on the elapsedRealtime clock,
    // so only the remaining span is carried over. Example: ending 90,000 ms from now gives base =
    // elapsedRealtime + 90,000, and the countdown shows 1:30. An end time already past gives a
    // base in the past.
    val remainingMs = endsAtMillis - System.currentTimeMillis()
    views.setViewVisibility(R.id.live_activity_status, View.VISIBLE)
    views.setChronometer(
      R.id.live_activity_countdown,
      SystemClock.elapsedRealtime() + remainingMs,
      null,
      true,
    )
    // In count-down mode the chronometer shows the time left until base instead of the time
    // elapsed since it; the earlier call passes a null format and starts it running.
    views.setChronometerCountDown(R.id.live_activity_countdown, true)
  }

  /** The card-level link-expired marker, shown only in the expired state. */
  private fun applyExpiredStatus(
    views: RemoteViews,
    state: EngagementCardState,
    strings: EngagementCardStrings,
  ) {
    // Only the Expired object shows the marker; every other status hides it.
    if (state.status != CardStatus.Expired) {
      views.setViewVisibility(R.id.live_activity_expired, View.GONE)
      return
    }
    views.setViewVisibility(R.id.live_activity_expired, View.VISIBLE)
    views.setTextViewText(R.id.live_activity_expired, strings.reshareLinkExpired)
  }

  /** The link label, with a width cap. */
  private fun applyLinkLabel(views: RemoteViews, label: String) {
    val config = resources.configuration
    // The cap depends on screen width and font scale; it is computed in dp and converted to pixels
    // because setMaxWidth takes pixels.
    val linkMax = CardWidthEstimate.linkMaxWidthDp(config.screenWidthDp, config.fontScale)
    views.setTextViewText(R.id.live_activity_link, label)
    views.setInt(R.id.live_activity_link, "setMaxWidth", dpToPx(linkMax))
  }

  /**
   * The "ends in" label beside the link. `linkWidthDp` is the link's
   * untruncated width; the label is hidden when no width is left for it.
   */
  private fun applyEndsInLabel(
    views: RemoteViews,
    label: String,
    state: EngagementCardState,
    linkWidthDp: Float,
  ) {
    val config = resources.configuration
    val maxDp =
      CardWidthEstimate.endsInLabelMaxWidthDp(
        config.screenWidthDp,
        config.fontScale,
        linkWidthDp,
      )
    // A null estimate means no width is left beside the link.
    if (maxDp == null) {
      // Hidden when it doesn't fit.
      views.setViewVisibility(R.id.live_activity_ends_in, View.GONE)
      return
    }
    views.setViewVisibility(R.id.live_activity_ends_in, View.VISIBLE)
    views.setTextViewText(R.id.live_activity_ends_in, label)
    views.setInt(R.id.live_activity_ends_in, "setMaxWidth", dpToPx(maxDp))
    // Only EndingSoon recolours the label; other states keep the layout's colour.
    if (state.status is CardStatus.EndingSoon) {
      views.setTextColor(R.id.live_activity_ends_in, color(R.color.live_activity_ending_soon))
    }
  }

  /** The separate headline line, hidden when there is no headline. */
  private fun applyHeadline(views: RemoteViews, headline: String?) {
    if (headline == null) {
      views.setViewVisibility(R.id.live_activity_headline, View.GONE)
      return
    }
    views.setViewVisibility(R.id.live_activity_headline, View.VISIBLE)
    views.setTextViewText(R.id.live_activity_headline, headline)
  }

  /**
   * The reshare button when the variant allows it. It joins the counts row
   * when the estimated widths fit, and falls back to a row below when they
   * do not.
   */
  private fun applyShareAgainButton(
    views: RemoteViews,
    state: EngagementCardState,
    strings: EngagementCardStrings,
    counts: CardCounts,
    intent: PendingIntent?,
  ) {
    // Both slots are hidden first, so at most one button shows. None shows when the variant
    // disallows it or no intent is given.
    views.setViewVisibility(R.id.live_activity_share_again, View.GONE)
    views.setViewVisibility(R.id.live_activity_share_again_below, View.GONE)
    if (!state.showsShareButton || intent == null) return
    val config = resources.configuration
    // Button width is the CTA measured at 16sp bold plus 40dp. Example: a 80dp CTA needs 120dp
    // next to the estimated counts-row width.
    val fitsBeside =
      CardWidthEstimate.fitsBesideCounts(
        config.screenWidthDp,
        countsRowWidthDp(strings, counts),
        // + the button's horizontal padding.
        textWidthDp(strings.reshareCta, 16f, Typeface.DEFAULT_BOLD) + 40f,
      )
    val id =
      if (fitsBeside) R.id.live_activity_share_again else R.id.live_activity_share_again_below
    views.setViewVisibility(id, View.VISIBLE)
    views.setTextViewText(id, strings.reshareCta)
    // The click intent is attached only to the slot that is visible.
    views.setOnClickPendingIntent(id, intent)
  }

  /** Estimated width of the two-column counts block. */
  private fun countsRowWidthDp(strings: EngagementCardStrings, counts: CardCounts): Float =
    statColumnWidthDp(counts.viewCount, strings.viewsLabel) +
      24f + // spacing of the counts row
      statColumnWidthDp(counts.messageCount, strings.messagesLabel)

  /**
   * A column is as wide as the wider of its formatted number at 32sp bold and its label at 14sp.
   * The two columns plus 24dp of spacing give the counts row estimate.
   */
  private fun statColumnWidthDp(count: Long, label: String): Float {
    val value = EngagementCardContent.formatCount(count)
    return maxOf(
      textWidthDp(value, 32f, Typeface.DEFAULT_BOLD),
      textWidthDp(label, 14f, Typeface.DEFAULT),
    )
  }

  /** One-line text width in dp at [textSizeSp]. */
  private fun textWidthDp(text: String, textSizeSp: Float, typeface: Typeface): Float {
    // applyDimension converts sp to pixels, which includes the font scale, and measureText returns
    // pixels. Dividing by density therefore gives a dp width that still grows with font scale.
    // Example: 16sp at density 2 and font scale 1.3 is 41.6px of text size.
    val metrics = resources.displayMetrics
    val paint = Paint().apply {
      this.typeface = typeface
      textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, metrics)
    }
    return paint.measureText(text) / metrics.density
  }

  /**
   * Truncates toward zero. Example: 100.7dp at density 2.625 is 264.3375, which becomes 264px.
   */
  private fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

  /** Swaps in the card-art bitmap, or hides the ImageView when there is none. */
  private fun applyArt(views: RemoteViews, state: EngagementCardState) {
    // The art view is only ever hidden here; when a bitmap exists, the layout's default visibility
    // applies to the freshly built view.
    val bitmap = artRenderer.render(state.art, state.textRows)
    if (bitmap == null) {
      views.setViewVisibility(R.id.live_activity_art, View.GONE)
      return
    }
    views.setImageViewBitmap(R.id.live_activity_art, bitmap)
  }

  /**
   * Resolved through the application context, so colours follow that context's resources.
   */
  private fun color(colorResource: Int): Int =
    ContextCompat.getColor(appContext, colorResource)
}
