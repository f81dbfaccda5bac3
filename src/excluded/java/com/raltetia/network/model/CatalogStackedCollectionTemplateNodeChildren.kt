/*
 * Defines the closed set of node kinds that may appear as children of a catalog stacked collection
 * template, for decoding and encoding with kotlinx.serialization. Each subclass wraps exactly one
 * model in a `node` property and is chosen by its serial name. Column, Row, When and ZStack take
 * this same sealed type as their child type, so a template can nest to any depth through them. The
 * other kinds use other child or predicate types and cannot hold these children directly.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class CatalogStackedCollectionTemplateNodeChildren {
    @Serializable
    @SerialName("AccessibilityGrouped")
    public data class AccessibilityGrouped(public val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("BasicText")
    public data class BasicText(public val node: BasicTextModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("CatalogDevicePayButton")
    public data class CatalogDevicePayButton(public val node: CatalogDevicePayButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("CatalogDropdown")
    public data class CatalogDropdown(public val node: CatalogDropdownModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("CatalogImageGallery")
    public data class CatalogImageGallery(public val node: CatalogImageGalleryModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("CatalogResponseButton")
    public data class CatalogResponseButton(public val node: CatalogResponseButtonModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
/**
 * Column, Row, When and ZStack pass this same sealed type as their child type parameter, so these
 * four subclasses are where nesting recurses.
 */
@Serializable
    @SerialName("Column")
    public data class Column(public val node: ColumnModel<CatalogStackedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
/**
 * CreativeResponse is parameterized with WhenPredicate, while every other subclass here that takes
 * a predicate type uses LayoutVariantWhenPredicate.
 */
@Serializable
    @SerialName("CreativeResponse")
    public data class CreativeResponse(public val node: CreativeResponseModel<LayoutVariantNonInteractableChildren, WhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("DataIcon")
    public data class DataIcon(public val node: DataIconModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("DataImage")
    public data class DataImage(public val node: DataImageModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("RichText")
    public data class RichText(public val node: RichTextModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("Row")
    public data class Row(public val node: RowModel<CatalogStackedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("SlideStateTrigger")
    public data class SlideStateTrigger(public val node: SlideStateTriggerModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("StaticIcon")
    public data class StaticIcon(public val node: StaticIconModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("StaticImage")
    public data class StaticImage(public val node: StaticImageModel<LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("StaticLink")
    public data class StaticLink(public val node: StaticLinkModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
@Serializable
    @SerialName("ToggleButtonStateTrigger")
    public data class ToggleButtonStateTrigger(public val node: ToggleButtonStateTriggerModel<LayoutVariantNonInteractableChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
/**
 * When is a container like Column and Row, since its model also takes this sealed type as its
 * child type.
 */
@Serializable
    @SerialName("When")
    public data class When(public val node: WhenModel<CatalogStackedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
/**
 * ZStack is the last subclass, and a data class like every other subclass here, so equality and
 * hashing follow the wrapped node.
 */
@Serializable
    @SerialName("ZStack")
    public data class ZStack(public val node: ZStackModel<CatalogStackedCollectionTemplateNodeChildren, LayoutVariantWhenPredicate>): CatalogStackedCollectionTemplateNodeChildren()
}
