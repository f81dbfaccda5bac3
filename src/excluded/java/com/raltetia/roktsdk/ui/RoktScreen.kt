/*
 * Hosts a placement's layout as a composable, connecting partner inputs to a RoktViewModel built
 * from a per-placement RoktSdkComponent. When pluginId is null, the placement registers its state
 * bag and event listener in the shared ApplicationStateRepository under a timestamped view name,
 * and removes the listener on dispose. Inside a composable-scoped ViewModelStoreOwner, the view
 * model is created and sent an initial load event. Its one-shot effects are collected to open
 * links, start the modal activity or close the layout. Its view state is then rendered through
 * RoktLayout, with UX and platform events sent back to the view model.
 */
package com.raltetia.roktsdk.ui

import android.content.ActivityNotFoundException
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.compose.InternalUrlV2
import com.raltetia.core.compose.launcherForCustomTabActivityResult
import com.raltetia.core.composablescoped.WithComposableScopedViewModelStoreOwner
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.ui.BaseViewState
import com.raltetia.core.utilities.findActivity
import com.raltetia.core.utilities.getTimeStampedViewName
import com.raltetia.core.utilities.openUrl
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.PlacementOptions
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.RoktSdkContract.Effect.CloseLayout
import com.raltetia.roktsdk.RoktSdkContract.Effect.OpenUrlExternal
import com.raltetia.roktsdk.RoktSdkContract.Effect.OpenUrlInternal
import com.raltetia.roktsdk.RoktSdkContract.Effect.StartModalActivity
import com.raltetia.roktsdk.RoktSdkContract.Event.ComposableInitialLoad
import com.raltetia.roktsdk.RoktSdkContract.Event.ParentActivityNotFound
import com.raltetia.roktsdk.RoktSdkContract.Event.PlatformEventSelected
import com.raltetia.roktsdk.RoktSdkContract.Event.UxEventSelected
import com.raltetia.roktsdk.RoktSdkContract.Event.ViewStateChanged
import com.raltetia.roktsdk.RoktSdkContract.Event.XmlInitialLoad
import com.raltetia.roktsdk.RoktViewModel
import com.raltetia.roktsdk.transformColorMode
import com.raltetia.roktsdk.di.RoktSdkComponent
import com.raltetia.roktsdk.ui.overlay.RoktModalActivity
import com.raltetia.roktux.RoktLayout
import com.raltetia.roktux.RoktUxConfig
import com.raltetia.roktux.ViewStateConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * A null pluginId takes the composable path: repository registration plus a ComposableInitialLoad
 * event. Any other value skips registration and sends XmlInitialLoad.
 */
@Composable
fun RoktScreen(
    modifier: Modifier = Modifier,
    sdkTriggered: Boolean = true,
    viewName: String = "defaultView",
    experienceId: String = "",
    pluginId: String? = null,
    stateBag: Map<String, String>? = null,
    location: String? = null,
    mode: PartnerAppConfigMode? = null,
    config: PartnerCacheConfig? = null,
    options: PlacementOptions? = null,
    onEvent: (RoktEvent) -> Unit = {}
) {
    // Read once on first composition and reused after that, so later recompositions keep the first
    // result.
    val isSdkInitialized = remember { Rokt.roktImplementation.isSdkInitialised() }
    if (!isSdkInitialized) return

    // The same listener object is kept across recompositions, so the repository always holds one
    // stable registration per timestamped view name. It calls the latest onEvent passed in.
    val currentOnEvent by rememberUpdatedState(onEvent)
    val roktEventListener = remember {
        object : RoktEventListener {
            override fun onEvent(event: RoktEvent) {
                currentOnEvent.invoke(event)
            }
        }
    }

    // Set only by a CloseLayout effect and never reset here, so after a close the layout stays
    // hidden while this composable remains in composition.
    var forceClose by remember { mutableStateOf(false) }
    val appStateRepository = remember {
        Rokt.roktImplementation.appComponent.get(ApplicationStateRepository::class.java)
    }

    // Recomputed when viewName, experienceId or pluginId changes, giving a new name. With pluginId
    // "p1" it is null, and nothing is registered under it.
    val timeStampedViewName = remember(viewName, experienceId, pluginId) {
        if (pluginId == null) viewName.getTimeStampedViewName() else null
    }

    // Registration runs inside remember, so it happens once per key set rather than on every
    // recomposition. A changed experienceId or view name also builds a fresh component with
    // updated PartnerDataInfo.
    val currentComponent = remember(experienceId, pluginId, timeStampedViewName) {
        if (pluginId == null) {
            appStateRepository.addExecuteStateBag(experienceId, viewName, stateBag)
            appStateRepository.addEventListener(timeStampedViewName ?: "", roktEventListener)
        }
        RoktSdkComponent(
            appComponent = Rokt.roktImplementation.appComponent,
            pluginId.orEmpty(),
            partnerDataInfo = PartnerDataInfo(
                experienceId = experienceId,
                viewName = viewName,
                stateBag = stateBag,
                timeStampedViewName = timeStampedViewName,
                mode = mode,
                config = config,
                options = options
            ),
            shoppableAdsPrerequisiteValidator = Rokt.roktImplementation
                .shoppableAdsPrerequisiteValidator
        )
    }

    // This DisposableEffect enters or leaves composition when pluginId moves between null and
    // non-null. Its key makes a name change remove the old name's listener.
    if (pluginId == null) {
        DisposableEffect(timeStampedViewName) {
            onDispose {
                // Uses the name captured when the effect started, so the registration added under
                // that name is the one removed.
                appStateRepository.removeEventListener(timeStampedViewName ?: "")
            }
        }
    }

    // The key is a string concatenation, so a null pluginId becomes the text "null". For example,
    // experienceId "e1" gives "nulle1". A different key gives a different owner, and so a new view
    // model.
    WithComposableScopedViewModelStoreOwner(pluginId + experienceId) {
        // Nothing is shown while no ViewModelStoreOwner is available
        LocalViewModelStoreOwner.current ?: return@WithComposableScopedViewModelStoreOwner

        // Scoped to the owner above, so the view model lives as long as that key stays the same.
        // Its factory comes from the remembered component carrying this placement's
        // PartnerDataInfo.
        val viewModel: RoktViewModel = viewModel(
            factory = currentComponent.get(RoktViewModel.RoktViewModelFactory::class.java)
        )

        val effectLauncher = launcherForCustomTabActivityResult()
        if (sdkTriggered) {
            // The Unit key runs this once each time the scope enters composition, not on every
            // recomposition.
            LaunchedEffect(Unit, block = {
                viewModel.setEvent(
                    if (pluginId == null) ComposableInitialLoad else XmlInitialLoad
                )
            })
        }

        val context = LocalContext.current

        // Runs for the life of this scope and restarts only if the effect flow instance changes.
        // Each effect is handled in order as it arrives.
        LaunchedEffect(viewModel.effect) {
            viewModel.effect.onEach { effect ->
                when (effect) {
                    is OpenUrlExternal -> {
                        // Both callbacks pass the link id back, so the link's owner can tell which
                        // opened link closed or failed.
                        openUrl(
                            context,
                            effect.openLink.url,
                            {
                                effect.openLink.onClose.invoke(effect.openLink.id)
                            },
                            { error ->
                                effect.openLink.onError.invoke(effect.openLink.id, error)
                            }
                        )
                    }

                    is OpenUrlInternal -> {
                        // If no activity can show the custom tab, the link's onError is called.
                        try {
                            // The same callbacks are wrapped in InternalUrlV2 so the
                            // activity-result launcher can report close or error for this link id.
                            effectLauncher.launch(
                                InternalUrlV2(
                                    effect.openLink.url,
                                    onClose = { effect.openLink.onClose.invoke(effect.openLink.id) },
                                    onError = { error ->
                                        effect.openLink.onError.invoke(
                                            effect.openLink.id,
                                            error
                                        )
                                    }
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            // No activity found to handle intent
                            effect.openLink.onError.invoke(effect.openLink.id, e)
                        }
                    }

                    is StartModalActivity -> {
                        // The activity held by the effect is preferred. If that reference has been
                        // cleared, the activity is found from the current context and stored in
                        // the repository as a weak reference.
                        val activity = effect.activity.get() ?: context.findActivity()?.also {
                            appStateRepository.setCurrentActivity(WeakReference(it))
                        }
                        // If neither source yields an activity, the modal cannot start. The view
                        // model is told instead, with the effect's pluginId.
                        activity?.let {
                            RoktModalActivity.startActivity(
                                it, effect.partnerDataInfo, effect.pluginId
                            )
                        } ?: run {
                            viewModel.setEvent(ParentActivityNotFound(effect.pluginId))
                        }
                    }

                    is CloseLayout -> forceClose = true
                }
            }.collect()
        }

        // Collected only while the lifecycle is at least STARTED, so updates pause in the
        // background.
        val viewState by viewModel.viewState.collectAsStateWithLifecycle()

        // Loaded once per scope with the current context and reused across recompositions.
        val fontFamilies = remember {
            Rokt.roktImplementation.appComponent
                .get(FontFamilyStore::class.java)
                .getAllFontFamilies(context)
        }

        // Copied to a local val because a delegated property cannot be smart-cast. The Success
        // check below then exposes model.
        val viewStateData = viewState

        // Loading, error or any other state, and any state after a close, render nothing here.
        if (viewStateData is BaseViewState.Success && !forceClose) {
            val layoutResponse =
                viewStateData.model.experienceResponse

            // A null mode gives a null colorMode to transformColorMode and defaults edge-to-edge
            // display to true. The view state comes from the model, and changes to it return to
            // the view model as ViewStateChanged.
            val roktUxConfig = RoktUxConfig.builder()
                .colorMode(
                    mode?.colorMode.transformColorMode()
                )
                .viewStateConfig(
                    ViewStateConfig(
                        viewState = viewStateData.model.viewState,
                        onViewStateChanged = {
                            viewModel.setEvent(ViewStateChanged(it))
                        }
                    )
                )
                .composeFontMap(fontFamilies)
                .edgeToEdgeDisplay(mode?.edgeToEdgeDisplay ?: true)
                .build()

            // A null location is passed as an empty string. UX events are forwarded one at a time,
            // and platform events as the batch's events list.
            RoktLayout(
                layoutResponse = layoutResponse,
                location = location.orEmpty(),
                modifier = modifier,
                config = roktUxConfig,
                onUxEvent = { event ->
                    viewModel.setEvent(UxEventSelected(event))
                },
                onPlatformEvent = { platformEvents ->
                    viewModel.setEvent(PlatformEventSelected(platformEvents.events))
                }
            )
        }
    }
}
