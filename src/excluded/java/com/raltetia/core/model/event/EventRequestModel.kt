package com.raltetia.core.model.event

import kotlinx.serialization.Serializable

@Serializable
public data class EventRequestModel(
    public val sessionId: String,
    public val eventType: EventTypeModel,
    public val token: String,
    public val parentGuid: String,
    public val pageInstanceGuid: String,
    public val instanceGuid: String,
    public val objectDataModel: ObjectDataModel? = null,
    public val attributes: List<EventNameValueModel> = emptyList(),
    public val metadata: List<EventNameValueModel> = emptyList(),
) {
    /**
     * Equality ignores instanceGuid and metadata. Attributes match when both lists hold the same
     * entries, in any order.
     */
    public override fun equals(other: Any?): Boolean {
        return other is EventRequestModel &&
                other.sessionId == sessionId &&
                other.eventType == eventType &&
                other.pageInstanceGuid == pageInstanceGuid &&
                other.parentGuid == parentGuid &&
                other.objectDataModel == objectDataModel &&
                other.token == token &&
                other.attributes.containsAll(attributes) &&
                attributes.containsAll(other.attributes)
    }

    /**
     * Leaves out instanceGuid and metadata, as equals does, and hashes attributes as a set so their
     * order does not count. A null objectDataModel adds 0.
     */
    public override fun hashCode(): Int =
        ((((((31 * sessionId.hashCode() + eventType.hashCode()) * 31 + parentGuid.hashCode()) * 31 + token.hashCode()) * 31 + pageInstanceGuid.hashCode()) * 31 + objectDataModel.hashCode()) * 31 + attributes.toSet().hashCode())
}
