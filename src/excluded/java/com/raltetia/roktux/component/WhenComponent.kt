/*
 * Shows a conditional layout's children only while its predicates evaluate true for the current
 * breakpoint, dark mode and offer state. Each non-null child gets its own AnimatedVisibility using
 * the model's enter and exit transitions. Visibility is held in a remembered flag keyed on the
 * predicate result. A launched effect raises that flag after composition, so the enter transition
 * can play.
 */
package com.raltetia.roktux.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.viewmodel.layout.LayoutContract.LayoutEvent
import com.raltetia.roktux.viewmodel.layout.OfferUiState

class WhenComponent(
    private val factory: LayoutUiModelFactory,
    private val modifierFactory: ModifierFactory,
) : ComposableComponent<LayoutSchemaUiModel.WhenUiModel> {

    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.WhenUiModel,
        modifier: Modifier,
        isPressed: Boolean,
        offerState: OfferUiState,
        isDarkModeEnabled: Boolean,
        breakpointIndex: Int,
        onEventSent: (LayoutEvent) -> Unit,
    ) {
        val canBeTrue = evaluatePredicates(
            model.predicates,
            breakpointIndex,
            isDarkModeEnabled,
            offerState,
        )
        // The flag is rebuilt whenever canBeTrue changes. It starts true only when the predicates
        // hold and neither transition is set. With a transition it starts false, so the effect
        // below flips it and the content animates in. A false result resets it to false, which
        // plays the exit transition.
        val shouldDisplay = remember(canBeTrue) {
            mutableStateOf(
                canBeTrue && (
                        (
                                model.transition.inTransition == EnterTransition.None &&
                                        model.transition.outTransition == EnterTransition.None
                                )
                        ),
            )
        }
        LaunchedEffect(key1 = canBeTrue) {
            if (canBeTrue) {
                if (!shouldDisplay.value) {
                    shouldDisplay.value = true
                }
            }
        }

        model.children.forEach {
            it?.let {
                // The caller's modifier goes on each visibility wrapper, while the child itself is
                // rendered with an empty modifier.
                AnimatedVisibility(
                    visible = shouldDisplay.value,
                    modifier = Modifier.then(modifier),
                    enter = model.transition.inTransition,
                    exit = model.transition.outTransition,
                ) {
                    modifierFactory.createContainerUiProperties(
                        it.containerProperties,
                        breakpointIndex,
                        isPressed,
                    )
                    factory.CreateComposable(
                        it,
                        Modifier,
                        isPressed,
                        offerState,
                        isDarkModeEnabled,
                        breakpointIndex,
                        onEventSent,
                    )
                }
            }
        }
    }
}
