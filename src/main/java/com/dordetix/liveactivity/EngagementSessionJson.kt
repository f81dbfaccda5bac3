/*
 * Converts the engagement card state to and from JSON strings using org.json. stateToJson and
 * stateFromJson round-trip the full stored state: the session, the reshare card, and the pending
 * end and start queues. publicSessionJson and publicStateJson write a smaller shape that leaves
 * out lastSequence, the localized strings and the Samsung and reshare flags. A presentation is
 * stored as its analyticsValue string and read back through CardPresentation.fromAnalyticsValue.
 * Localized strings are always read through stringsFromLookup, so a missing or blank key falls
 * back to the English default whether it comes from stored JSON or from another key source.
 */
package com.dordetix.liveactivity

import org.json.JSONArray
import org.json.JSONObject

internal object EngagementSessionJson {
  /**
   * An absent session or reshare is written as JSON null, so optJSONObject in stateFromJson
   * returns null and the field reads back as null.
   */
  fun stateToJson(state: EngagementSessionState): String = JSONObject()
    .put("session", state.session?.let(::sessionToJson) ?: JSONObject.NULL)
    .put("pendingEnds", endsToJson(state.pendingEnds))
    .put("reshare", state.reshare?.let(::reshareToJson) ?: JSONObject.NULL)
    .put("pendingStarts", startsToJson(state.pendingStarts))
    .toString()

  /**
   * Missing queue arrays read back as empty lists. Text that is not a JSON object makes the
   * JSONObject constructor throw, and so does a card missing a required key.
   */
  fun stateFromJson(text: String): EngagementSessionState = JSONObject(text).run {
    EngagementSessionState(
      session = optJSONObject("session")?.let(::sessionFromJson),
      pendingEnds = optJSONArray("pendingEnds")?.let(::endsFromJson) ?: emptyList(),
      reshare = optJSONObject("reshare")?.let(::reshareFromJson),
      pendingStarts = optJSONArray("pendingStarts")?.let(::startsFromJson) ?: emptyList(),
    )
  }

  fun publicSessionJson(session: EngagementSession): String = publicSessionJsonObject(session).toString()

  /**
   * Takes two states. The card objects come from state, while the pending ends and starts come
   * from reported, so the queued events can be taken from a different snapshot than the cards.
   */
  fun publicStateJson(state: EngagementSessionState, reported: EngagementSessionState): String = JSONObject()
    .put("session", state.session?.let(::publicSessionJsonObject) ?: JSONObject.NULL)
    .put("pendingEnds", endsToJson(reported.pendingEnds))
    .put("reshare", state.reshare?.let(::publicReshareJsonObject) ?: JSONObject.NULL)
    .put("pendingStarts", startsToJson(reported.pendingStarts))
    .toString()

  private fun publicSessionJsonObject(session: EngagementSession): JSONObject = JSONObject()
    .put("activityId", session.activityId)
    .put("sharedAt", session.sharedAt)
    .put("endsAt", session.endsAt)
    .put("viewCount", session.viewCount)
    .put("messageCount", session.messageCount)
    .put("endReason", session.endReason ?: JSONObject.NULL)
    .put("isDismissed", session.isDismissed)

  /**
   * Uses the same keys as publicSessionJsonObject, so both card kinds look alike to a reader.
   * reshareToJson starts from this object and adds the fields that are only stored.
   */
  private fun publicReshareJsonObject(card: ReshareCard): JSONObject = JSONObject()
    .put("activityId", card.activityId)
    .put("sharedAt", card.sharedAt)
    .put("endsAt", card.endsAt)
    .put("viewCount", card.viewCount)
    .put("messageCount", card.messageCount)
    .put("endReason", card.endReason ?: JSONObject.NULL)
    .put("isDismissed", card.isDismissed)

  /**
   * Each end always carries its kind and presentation. A missing presentation is written as JSON
   * null.
   */
  fun endsToJson(ends: List<EngagementSessionEnd>): JSONArray {
    val array = JSONArray()
    ends.forEach { end ->
      array.put(
        JSONObject()
          .put("activityId", end.activityId)
          .put("sharedAt", end.sharedAt)
          .put("reason", end.reason)
          .put("viewCount", end.viewCount)
          .put("messageCount", end.messageCount)
          .put("kind", end.kind)
          .put("presentation", presentationToJson(end.presentation))
      )
    }
    return array
  }

  private fun startsToJson(starts: List<CardStart>): JSONArray {
    val array = JSONArray()
    starts.forEach { start ->
      array.put(
        JSONObject()
          .put("kind", start.kind)
          .put("sharedAt", start.sharedAt)
          .put("source", start.source)
          .put("presentation", presentationToJson(start.presentation))
      )
    }
    return array
  }

  /**
   * Entries that are not objects are skipped. An object that lacks kind, sharedAt or source makes
   * getString or getLong throw, which fails the whole stateFromJson call.
   */
  private fun startsFromJson(array: JSONArray): List<CardStart> = (0 until array.length()).mapNotNull { index ->
    val item = array.optJSONObject(index) ?: return@mapNotNull null
    CardStart(
      kind = item.getString("kind"),
      sharedAt = item.getLong("sharedAt"),
      source = item.getString("source"),
      presentation = presentationFromJson(item),
    )
  }

  /**
   * Builds on the public object and adds the fields that stateFromJson needs to restore the card.
   */
  private fun reshareToJson(card: ReshareCard): JSONObject = publicReshareJsonObject(card)
    .put("lastSequence", card.lastSequence)
    .put("strings", stringsToJson(card.strings))
    .put("allowsSamsungLiveUpdate", card.allowsSamsungLiveUpdate)
    .put("presentation", presentationToJson(card.presentation))

  /**
   * activityId, sharedAt and endsAt are required and throw if missing. Counters read 0 and flags
   * read false when absent. isNull is true for both a missing key and JSON null, so either case
   * gives a Kotlin null endReason rather than a string.
   */
  private fun reshareFromJson(json: JSONObject): ReshareCard = ReshareCard(
    activityId = json.getString("activityId"),
    sharedAt = json.getLong("sharedAt"),
    endsAt = json.getLong("endsAt"),
    viewCount = json.optLong("viewCount"),
    messageCount = json.optLong("messageCount"),
    lastSequence = json.optLong("lastSequence"),
    endReason = if (json.isNull("endReason")) null else json.optString("endReason"),
    isDismissed = json.optBoolean("isDismissed"),
    strings = stringsFromJson(json.optJSONObject("strings")),
    allowsSamsungLiveUpdate = json.optBoolean("allowsSamsungLiveUpdate"),
    presentation = presentationFromJson(json),
  )

  /**
   * This is the stored form, a superset of publicSessionJsonObject. sessionFromJson reads back
   * every key written here.
   */
  private fun sessionToJson(session: EngagementSession): JSONObject = JSONObject()
    .put("activityId", session.activityId)
    .put("sharedAt", session.sharedAt)
    .put("endsAt", session.endsAt)
    .put("viewCount", session.viewCount)
    .put("messageCount", session.messageCount)
    .put("lastSequence", session.lastSequence)
    .put("endReason", session.endReason ?: JSONObject.NULL)
    .put("isDismissed", session.isDismissed)
    .put("strings", stringsToJson(session.strings))
    .put("allowsSamsungLiveUpdate", session.allowsSamsungLiveUpdate)
    .put("allowsSamsungReshareLiveUpdate", session.allowsSamsungReshareLiveUpdate)
    .put("isReshareEnabled", session.isReshareEnabled)
    .put("presentation", presentationToJson(session.presentation))

  /**
   * Follows the same rules as reshareFromJson, with two extra flags that read false when absent.
   */
  private fun sessionFromJson(json: JSONObject): EngagementSession = EngagementSession(
    activityId = json.getString("activityId"),
    sharedAt = json.getLong("sharedAt"),
    endsAt = json.getLong("endsAt"),
    viewCount = json.optLong("viewCount"),
    messageCount = json.optLong("messageCount"),
    lastSequence = json.optLong("lastSequence"),
    endReason = if (json.isNull("endReason")) null else json.optString("endReason"),
    isDismissed = json.optBoolean("isDismissed"),
    strings = stringsFromJson(json.optJSONObject("strings")),
    allowsSamsungLiveUpdate = json.optBoolean("allowsSamsungLiveUpdate"),
    allowsSamsungReshareLiveUpdate = json.optBoolean("allowsSamsungReshareLiveUpdate"),
    isReshareEnabled = json.optBoolean("isReshareEnabled"),
    presentation = presentationFromJson(json),
  )

  /**
   * kind defaults to "engagement" when absent, so ends written without that key still load. reason
   * is required and throws if missing.
   */
  private fun endsFromJson(array: JSONArray): List<EngagementSessionEnd> = (0 until array.length()).mapNotNull { index ->
    val item = array.optJSONObject(index) ?: return@mapNotNull null
    EngagementSessionEnd(
      activityId = item.getString("activityId"),
      sharedAt = item.getLong("sharedAt"),
      reason = item.getString("reason"),
      viewCount = item.optLong("viewCount"),
      messageCount = item.optLong("messageCount"),
      kind = item.optString("kind", "engagement"),
      presentation = presentationFromJson(item),
    )
  }

  /**
   * Returns Any because the value is either the analytics string or JSONObject.NULL, and put
   * accepts both.
   */
  private fun presentationToJson(presentation: CardPresentation?): Any =
    presentation?.analyticsValue ?: JSONObject.NULL

  /**
   * A missing or null presentation key gives null. Any other value is passed through
   * fromAnalyticsValue as a string.
   */
  private fun presentationFromJson(json: JSONObject): CardPresentation? =
    if (json.isNull("presentation")) null else CardPresentation.fromAnalyticsValue(json.optString("presentation"))

  /**
   * Every field is written, so stored strings always contain all seventeen keys.
   */
  private fun stringsToJson(strings: EngagementCardStrings): JSONObject = JSONObject()
    .put("titleLive", strings.titleLive)
    .put("headlineFirstView", strings.headlineFirstView)
    .put("headlineViews", strings.headlineViews)
    .put("headlineFirstMessage", strings.headlineFirstMessage)
    .put("headlineMessages", strings.headlineMessages)
    .put("link", strings.link)
    .put("viewsLabel", strings.viewsLabel)
    .put("messagesLabel", strings.messagesLabel)
    .put("endsIn", strings.endsIn)
    .put("endedTitle", strings.endedTitle)
    .put("endedEmptyTitle", strings.endedEmptyTitle)
    .put("channelName", strings.channelName)
    .put("reshareEndsSoon", strings.reshareEndsSoon)
    .put("reshareTimeToShare", strings.reshareTimeToShare)
    .put("reshareLinkExpired", strings.reshareLinkExpired)
    .put("reshareCta", strings.reshareCta)
    .put("reshareLiveUpdateAction", strings.reshareLiveUpdateAction)

  /**
   * Each field calls lookup with its own key and keeps the ENGLISH value when the result is null
   * or blank. For example, if lookup("link") returns "  ", link becomes d.link.
   */
  fun stringsFromLookup(lookup: (String) -> String?): EngagementCardStrings {
    val d = EngagementCardStrings.ENGLISH
    return EngagementCardStrings(
      titleLive = lookup.readString("titleLive", d.titleLive),
      headlineFirstView = lookup.readString("headlineFirstView", d.headlineFirstView),
      headlineViews = lookup.readString("headlineViews", d.headlineViews),
      headlineFirstMessage = lookup.readString("headlineFirstMessage", d.headlineFirstMessage),
      headlineMessages = lookup.readString("headlineMessages", d.headlineMessages),
      link = lookup.readString("link", d.link),
      viewsLabel = lookup.readString("viewsLabel", d.viewsLabel),
      messagesLabel = lookup.readString("messagesLabel", d.messagesLabel),
      endsIn = lookup.readString("endsIn", d.endsIn),
      endedTitle = lookup.readString("endedTitle", d.endedTitle),
      endedEmptyTitle = lookup.readString("endedEmptyTitle", d.endedEmptyTitle),
      channelName = lookup.readString("channelName", d.channelName),
      reshareEndsSoon = lookup.readString("reshareEndsSoon", d.reshareEndsSoon),
      reshareTimeToShare = lookup.readString("reshareTimeToShare", d.reshareTimeToShare),
      reshareLinkExpired = lookup.readString("reshareLinkExpired", d.reshareLinkExpired),
      reshareCta = lookup.readString("reshareCta", d.reshareCta),
      reshareLiveUpdateAction = lookup.readString("reshareLiveUpdateAction", d.reshareLiveUpdateAction),
    )
  }

  // Missing or blank values fall back to the English default.
  private fun ((String) -> String?).readString(key: String, fallback: String): String =
    invoke(key)?.takeIf(String::isNotBlank) ?: fallback

  /**
   * A null json, or a key that is not present, makes the lambda return null, so that field takes
   * its English default. A null strings object therefore yields all-English strings.
   */
  private fun stringsFromJson(json: JSONObject?): EngagementCardStrings = stringsFromLookup { key ->
    json?.takeIf { it.has(key) }?.optString(key)
  }
}
