/*
 * Turns a decoded select response into the Experience model and the Network layout types,
 * replacing missing strings with "", missing numbers with zero and missing collections with empty
 * ones. toExperience is the entry point and walks plugins, slots, offers, creatives and catalog
 * items, handing each level to a private helper. Each plugin's display preset is obtained by
 * decoding its outer layout schema JSON. rehydrateDisplayPresets recomputes those presets on an
 * existing Experience from the schema strings it already stores.
 */
package com.raltetia.data.impl.repository.txn

import com.raltetia.modelmapper.model.NetworkAction
import com.raltetia.modelmapper.model.NetworkCatalogItem
import com.raltetia.modelmapper.model.NetworkCreativeIcon
import com.raltetia.modelmapper.model.NetworkCreativeImage
import com.raltetia.modelmapper.model.NetworkCreativeLayout
import com.raltetia.modelmapper.model.NetworkCreativeLink
import com.raltetia.modelmapper.model.NetworkOfferLayout
import com.raltetia.modelmapper.model.NetworkResponseOption
import com.raltetia.modelmapper.model.NetworkSignalType
import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.LayoutSchemaModel
import com.raltetia.network.model.LayoutSettings
import com.raltetia.network.model.RootSchemaModel
import com.raltetia.network.model.toCorrectLayoutDisplayPreset
import com.raltetia.network.model.txn.Experience
import com.raltetia.network.model.txn.ExperienceEventData
import com.raltetia.network.model.txn.ExperienceLayoutVariant
import com.raltetia.network.model.txn.ExperiencePageContext
import com.raltetia.network.model.txn.ExperiencePlugin
import com.raltetia.network.model.txn.ExperiencePluginConfig
import com.raltetia.network.model.txn.ExperiencePluginContainer
import com.raltetia.network.model.txn.ExperienceRealTimeEvent
import com.raltetia.network.model.txn.ExperienceSlot
import com.raltetia.network.model.txn.SelectCatalogItem
import com.raltetia.network.model.txn.SelectCreative
import com.raltetia.network.model.txn.SelectImage
import com.raltetia.network.model.txn.SelectOffer
import com.raltetia.network.model.txn.SelectPlugin
import com.raltetia.network.model.txn.SelectResponse
import com.raltetia.network.model.txn.SelectResponseOption

import kotlinx.serialization.json.Json

internal object SelectResponseMapper {

    /**
     * ignoreUnknownKeys lets schema JSON carry fields that RootSchemaModel does not declare
     * without failing the decode; toDisplayPreset turns any other decode failure into null.
     */
    private val schemaJson = Json { ignoreUnknownKeys = true }
    /**
     * Serializer for the generic RootSchemaModel with its three type arguments, built once and
     * reused by every call to toDisplayPreset.
     */
    private val rootSchemaStrategy =
        RootSchemaModel.serializer(
            LayoutSchemaModel.serializer(),
            LayoutDisplayPreset.serializer(),
            LayoutSettings.serializer(),
        )

    /**
     * Page context values take precedence, with fallbacks otherwise: when pageContext is null,
     * pageInstanceGuid comes from the response, pageId becomes "", isPageDetected becomes true and
     * sessionToken is the response's session token. plugins and eventData stay null when absent,
     * unlike the nested fields, which fall back to empty values.
     */
    fun toExperience(response: SelectResponse): Experience = Experience(
        sessionId = response.sessionId,
        token = response.sessionToken.token,
        pageContext = ExperiencePageContext(
            pageInstanceGuid = response.pageContext?.pageInstanceGuid ?: response.pageInstanceGuid,
            pageId = response.pageContext?.pageId ?: "",
            language = response.pageContext?.language,
            isPageDetected = response.pageContext?.isPageDetected ?: true,
            sessionToken = response.pageContext?.token ?: response.sessionToken.token,
        ),
        plugins = response.plugins?.map { plugin -> toPluginContainer(plugin) },
        eventData = response.eventData?.mapValues { (_, entry) ->
            ExperienceEventData(
                events = entry.events?.mapValues { (_, event) ->
                    ExperienceRealTimeEvent(
                        eventType = event.eventType ?: "",
                        payload = event.payload ?: "",
                    )
                },
            )
        },
    )

    /**
     * A null inner plugin or config still produces a container, with empty strings and no slots,
     * so every entry in the response maps to one container.
     */
    private fun toPluginContainer(plugin: SelectPlugin): ExperiencePluginContainer {
        val selectPlugin = plugin.plugin
        val config = selectPlugin?.config
        // The same string is stored in the config and parsed into the preset, which lets
        // rehydrateDisplayPresets rebuild the preset later from the stored copy.
        val outerLayoutSchema = config?.outerLayoutSchema ?: ""
        val experiencePlugin = ExperiencePlugin(
            id = selectPlugin?.id ?: "",
            name = selectPlugin?.name ?: "",
            targetElementSelector = selectPlugin?.targetElementSelector ?: "",
            config = ExperiencePluginConfig(
                instanceGuid = config?.instanceGuid ?: "",
                token = config?.token ?: "",
                outerLayoutSchema = outerLayoutSchema,
                preset = toDisplayPreset(outerLayoutSchema),
                slots = (config?.slots ?: emptyList()).map { slot ->
                    ExperienceSlot(
                        instanceGuid = slot.instanceGuid ?: "",
                        token = slot.token ?: "",
                        offer = slot.offer?.let { offer -> toOfferLayout(offer) },
                        layoutVariant = slot.layoutVariant?.let { variant ->
                            ExperienceLayoutVariant(
                                layoutVariantId = variant.layoutVariantId ?: "",
                                moduleName = variant.moduleName ?: "",
                                layoutVariantSchema = variant.layoutVariantSchema ?: "",
                            )
                        },
                    )
                },
            ),
        )
        return ExperiencePluginContainer(plugin = experiencePlugin)
    }

    /**
     * Only each config's preset is replaced. A null plugin list stays null, and the result matches
     * what toPluginContainer derives for the same schema because both go through toDisplayPreset.
     */
    fun rehydrateDisplayPresets(experience: Experience): Experience = experience.copy(
        plugins = experience.plugins?.map { container ->
            container.copy(
                plugin = container.plugin.copy(
                    config = container.plugin.config.copy(
                        preset = toDisplayPreset(container.plugin.config.outerLayoutSchema),
                    ),
                ),
            )
        },
    )

    // Returns null when the schema is blank or cannot be parsed.
    private fun toDisplayPreset(outerLayoutSchema: String): LayoutDisplayPreset? = if (outerLayoutSchema.isBlank()) {
        null
    } else {
        // runCatching turns any exception from decoding or conversion into null, so malformed
        // schema text such as "{" leaves the preset empty instead of aborting the whole mapping.
        runCatching {
            schemaJson
                .decodeFromString(rootSchemaStrategy, outerLayoutSchema)
                .layout
                .toCorrectLayoutDisplayPreset()
        }.getOrNull()
    }

    /**
     * An offer without a creative maps to null, so the slot carries no offer even if a campaignId
     * or catalog items were present.
     */
    private fun toOfferLayout(offer: SelectOffer): NetworkOfferLayout? {
        val creative = offer.creative ?: return null
        return NetworkOfferLayout(
            campaignId = offer.campaignId ?: "",
            creative = toCreativeLayout(creative),
            catalogItems = (offer.catalogItems ?: emptyList()).map { item -> toCatalogItem(item) },
        )
    }

    /**
     * Every map falls back to an empty map when absent. The copy map is passed through as-is,
     * while response options, images, links and icons are each converted entry by entry under
     * their original keys.
     */
    private fun toCreativeLayout(creative: SelectCreative): NetworkCreativeLayout = NetworkCreativeLayout(
        referralCreativeId = creative.referralCreativeId ?: "",
        instanceGuid = creative.instanceGuid ?: "",
        token = creative.token ?: "",
        responseOptionsMap = creative.responseOptionsMap
            ?.mapValues { (_, option) -> toResponseOption(option) }
            ?: emptyMap(),
        copy = creative.copy ?: emptyMap(),
        images = creative.images?.mapValues { (_, image) -> toCreativeImage(image) } ?: emptyMap(),
        links = creative.links?.mapValues { (_, link) ->
            NetworkCreativeLink(link.url ?: "", link.title ?: "")
        } ?: emptyMap(),
        icons = creative.icons?.mapValues { (_, icon) ->
            NetworkCreativeIcon(name = icon.name ?: "")
        } ?: emptyMap(),
    )

    /**
     * A missing price or count becomes 0.0 or 0, so downstream code cannot tell an absent value
     * from a real zero. streamId, streamSourceData, formattedPrice and legalDisclosures are always
     * "" because no source field is read for them.
     */
    private fun toCatalogItem(item: SelectCatalogItem): NetworkCatalogItem = NetworkCatalogItem(
        instanceGuid = item.instanceGuid ?: "",
        cartItemId = item.cartItemId ?: "",
        catalogItemId = item.catalogItemId ?: "",
        title = item.title ?: "",
        description = item.description ?: "",
        price = item.price ?: 0.0,
        originalPrice = item.originalPrice ?: 0.0,
        originalPriceFormatted = item.originalPriceFormatted ?: "",
        currency = item.currency ?: "",
        signalType = toSignalType(item.signalType),
        url = item.url ?: "",
        minItemCount = item.minItemCount ?: 0,
        maxItemCount = item.maxItemCount ?: 0,
        preSelectedQuantity = item.preSelectedQuantity ?: 0,
        providerData = item.providerData ?: "",
        urlBehavior = item.urlBehavior ?: "",
        linkedProductId = item.linkedProductId ?: "",
        quantityMustBeSynchronized = item.quantityMustBeSynchronized ?: false,
        priceFormatted = item.priceFormatted ?: "",
        token = item.token ?: "",
        images = item.images?.mapValues { (_, image) -> toCreativeImage(image) } ?: emptyMap(),
        streamId = "",
        streamSourceData = "",
        formattedPrice = "",
        legalDisclosures = "",
    )

    /**
     * The source's light and dark fields feed lightMode and darkMode, and any absent field becomes
     * "".
     */
    private fun toCreativeImage(image: SelectImage): NetworkCreativeImage = NetworkCreativeImage(
        lightMode = image.light ?: "",
        darkMode = image.dark ?: "",
        alt = image.alt ?: "",
        title = image.title ?: "",
    )

    /**
     * shortSuccessLabel, isPositive, url and ignoreBranch are passed through with their nulls
     * kept, unlike the ids and labels above, which fall back to "".
     */
    private fun toResponseOption(option: SelectResponseOption): NetworkResponseOption =
        NetworkResponseOption(
            id = option.id ?: "",
            action = toNetworkAction(option.action),
            instanceGuid = option.instanceGuid ?: "",
            token = option.token ?: "",
            signalType = toSignalType(option.signalType),
            shortLabel = option.shortLabel ?: "",
            longLabel = option.longLabel ?: "",
            shortSuccessLabel = option.shortSuccessLabel,
            isPositive = option.isPositive,
            url = option.url,
            ignoreBranch = option.ignoreBranch,
        )

    /**
     * Matching is exact and case-sensitive, so "url", an unknown value or null all give a null
     * action.
     */
    private fun toNetworkAction(action: String?): NetworkAction? = when (action) {
        "CaptureOnly" -> NetworkAction.CaptureOnly
        "ExternalPaymentTrigger" -> NetworkAction.ExternalPaymentTrigger
        "Url" -> NetworkAction.Url
        else -> null
    }

    /**
     * Only the exact string "SignalGatedResponse" yields the gated type. Null, unknown or
     * misspelled values all fall back to SignalResponse.
     */
    private fun toSignalType(signalType: String?): NetworkSignalType = when (signalType) {
        "SignalGatedResponse" -> NetworkSignalType.SignalGatedResponse
        else -> NetworkSignalType.SignalResponse
    }
}
