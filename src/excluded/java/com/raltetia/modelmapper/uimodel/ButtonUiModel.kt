/*
 * Sealed base for button nodes in the layout tree; it passes modifiers, container properties and
 * conditional transition to LayoutSchemaUiModel, then redeclares them abstract so subclasses
 * override them, and adds abstract child nodes.
 */
package com.raltetia.modelmapper.uimodel

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList

@Immutable
internal sealed class ButtonUiModel(
    ownModifiers: ImmutableList<StateBlock<ModifierProperties>>,
    containerProperties: ImmutableList<StateBlock<ContainerProperties>>,
    conditionalTransitionModifiers: ConditionalTransitionModifier?,
    children: ImmutableList<LayoutSchemaUiModel>,
) : LayoutSchemaUiModel(
    ownModifiers,
    containerProperties,
    conditionalTransitionModifiers,
) {
    abstract override val ownModifiers: ImmutableList<StateBlock<ModifierProperties>>
    abstract override val containerProperties: ImmutableList<StateBlock<ContainerProperties>>
    abstract val conditionalTransitionModifiers: ConditionalTransitionModifier?
    abstract val children: ImmutableList<LayoutSchemaUiModel>
}
