/*
 * Models one entry of a scrollable content tree as a closed set of tagged variants that
 * kotlinx.serialization decodes polymorphically. The SerialName on each subclass is the
 * discriminator value that picks which variant a JSON object becomes. Every variant wraps a single
 * node model, whose type arguments fix the children type and predicate type it may carry. Column,
 * Row, When and ZStack take ScrollableChildren itself as their child type, so decoding recurses
 * through nested containers down to leaf variants such as BasicText or StaticImage.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed and serializable, decoding rejects any discriminator not listed
 * here. Two subclasses sharing one SerialName make the serializer fail to build, so a new variant
 * needs a unique name.
 */
@Serializable
internal sealed class ScrollableChildren {
    /**
     * The SerialName strings are the wire format. Renaming a Kotlin class does not affect
     * decoding, but changing one of these strings breaks existing payloads.
     */
    @Serializable
    @SerialName("BasicText")
    data class BasicText(val node: BasicTextModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("CarouselDistribution")
    data class CarouselDistribution(val node: CarouselDistributionModel<WhenPredicate>) :
        ScrollableChildren()

    /**
     * The Catalog variants from here through CatalogStackedCollection take
     * LayoutVariantWhenPredicate instead of WhenPredicate. The two collection variants also name a
     * template node type.
     */
    @Serializable
    @SerialName("CatalogCombinedCollection")
    data class CatalogCombinedCollection(
        val node: CatalogCombinedCollectionModel<
            CatalogCombinedCollectionTemplateNode,
            LayoutVariantWhenPredicate
            >
    ) : ScrollableChildren()

    /**
     * Content inside this button decodes against LayoutVariantNonInteractableChildren rather than
     * ScrollableChildren, so only that hierarchy's tags are accepted there.
     */
    @Serializable
    @SerialName("CatalogDevicePayButton")
    data class CatalogDevicePayButton(
        val node: CatalogDevicePayButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("CatalogDropdown")
    data class CatalogDropdown(
        val node: CatalogDropdownModel<LayoutVariantWhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("CatalogImageGallery")
    data class CatalogImageGallery(
        val node: CatalogImageGalleryModel<LayoutVariantWhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("CatalogResponseButton")
    data class CatalogResponseButton(
        val node: CatalogResponseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("CatalogStackedCollection")
    data class CatalogStackedCollection(
        val node: CatalogStackedCollectionModel<
            CatalogStackedCollectionTemplateNode,
            LayoutVariantWhenPredicate
            >
    ) : ScrollableChildren()

    /**
     * CloseButton and ProgressControl take their children from OuterLayoutNonInteractableChildren,
     * so their nested content is decoded against that hierarchy's tags, not these.
     */
    @Serializable
    @SerialName("CloseButton")
    data class CloseButton(val node: CloseButtonModel<OuterLayoutNonInteractableChildren, WhenPredicate>) :
        ScrollableChildren()

    /**
     * Column is recursive: its children decode as ScrollableChildren again, so a column may nest
     * any variant here, including further columns.
     */
    @Serializable
    @SerialName("Column")
    data class Column(val node: ColumnModel<ScrollableChildren, WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("CreativeResponse")
    data class CreativeResponse(
        val node: CreativeResponseModel<LayoutVariantNonInteractableChildren, WhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("DataIcon")
    data class DataIcon(val node: DataIconModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("DataImage")
    data class DataImage(val node: DataImageModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("DataImageCarousel")
    data class DataImageCarousel(val node: DataImageCarouselModel<WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("GroupedDistribution")
    data class GroupedDistribution(val node: GroupedDistributionModel<WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("OneByOneDistribution")
    data class OneByOneDistribution(val node: OneByOneDistributionModel<WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("ProgressControl")
    data class ProgressControl(
        val node: ProgressControlModel<OuterLayoutNonInteractableChildren, WhenPredicate>
    ) : ScrollableChildren()

    @Serializable
    @SerialName("ProgressIndicator")
    data class ProgressIndicator(val node: ProgressIndicatorModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("RichText")
    data class RichText(val node: RichTextModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("Row")
    data class Row(val node: RowModel<ScrollableChildren, WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("StaticIcon")
    data class StaticIcon(val node: StaticIconModel<WhenPredicate>) : ScrollableChildren()

    @Serializable
    @SerialName("StaticImage")
    data class StaticImage(val node: StaticImageModel<WhenPredicate>) : ScrollableChildren()

    /**
     * StaticLink and ToggleButtonStateTrigger use NonInteractableChildren, a third child hierarchy
     * distinct from the layout-variant and outer-layout ones.
     */
    @Serializable
    @SerialName("StaticLink")
    data class StaticLink(val node: StaticLinkModel<NonInteractableChildren, WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("ToggleButtonStateTrigger")
    data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<NonInteractableChildren, WhenPredicate>
    ) : ScrollableChildren()

    /**
     * The nested children of When are full members of this class, paired with WhenPredicate.
     */
    @Serializable
    @SerialName("When")
    data class When(val node: WhenModel<ScrollableChildren, WhenPredicate>) :
        ScrollableChildren()

    @Serializable
    @SerialName("ZStack")
    data class ZStack(val node: ZStackModel<ScrollableChildren, WhenPredicate>) :
        ScrollableChildren()

    /**
     * AccessibilityGrouped is the only variant whose model gets neither WhenPredicate nor
     * LayoutVariantWhenPredicate. Its children come from AccessibilityGroupedLayoutChildren.
     */
    @Serializable
    @SerialName("AccessibilityGrouped")
    data class AccessibilityGrouped(val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>) : ScrollableChildren()
}
