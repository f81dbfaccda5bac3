/*
 * Models one child node of a catalog combined collection template as a closed set of serializable
 * variants, each wrapping a single `node` model. kotlinx.serialization picks the subclass by
 * matching the class discriminator value against each @SerialName, then decodes `node` with that
 * model's generic arguments. Container variants take this same type as their children, so a
 * template decodes as a tree of any depth. Other variants restrict their children to separate
 * child types.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal sealed class CatalogCombinedCollectionTemplateNodeChildren {

    /**
     * ZStack, Column, Row and When recurse into this type, so any variant listed here may be
     * nested inside them.
     */
    @Serializable
    @SerialName("ZStack")
    internal data class ZStack(
        val node: ZStackModel<CatalogCombinedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    /**
     * Its children come from AccessibilityGroupedLayoutChildren rather than this type, so the
     * grouped subtree can only hold what that type allows.
     */
    @Serializable
    @SerialName("AccessibilityGrouped")
    internal data class AccessibilityGrouped(
        val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("Column")
    internal data class Column(
        val node: ColumnModel<CatalogCombinedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    /**
     * CatalogDevicePayButton, CatalogResponseButton, CloseButton, CreativeResponse, StaticLink and
     * ToggleButtonStateTrigger take LayoutVariantNonInteractableChildren as content instead of
     * this type, limiting their nested content to what that type defines.
     */
    @Serializable
    @SerialName("CatalogDevicePayButton")
    internal data class CatalogDevicePayButton(
        val node: CatalogDevicePayButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("CatalogDropdown")
    internal data class CatalogDropdown(
        val node: CatalogDropdownModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("CatalogImageGallery")
    internal data class CatalogImageGallery(
        val node: CatalogImageGalleryModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("CatalogResponseButton")
    internal data class CatalogResponseButton(
        val node: CatalogResponseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("CloseButton")
    internal data class CloseButton(
        val node: CloseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    /**
     * Unlike every other variant that takes a predicate, its predicate parameter is WhenPredicate
     * rather than LayoutVariantWhenPredicate.
     */
    @Serializable
    @SerialName("CreativeResponse")
    internal data class CreativeResponse(
        val node: CreativeResponseModel<LayoutVariantNonInteractableChildren, WhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("DataIcon")
    internal data class DataIcon(
        val node: DataIconModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("DataImage")
    internal data class DataImage(
        val node: DataImageModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("StaticImage")
    internal data class StaticImage(
        val node: StaticImageModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("RichText")
    internal data class RichText(
        val node: RichTextModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("BasicText")
    internal data class BasicText(
        val node: BasicTextModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("Row")
    internal data class Row(
        val node: RowModel<CatalogCombinedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    /**
     * Both scrollable containers take ScrollableLayoutVariantChildren instead of recursing into
     * this type.
     */
    @Serializable
    @SerialName("ScrollableColumn")
    internal data class ScrollableColumn(
        val node: ScrollableColumnModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("ScrollableRow")
    internal data class ScrollableRow(
        val node: ScrollableRowModel<ScrollableLayoutVariantChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("StaticIcon")
    internal data class StaticIcon(
        val node: StaticIconModel<LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("StaticLink")
    internal data class StaticLink(
        val node: StaticLinkModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    @Serializable
    @SerialName("ToggleButtonStateTrigger")
    internal data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()

    /**
     * Wraps children of this same type together with LayoutVariantWhenPredicate conditions, so a
     * conditional branch can hold any variant listed here, including further When nodes.
     */
    @Serializable
    @SerialName("When")
    internal data class When(
        val node: WhenModel<CatalogCombinedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>
    ) : CatalogCombinedCollectionTemplateNodeChildren()
}
