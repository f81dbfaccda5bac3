/*
 * Describes the node kinds allowed as children of a modal, as a sealed hierarchy that
 * kotlinx.serialization decodes polymorphically. Each subclass only wraps a typed `node` model.
 * The `@SerialName` on a subclass is the value the class discriminator must hold for that subclass
 * to be chosen. Container variants name `ModalChildren` again as their child type, so modal trees
 * can nest to any depth.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed lets the plugin build the polymorphic serializer from the subclasses declared here,
 * with no runtime module registration.
 */
@Serializable
sealed class ModalChildren {

    /**
     * Passing `ModalChildren` as the child type lets a column hold any other modal child,
     * including further columns.
     */
    @Serializable
    @SerialName("Column")
    data class Column(
        val node: ColumnModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("Row")
    data class Row(
        val node: RowModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    /**
     * The branch content is again `ModalChildren`, so a conditional node can pick between whole
     * modal subtrees; its conditions use `OuterLayoutWhenPredicate`.
     */
    @Serializable
    @SerialName("When")
    data class When(
        val node: WhenModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("CarouselDistribution")
    data class CarouselDistribution(
        val node: CarouselDistributionModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("OneByOneDistribution")
    data class OneByOneDistribution(
        val node: OneByOneDistributionModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("GroupedDistribution")
    data class GroupedDistribution(
        val node: GroupedDistributionModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("BasicText")
    data class BasicText(
        val node: BasicTextModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("RichText")
    data class RichText(
        val node: RichTextModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    /**
     * Unlike the other variants, this model takes only a child type and no predicate type, and its
     * children come from `AccessibilityGroupedLayoutChildren` rather than `ModalChildren`.
     */
    @Serializable
    @SerialName("AccessibilityGrouped")
    data class AccessibilityGrouped(
        val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>,
    ) : ModalChildren()

    /**
     * Scrollable containers take `ScrollableOuterLayoutChildren`, so their allowed children are
     * set by that type, not by this hierarchy.
     */
    @Serializable
    @SerialName("ScrollableColumn")
    data class ScrollableColumn(
        val node: ScrollableColumnModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("ScrollableRow")
    data class ScrollableRow(
        val node: ScrollableRowModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()


    /**
     * Interactive controls such as this one take `OuterLayoutNonInteractableChildren` as their
     * content type.
     */
    @Serializable
    @SerialName("CloseButton")
    data class CloseButton(
        val node: CloseButtonModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("StaticIcon")
    data class StaticIcon(
        val node: StaticIconModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("StaticImage")
    data class StaticImage(
        val node: StaticImageModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("StaticLink")
    data class StaticLink(
        val node: StaticLinkModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("ProgressControl")
    data class ProgressControl(
        val node: ProgressControlModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("ProgressIndicator")
    data class ProgressIndicator(
        val node: ProgressIndicatorModel<OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    @Serializable
    @SerialName("ToggleButtonStateTrigger")
    data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()

    /**
     * Like `Column`, `Row` and `When`, this nests `ModalChildren` directly, so layered content can
     * hold any modal child.
     */
    @Serializable
    @SerialName("ZStack")
    data class ZStack(
        val node: ZStackModel<ModalChildren, OuterLayoutWhenPredicate>,
    ) : ModalChildren()
}
