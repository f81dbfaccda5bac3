/*
 * Defines the set of node kinds that can appear as children in a scrollable layout variant, for
 * decoding with kotlinx.serialization. Each subclass wraps one generic node model, and its
 * @SerialName is the discriminator value that selects that subclass when decoding polymorphic
 * input. Container nodes (Column, Row, When, ZStack) take this same sealed type as their child
 * parameter, so trees nest to any depth. Button- and link-like nodes instead take
 * LayoutVariantNonInteractableChildren, and every model here is parameterised with
 * LayoutVariantWhenPredicate for its conditions.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal sealed class ScrollableLayoutVariantChildren {
    /**
     * Children inside this group come from AccessibilityGroupedLayoutChildren rather than this
     * type, so the set of nodes allowed there is defined by that type.
     */
    @Serializable
    @SerialName("AccessibilityGrouped")
    data class AccessibilityGrouped(val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("BasicText")
    data class BasicText(val node: BasicTextModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    /**
     * Items are built from CatalogCombinedCollectionTemplateNode rather than from arbitrary
     * children of this type.
     */
    @Serializable
    @SerialName("CatalogCombinedCollection")
    data class CatalogCombinedCollection(
        val node: CatalogCombinedCollectionModel<CatalogCombinedCollectionTemplateNode, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    /**
     * Children are limited to LayoutVariantNonInteractableChildren, which by its name keeps
     * interactive nodes out of the button. CatalogResponseButton, CloseButton, CreativeResponse,
     * StaticLink and ToggleButtonStateTrigger use the same bound.
     */
    @Serializable
    @SerialName("CatalogDevicePayButton")
    data class CatalogDevicePayButton(
        val node: CatalogDevicePayButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("CatalogDropdown")
    data class CatalogDropdown(val node: CatalogDropdownModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("CatalogImageGallery")
    data class CatalogImageGallery(val node: CatalogImageGalleryModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("CatalogResponseButton")
    data class CatalogResponseButton(
        val node: CatalogResponseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    /**
     * Like the combined collection, items come from a dedicated template node type.
     */
    @Serializable
    @SerialName("CatalogStackedCollection")
    data class CatalogStackedCollection(
        val node: CatalogStackedCollectionModel<CatalogStackedCollectionTemplateNode, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("CloseButton")
    data class CloseButton(
        val node: CloseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    /**
     * The recursive case: a Column's children are again ScrollableLayoutVariantChildren, so a
     * Column may hold a Row that holds a ZStack, and so on.
     */
    @Serializable
    @SerialName("Column")
    data class Column(val node: ColumnModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("CreativeResponse")
    data class CreativeResponse(
        val node: CreativeResponseModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("DataIcon")
    data class DataIcon(val node: DataIconModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("DataImage")
    data class DataImage(val node: DataImageModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("DataImageCarousel")
    data class DataImageCarousel(val node: DataImageCarouselModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("RichText")
    data class RichText(val node: RichTextModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("Row")
    data class Row(val node: RowModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("StaticIcon")
    data class StaticIcon(val node: StaticIconModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("StaticImage")
    data class StaticImage(val node: StaticImageModel<LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("StaticLink")
    data class StaticLink(
        val node: StaticLinkModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    @Serializable
    @SerialName("ToggleButtonStateTrigger")
    data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : ScrollableLayoutVariantChildren()

    /**
     * Its branches decode as this same sealed type, so a When can wrap containers and further When
     * nodes.
     */
    @Serializable
    @SerialName("When")
    data class When(val node: WhenModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()

    /**
     * Layered children are also ScrollableLayoutVariantChildren, completing the four recursive
     * container kinds alongside Column, Row and When.
     */
    @Serializable
    @SerialName("ZStack")
    data class ZStack(val node: ZStackModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>) :
        ScrollableLayoutVariantChildren()
}
