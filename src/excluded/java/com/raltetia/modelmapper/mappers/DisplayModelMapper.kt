/*
 * Converts overlay and bottom-sheet layout schema nodes into their UI models. Each function reads
 * the node's own and wrapper style lists and turns them into modifiers and containers through
 * transformModifier and transformContainer. It then maps the node's children through a function
 * the caller supplies. The own styles shape an inner column that holds the children, while the
 * wrapper styles shape the outer wrapper and container. Because the caller passes in the child
 * transformer, nested nodes of any kind are converted outside these functions.
 */
package com.raltetia.modelmapper.mappers

import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.network.model.LayoutSchemaModel

import kotlinx.collections.immutable.toImmutableList

/**
 * Builds the overlay in nested let steps: the inner modifier from own styles, the wrapper modifier
 * and container from wrapper styles, the inner container from own styles again, then the children.
 * Each let follows a safe-call chain without a safe call of its own, so it still runs when styles
 * are missing, and a null list reaches the transform functions as is.
 */
internal fun transformOverlay(
    overlayModel: LayoutSchemaModel.Overlay,
    transformLayoutSchemaChildren: (LayoutSchemaModel) -> LayoutSchemaUiModel?
): LayoutSchemaUiModel.OverlayUiModel = overlayModel.node.styles?.elements?.own?.toImmutableList().let {
    // Extracts spacing, dimension, background, border and container from the own styles; the
    // result becomes the inner column's modifier, not the overlay's outer one.
    transformModifier(
        styles = it,
        transformSpacing = {
            it.toBasicStateStylingBlock { style ->
                style.spacing
            }
        },
        transformDimension = {
            it.toBasicStateStylingBlock { style ->
                style.dimension
            }
        },
        transformBackground = {
            it.toBasicStateStylingBlock { style ->
                style.background
            }
        },
        transformBorder = {
            it.toBasicStateStylingBlock { style ->
                style.border
            }
        },
        transformContainer = {
            it.toBasicStateStylingBlock { style ->
                style.container
            }
        }
    )
}.let { modifier ->
    overlayModel.node.styles?.elements?.wrapper?.toImmutableList().let {
        // The wrapper modifier gets only background and container extractors, unlike the five used
        // for the own styles.
        transformModifier(
            styles = it,
            transformBackground = {
                it.toBasicStateStylingBlock { style ->
                    style.background
                }
            },
            transformContainer = {
                it.toBasicStateStylingBlock { style ->
                    style.container
                }
            }
        )
    }.let { wrapper ->
        overlayModel.node.styles?.elements?.wrapper?.toImmutableList()
            .let { wrapperStyles ->
                transformContainer(
                    styles = wrapperStyles,
                    transformContainer = {
                        it.toBasicStateStylingBlock { style ->
                            style.container
                        }
                    }
                )
            }.let { container ->
                val closeOnTapOutside = overlayModel.node.allowBackdropToClose
                // The own styles list is read again, this time for flex-child and container
                // settings that become the inner column's container.
                overlayModel.node.styles?.elements?.own?.toImmutableList().let {
                    transformContainer(
                        styles = it,
                        transformFlexChild = {
                            it.toBasicStateStylingBlock { style ->
                                style.flexChild
                            }
                        },
                        transformContainer = {
                            it.toBasicStateStylingBlock { style ->
                                style.container
                            }
                        }
                    )
                }.let { childContainer ->
                    val children = overlayModel.node.children
                        .mapNotNull {
                            // mapNotNull drops any child for which the supplied transformer
                            // returns null, keeping the remaining children in their original
                            // order.
                            transformLayoutSchemaChildren(it)
                        }.toImmutableList()
                    // Wrapper-level values go on the overlay itself, and own-style values go on
                    // the column inside it. The third argument of each constructor is passed as
                    // null, and the column's boolean is passed as false.
                    LayoutSchemaUiModel.OverlayUiModel(
                        wrapper = wrapper,
                        container = container,
                        null,
                        closeOnTapOutside = closeOnTapOutside,
                        column = LayoutSchemaUiModel.ColumnUiModel(modifier = modifier, container = childContainer, null, false, children = children)
                    )
                }
            }
    }
}

/**
 * Follows the same steps as transformOverlay, except that every entry of the inner modifier is
 * marked as requiring its size.
 */
internal fun transformBottomSheet(
    bottomSheetModel: LayoutSchemaModel.BottomSheet,
    transformLayoutSchemaChildren: (LayoutSchemaModel) -> LayoutSchemaUiModel?
): LayoutSchemaUiModel.BottomSheetUiModel = bottomSheetModel.node.styles?.elements?.own?.toImmutableList().let {
    transformModifier(
        styles = it,
        transformSpacing = {
            it.toBasicStateStylingBlock { style ->
                style.spacing
            }
        },
        transformDimension = {
            it.toBasicStateStylingBlock { style ->
                style.dimension
            }
        },
        transformBackground = {
            it.toBasicStateStylingBlock { style ->
                style.background
            }
        },
        transformBorder = {
            it.toBasicStateStylingBlock { style ->
                style.border
            }
        },
        transformContainer = {
            it.toBasicStateStylingBlock { style ->
                style.container
            }
        }
    )?.map {
        // Sets requiredSize on the default state and, when present, on the pressed state of each
        // entry. A null pressed state stays null, and a null result from transformModifier skips
        // the map and leaves the modifier null.
        it.copy(default = it.default.copy(requiredSize = true), pressed = it.pressed?.copy(requiredSize = true))
    }?.toImmutableList()
}.let { modifier ->
    bottomSheetModel.node.styles?.elements?.wrapper?.toImmutableList().let {
        transformModifier(
            styles = it,
            transformBackground = {
                it.toBasicStateStylingBlock { style ->
                    style.background
                }
            },
            transformContainer = {
                it.toBasicStateStylingBlock { style ->
                    style.container
                }
            }
        )
    }.let { wrapper ->
        bottomSheetModel.node.styles?.elements?.wrapper?.toImmutableList()
            .let { wrapperStyles ->
                transformContainer(
                    styles = wrapperStyles,
                    transformContainer = {
                        it.toBasicStateStylingBlock { style ->
                            style.container
                        }
                    }
                )
            }.let { container ->
                val closeOnTapOutside = bottomSheetModel.node.allowBackdropToClose
                // As in the overlay, own styles feed the inner column's container with flex-child
                // and container settings.
                bottomSheetModel.node.styles?.elements?.own?.toImmutableList().let {
                    transformContainer(
                        styles = it,
                        transformFlexChild = {
                            it.toBasicStateStylingBlock { style ->
                                style.flexChild
                            }
                        },
                        transformContainer = {
                            it.toBasicStateStylingBlock { style ->
                                style.container
                            }
                        }
                    )
                }.let { childContainer ->
                    val children = bottomSheetModel.node.children
                        .mapNotNull {
                            transformLayoutSchemaChildren(it)
                        }.toImmutableList()
                    // closeOnTapOutside comes straight from allowBackdropToClose, and the column
                    // holds the children in source order, minus any the transformer returned as
                    // null.
                    LayoutSchemaUiModel.BottomSheetUiModel(
                        wrapper = wrapper,
                        container = container,
                        null,
                        closeOnTapOutside = closeOnTapOutside,
                        column = LayoutSchemaUiModel.ColumnUiModel(modifier = modifier, container = childContainer, null, false, children = children)
                    )
                }
            }
    }
}
