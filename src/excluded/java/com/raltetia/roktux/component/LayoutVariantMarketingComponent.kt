/*
 * Renders the marketing variant of a layout for the current offer. It builds a per-offer
 * MarketingComponent graph, resolves a MarketingViewModel from it, and draws that view model's
 * state through the shared factory. Data flows from the view model's viewState into a Column,
 * which hands an optionally height-adjusted ui model to the factory. Child events go back to the
 * view model through setEvent. View model effects are collected in a LaunchedEffect and forwarded
 * to the parent's onEventSent, so this component sits between the parent layout and its
 * variant-scoped view model.
 */
package com.raltetia.roktux.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltetia.modelmapper.uimodel.HeightUiModel
import com.raltetia.modelmapper.uimodel.LayoutSchemaUiModel
import com.raltetia.roktux.di.layout.localLayoutComponent
import com.raltetia.roktux.di.variants.marketing.MarketingComponent
import com.raltetia.roktux.extensions.transformHeightForAllMatching
import com.raltetia.roktux.utils.ComponentVisibilityInfo
import com.raltetia.roktux.utils.componentVisibilityChange
import com.raltetia.roktux.utils.onUserInteractionDetected
import com.raltetia.roktux.viewmodel.base.BaseContract.BaseViewState
import com.raltetia.roktux.viewmodel.layout.LayoutContract
import com.raltetia.roktux.viewmodel.layout.OfferUiState
import com.raltetia.roktux.viewmodel.variants.MarketingVariantContract.LayoutVariantEffect
import com.raltetia.roktux.viewmodel.variants.MarketingViewModel
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal class LayoutVariantMarketingComponent(
    private val factory: LayoutUiModelFactory,
) : ComposableComponent<LayoutSchemaUiModel.MarketingUiModel> {
    @Composable
    override fun Render(
        model: LayoutSchemaUiModel.MarketingUiModel,
        modifier: Modifier,
        isSelected: Boolean,
        offerState: OfferUiState,
        isFocused: Boolean,
        index: Int,
        onEventSent: (LayoutContract.LayoutEvent) -> Unit,
    ) {
        // The parent layout graph comes from the composition local and becomes the parent of the
        // per-offer marketing graph below.
        val component = localLayoutComponent.current

        // Keyed by the offer index, so the graph is rebuilt for a new offer; other offerState
        // changes for the same offer are not picked up.
        val marketingComponent =
            remember(offerState.currentOfferIndex) {
                MarketingComponent(
                    parentComponent = component,
                    selectedOfferIndex = offerState.currentOfferIndex,
                    customState = offerState.offerCustomStates[offerState.currentOfferIndex.toString()] ?: emptyMap(),
                )
            }
        // The view model factory is resolved from the marketing graph, so the view model receives
        // the dependencies built for this offer and its custom state.
        val viewModelFactory = marketingComponent.get(MarketingViewModel.MarketingViewModelFactory::class.java)

        // The key is the offer index, so each offer gets its own ViewModel entry in the owner's
        // store. Switching from offer 0 to offer 1 asks for key "1" instead of reusing the
        // instance stored under "0".
        val viewModel = viewModel<MarketingViewModel>(
            key = offerState.currentOfferIndex.toString(),
            factory = viewModelFactory,
        )

        // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and
        // each new state value recomposes this branch.
        when (val currentState = viewModel.viewState.collectAsStateWithLifecycle().value) {
            // Empty and Error draw nothing, so the slot stays blank until a Success state arrives.
            BaseViewState.Empty -> {}
            is BaseViewState.Error -> {}
            is BaseViewState.Success -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = modifier.semantics { isTraversalGroup = true },
                ) {
                    // Perform the preRenderMeasure here so that for matchParent, the value should be transformed to
                    // wrapContent if any of the height property is matchParent
                    val stateToRender =
                        if (model.preRenderMeasure &&
                            currentState.value.uiModel.ownModifiers?.any { modifier -> modifier.default.height == HeightUiModel.MatchParent } == true
                        ) {
                            // This branch is taken only when preRenderMeasure is set and at least
                            // one root ownModifier has a MatchParent default height. It passes a
                            // predicate matching MatchParent default heights, with WrapContent as
                            // the replacement height.
                            currentState.value.copy(
                                uiModel =
                                    currentState.value.uiModel.transformHeightForAllMatching(
                                        { stateBlock ->
                                            stateBlock.default.height == HeightUiModel.MatchParent
                                        },
                                        HeightUiModel.WrapContent,
                                    ),
                            )
                        } else {
                            // Without preRenderMeasure, or with no MatchParent root height, the
                            // state is rendered exactly as emitted.
                            currentState.value
                        }

                    // An offer is reported visible only if it is visible, not obscured and
                    // correctly sized, so a visible but obscured offer sends false. In the merged
                    // customState, keys from the view model state win over the parent's on
                    // duplicates because the right-hand map of plus takes precedence. Child events
                    // go to the view model, not to the parent callback.
                    factory.CreateComposable(
                        uiModel = stateToRender.uiModel,
                        modifier =
                            Modifier
                                .componentVisibilityChange(
                                    { offerIndex: Int, visibilityInfo: ComponentVisibilityInfo ->
                                        viewModel.setEvent(
                                            LayoutContract.LayoutEvent.OfferVisibilityChanged(
                                                offerIndex,
                                                visibilityInfo.visible && !visibilityInfo.obscured &&
                                                    !visibilityInfo.incorrectlySized,
                                            ),
                                        )
                                    },
                                    viewModel.currentOffer,
                                ).onUserInteractionDetected { viewModel.setEvent(LayoutContract.LayoutEvent.UserInteracted) },
                        isSelected = isSelected,
                        offerState = offerState.copy(
                            creativeCopy = currentState.value.creativeCopy,
                            customState = (offerState.customState + currentState.value.customState).toImmutableMap(),
                        ),
                        isFocused = isFocused,
                        index = index,
                        onEventSent = viewModel::setEvent,
                    )
                }
            }
        }

        // Keyed on the effect flow instance, collection runs while this composable stays in
        // composition and is cancelled when it leaves. SetSignalViewed becomes a SignalViewed
        // event carrying its offer id, while PropagateEvent passes its wrapped event to the parent
        // unchanged.
        LaunchedEffect(viewModel.effect) {
            viewModel.effect
                .onEach { effect ->
                    when (effect) {
                        is LayoutVariantEffect.SetSignalViewed ->
                            onEventSent(LayoutContract.LayoutEvent.SignalViewed(effect.offerId))
                        is LayoutVariantEffect.PropagateEvent ->
                            onEventSent(effect.event)
                    }
                }.collect()
        }
    }
}
