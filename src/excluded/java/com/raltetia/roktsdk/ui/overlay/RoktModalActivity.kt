/*
 * Shows a placement in its own Compose activity. Companion helpers pass the partner data and
 * plugin id as intent extras and keep the last pair so the screen can be brought back later.
 * onCreate reads the extras and finishes at once when the data is missing or the selection did not
 * execute successfully. Otherwise it builds a DI component and view model scoped to the plugin id
 * and sends the initial load event. It then collects the view model's effects to open links or
 * close, and renders the success state through RoktLayout, whose callbacks feed events back to the
 * view model.
 */
package com.raltetia.roktsdk.ui.overlay

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.R
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.compose.InternalUrlV2
import com.raltetia.core.compose.launcherForCustomTabActivityResult
import com.raltetia.core.composablescoped.WithComposableScopedViewModelStoreOwner
import com.raltetia.core.ui.BaseViewState
import com.raltetia.core.utilities.openUrl
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktSdkContract.Effect
import com.raltetia.roktsdk.RoktSdkContract.Event
import com.raltetia.roktsdk.RoktViewModel
import com.raltetia.roktsdk.di.RoktSdkComponent
import com.raltetia.roktsdk.transformColorMode
import com.raltetia.roktux.RoktLayout
import com.raltetia.roktux.RoktUxConfig
import com.raltetia.roktux.ViewStateConfig
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal class RoktModalActivity : ComponentActivity() {

    /**
     * Holds the same two values written as intent extras, so bringToForeground can rebuild an
     * equivalent intent without the caller supplying them again.
     */
    data class LaunchArgs(
        val partnerDataInfo: PartnerDataInfo,
        val pluginId: String,
    )

    companion object {
        /**
         * Volatile makes a write by startActivity on one thread visible to bringToForeground on
         * another. Only startActivity sets it, and nothing in this class clears it.
         */
        @Volatile
        internal var lastLaunchArgs: LaunchArgs? = null

        /**
         * Does nothing if startActivity has never run. SINGLE_TOP reuses an instance already at
         * the top of the task instead of creating a new one, and CLEAR_TOP finishes any activities
         * stacked above an existing instance. This class does not override onNewIntent, so a
         * reused instance keeps the data it read in its first onCreate.
         */
        fun bringToForeground(context: Context) {
            lastLaunchArgs?.let { args ->
                val intent = Intent(context, RoktModalActivity::class.java)
                    .putExtra("PARTNER_ID", args.partnerDataInfo)
                    .putExtra("PLUGIN_ID", args.pluginId)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        }

        fun startActivity(
            activity: Activity,
            partnerDataInfo: PartnerDataInfo,
            pluginId: String,
        ) {
            // Recorded before launching so a later bringToForeground replays the same extras.
            lastLaunchArgs = LaunchArgs(partnerDataInfo, pluginId)
            val intent = Intent(activity, RoktModalActivity::class.java)
                .putExtra("PARTNER_ID", partnerDataInfo)
                .putExtra("PLUGIN_ID", pluginId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the type-checked getParcelable overload, and older versions fall
        // back to the deprecated one. The result is null when there are no extras or the key is
        // absent.
        val partnerDataInfo = intent.extras?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("PARTNER_ID", PartnerDataInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<PartnerDataInfo>("PARTNER_ID")
            }
        }
        val pluginId = intent.getStringExtra("PLUGIN_ID").orEmpty()

        // Both checks run before setContent, so a rejected launch never builds the component or
        // view model. The return stops the rest of onCreate after finish.
        if (partnerDataInfo == null ||
            !Rokt.roktImplementation.isExecuteSuccess(partnerDataInfo.selectionId)
        ) {
            finish()
            return
        }

        // Only an explicit true calls enableEdgeToEdge. With no config mode the window is left as
        // is, although the layout config below then defaults edgeToEdgeDisplay to true.
        partnerDataInfo.partnerAppConfigMode?.edgeToEdgeDisplay?.let { enabled ->
            if (enabled) {
                enableEdgeToEdge()
            }
        }

        if (partnerDataInfo.isOverlay) {
            // Set before setContent so the translucent theme applies to this activity's window.
            setTheme(com.raltetia.roktsdk.R.style.RoktTheme_AppCompat_Translucent)
        }
        setContent {
            // Keyed on pluginId, so the component is built once and reused across recompositions
            // rather than on every frame.
            val component = remember(pluginId) {
                RoktSdkComponent(
                    appComponent = Rokt.roktImplementation.getAppComponent(),
                    placeholderId = pluginId,
                    partnerDataInfo = partnerDataInfo,
                    shoppableAdsPrerequisiteValidator = Rokt.roktImplementation.getShoppableAdsPrerequisiteValidator(),
                )
            }
            // View models created inside this block are stored in an owner scoped to the plugin
            // id.
            WithComposableScopedViewModelStoreOwner(scopeId = pluginId) {
                val viewModel: RoktViewModel = viewModel(factory = component.get(RoktViewModel.RoktViewModelFactory::class.java))
                // Without an owner the rest of the UI, effect handling included, is not composed.
                if (LocalViewModelStoreOwner.current == null) return@WithComposableScopedViewModelStoreOwner

                val closeSuccessLauncher = launcherForCustomTabActivityResult()

                // The Unit key runs this only once on entering composition, so the initial load is
                // not resent on recomposition.
                LaunchedEffect(Unit) {
                    viewModel.setEvent(Event.XmlInitialLoad)
                }
                val context = LocalContext.current

                // collect suspends for as long as this composable stays in composition, and
                // leaving composition cancels it. For external links, the link's onClose callback
                // is invoked with its id once the URL opens, and onError is invoked with the id
                // and exception if it fails.
                LaunchedEffect(viewModel.effect) {
                    viewModel.effect.onEach { effect ->
                        when (effect) {
                            is Effect.OpenUrlExternal -> {
                                openUrl(
                                    context,
                                    effect.openLink.url,
                                    onOpen = {
                                        effect.openLink.onClose(effect.openLink.id)
                                    },
                                    onFailure = { exception ->
                                        effect.openLink.onError(effect.openLink.id, exception)
                                    },
                                )
                            }
                            is Effect.OpenUrlInternal -> {
                                // If no activity can open the tab, the link's onError is called.
                                try {
                                    // The custom tab's close and error results are routed to the
                                    // same link callbacks used for external links.
                                    closeSuccessLauncher.launch(
                                        InternalUrlV2(
                                            effect.openLink.url,
                                            onClose = {
                                                effect.openLink.onClose(effect.openLink.id)
                                            },
                                            onError = { exception ->
                                                effect.openLink.onError(effect.openLink.id, exception)
                                            },
                                        ),
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    effect.openLink.onError(effect.openLink.id, e)
                                }
                            }
                            is Effect.CloseLayout -> {
                                // Goes through the overridden finish, so the fade-out transition
                                // applies.
                                finish()
                            }
                        }
                    }.collect()
                }

                // Collection pauses while the lifecycle is below STARTED and resumes afterwards.
                val viewState by viewModel.viewState.collectAsStateWithLifecycle()

                // The font families are looked up once per composition and passed to every layout
                // config built below.
                val fontFamilyMap = remember {
                    val fontFamilyStore = Rokt.roktImplementation.getAppComponent().get(FontFamilyStore::class.java)
                    fontFamilyStore.getAllFontFamilies(context)
                }

                // Called only once per composition, so each recomposition passes the same list
                // instead of calling the orchestrator again.
                val completedDevicePayCartItemIds = remember {
                    Rokt.roktImplementation.getPaymentOrchestrator().consumeCompletedDevicePayCartItemIds()
                }

                // Only the success state renders anything; any other state leaves the screen
                // empty.
                when (val state = viewState) {
                    is BaseViewState.Success -> {
                        val experience = state.model.experienceResponse

                        // The config is rebuilt on each recomposition of this branch. Its view
                        // state callback sends layout state changes back to the view model, which
                        // then emits them in the next success state.
                        val roktUxConfig = RoktUxConfig.builder()
                            .colorMode(partnerDataInfo.partnerAppConfigMode?.colorMode.transformColorMode())
                            .viewStateConfig(
                                ViewStateConfig(
                                    viewState = state.model.viewState,
                                    didViewStateChanged = { viewState ->
                                        viewModel.setEvent(Event.ViewStateChanged(viewState))
                                    },
                                ),
                            )
                            .composeFontMap(fontFamilyMap)
                            .edgeToEdgeDisplay(partnerDataInfo.partnerAppConfigMode?.edgeToEdgeDisplay ?: true)
                            .completedDevicePayCartItemIds(completedDevicePayCartItemIds)
                            .build()

                        // URL and platform events go to the view model, and any resulting
                        // navigation comes back through the effect collector above.
                        RoktLayout(
                            experienceResponse = experience,
                            "",
                            config = roktUxConfig,
                            onOpenUrl = { uxEvent ->
                                viewModel.setEvent(Event.UxEventSelected(uxEvent))
                            },
                            onPlatformEvent = { platformResponse ->
                                viewModel.setEvent(Event.PlatformEventSelected(platformResponse.events))
                            },
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Every close path in this class ends here, including the early rejection in onCreate and the
     * CloseLayout effect.
     */
    override fun finish() {
        super.finish()
        // An enter animation of 0 means no incoming animation, and the outgoing activity fades out
        // using the AppCompat resource.
        overridePendingTransition(0, R.anim.abc_fade_out)
    }
}
