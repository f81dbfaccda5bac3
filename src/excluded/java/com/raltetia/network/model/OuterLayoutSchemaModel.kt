/*
 * Decodes one layout node from serialized data into a typed variant, using the sealed class's
 * polymorphic serializer to pick a subclass by its serial name. Each variant holds a single node
 * model whose type arguments fix which child type and which predicate type that node may carry.
 * Data flows in only one way: the decoder reads the discriminator, picks the matching subclass,
 * and fills its node. Nothing here holds shared state or needs calls in a set order.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class OuterLayoutSchemaModel {
    /**
     * AccessibilityGrouped is the only variant whose node takes no OuterLayoutWhenPredicate
     * argument, so its node carries only a child type.
     */
    @Serializable
    @SerialName("AccessibilityGrouped")
    data class AccessibilityGrouped(
        val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("BasicText")
    data class BasicText(
        val node: BasicTextModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    /**
     * BottomSheet and Overlay are the only variants typed with ModalChildren.
     */
    @Serializable
    @SerialName("BottomSheet")
    data class BottomSheet(
        val node: BottomSheetModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("CarouselDistribution")
    data class CarouselDistribution(
        val node: CarouselDistributionModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    /**
     * CloseButton, ProgressControl, StaticLink and ToggleButtonStateTrigger all restrict their
     * children to OuterLayoutNonInteractableChildren.
     */
    @Serializable
    @SerialName("CloseButton")
    data class CloseButton(
        val node: CloseButtonModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("Column")
    data class Column(
        val node: ColumnModel<OuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("GroupedDistribution")
    data class GroupedDistribution(
        val node: GroupedDistributionModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("OneByOneDistribution")
    data class OneByOneDistribution(
        val node: OneByOneDistributionModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("Overlay")
    data class Overlay(
        val node: OverlayModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("ProgressControl")
    data class ProgressControl(
        val node: ProgressControlModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("ProgressIndicator")
    data class ProgressIndicator(
        val node: ProgressIndicatorModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("RichText")
    data class RichText(
        val node: RichTextModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("Row")
    data class Row(
        val node: RowModel<OuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    /**
     * ScrollableColumn and ScrollableRow share the ScrollableOuterLayoutChildren type instead of
     * OuterLayoutChildren.
     */
    @Serializable
    @SerialName("ScrollableColumn")
    data class ScrollableColumn(
        val node: ScrollableColumnModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("ScrollableRow")
    data class ScrollableRow(
        val node: ScrollableRowModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("StaticIcon")
    data class StaticIcon(
        val node: StaticIconModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("StaticImage")
    data class StaticImage(
        val node: StaticImageModel<OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("StaticLink")
    data class StaticLink(
        val node: StaticLinkModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    @Serializable
    @SerialName("ToggleButtonStateTrigger")
    data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    /**
     * When takes the same OuterLayoutChildren type as Column, Row and ZStack.
     */
    @Serializable
    @SerialName("When")
    data class When(
        val node: WhenModel<OuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()

    /**
     * An unlisted discriminator matches no subclass here, so decoding it fails by default.
     */
    @Serializable
    @SerialName("ZStack")
    data class ZStack(
        val node: ZStackModel<OuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : OuterLayoutSchemaModel()
}
