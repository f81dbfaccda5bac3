/*
 * Defines the closed set of node kinds that can appear inside a scrollable outer layout, with each
 * subclass wrapping one typed model in its `node` property. Most models are fixed to
 * OuterLayoutWhenPredicate as their predicate type. Container kinds take this same class as their
 * child type, so the tree is recursive.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
sealed class ScrollableOuterLayoutChildren {
    @Serializable
    data class BasicText(
        val node: BasicTextModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class RichText(
        val node: RichTextModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class StaticImage(
        val node: StaticImageModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class StaticIcon(
        val node: StaticIconModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    /**
     * Nested content here is restricted to OuterLayoutNonInteractableChildren rather than this
     * class, as it also is for the toggle, close-button and progress-control kinds below.
     */
    @Serializable
    data class StaticLink(
        val node: StaticLinkModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class ToggleButtonStateTrigger(
        val node: ToggleButtonStateTriggerModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class CloseButton(
        val node: CloseButtonModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class ProgressControl(
        val node: ProgressControlModel<OuterLayoutNonInteractableChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class ProgressIndicator(
        val node: ProgressIndicatorModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    /**
     * Row, Column, ZStack and When reuse this sealed class as their child type, which lets
     * scrollable content nest to any depth.
     */
    @Serializable
    data class Row(
        val node: RowModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class Column(
        val node: ColumnModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class ZStack(
        val node: ZStackModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class When(
        val node: WhenModel<ScrollableOuterLayoutChildren, OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class CarouselDistribution(
        val node: CarouselDistributionModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class OneByOneDistribution(
        val node: OneByOneDistributionModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    @Serializable
    data class GroupedDistribution(
        val node: GroupedDistributionModel<OuterLayoutWhenPredicate>
    ) : ScrollableOuterLayoutChildren()

    /**
     * Its model takes no OuterLayoutWhenPredicate type, unlike every other kind here, and its
     * children come from AccessibilityGroupedLayoutChildren.
     */
    @Serializable
    data class AccessibilityGrouped(
        val node: AccessibilityGroupedModel<AccessibilityGroupedLayoutChildren>
    ) : ScrollableOuterLayoutChildren()
}
