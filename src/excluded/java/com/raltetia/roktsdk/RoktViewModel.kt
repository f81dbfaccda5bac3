/*
 * Drives one embedded placement from load to close. On a composable's first load it checks init
 * state and prerequisites, fetches an experience as a flow, records timings, validates the plugin,
 * emits a SuccessResponseLoaded effect and posts load signals. On the XML path it instead restores
 * the cached plugin view state and a saved experience. UX and platform events arriving through
 * handleEvents become partner listener callbacks, effects, timing updates and posted events.
 * AtomicBoolean flags stop load, timing, first-engagement and unload notifications from repeating.
 * The lateinit layoutModel and plugin fields are read by later handlers once loading has set them.
 */
package com.raltetia.roktsdk

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.PluginViewState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.ui.BaseViewModel
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.modelmapper.uimodel.OpenLinks
import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.txn.Experience
import com.raltetia.network.model.txn.ExperiencePlugin
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import com.raltetia.roktsdk.ui.LayoutCloseHandler
import com.raltetia.roktux.event.DevicePayResult
import com.raltetia.roktux.event.RoktPlatformEvent
import com.raltetia.roktux.event.RoktUxEvent
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Takes every collaborator through the constructor so the nested factory can build it.
 * executeLifeCycleObserver is not kept as a property and is used only in init. Implementing
 * LayoutCloseHandler lets this instance be registered as a closable reference for full-screen and
 * bottom-sheet layouts.
 */
class RoktViewModel(
    private val experienceRepository: RoktExperienceRepository,
    private val viewStateRepository: RoktViewStateRepository,
    private val eventRepository: RoktEventRepository,
    private val roktDiagnosticRepository: RoktDiagnosticRepository,
    private val timingsRepository: RoktTimingsRepository,
    private val roktSdkConfig: RoktSdkConfig,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val applicationStateRepository: ApplicationStateRepository,
    private val partnerInfo: PartnerDataInfo,
    private val pluginId: String,
    executeLifeCycleObserver: ExecuteLifeCycleObserver,
    private val shoppableAdsPrerequisiteValidator: ShoppableAdsPrerequisiteValidator,
    private val ioDispatcher: CoroutineDispatcher,
) : BaseViewModel<RoktSdkContract.Event, RoktSdkContract.SdkViewState, RoktSdkContract.Effect>(), LayoutCloseHandler {
    /**
     * Set by a successful network load or by the saved experience. Once set, loadLayoutExperience
     * returns early. sendAttributes, sendTimingEvent and both payment handlers check
     * ::layoutModel.isInitialized before reading it.
     */
    internal lateinit var layoutModel: Experience
    /**
     * Validated plugin of the current layout, assigned in handleSuccessResponse or
     * handleSavedExperience. handleUxEvent and sendDismissEvent read plugin.config without an
     * initialization check, so those paths expect a load to have finished.
     */
    internal lateinit var plugin: ExperiencePlugin
    /**
     * Filled by getSavedExperience from the view-state cache and passed to addCreativeAsset in
     * handleSuccessResponse. It stays null until getSavedExperience assigns it.
     */
    internal var pluginViewState: PluginViewState? = null
    /**
     * JSON of the last successful experience, encoded with encodeDefaults so default-valued fields
     * are written too. Empty until handleSuccessResponse runs.
     */
    internal var experienceResponse: String = ""

    /**
     * One-shot guards: each goes from false to true and nothing in this class resets it, so the
     * step it guards is skipped once it is set.
     */
    private val isLoadEventSent = AtomicBoolean(false)
    private val isTimingsEventSent = AtomicBoolean(false)
    private val didSendFirstPositiveEvent = AtomicBoolean(false)
    private val isUnloadSent = AtomicBoolean(false)

    /**
     * Starts from the partner's selection id and may be replaced by JointSdkCreateSessionResponse.
     * loadLayoutExperience fills it with a random UUID when it is null or empty. It keys the
     * timings repository calls.
     */
    private var selectionId: String? = partnerInfo.selectionId
    /**
     * Collects tokens from select-placement responses. On success each offer id is then stored
     * with an empty string, overwriting any token just merged under the same key.
     */
    private val tokenMap: MutableMap<String, String> = mutableMapOf()
    internal val sentDiagnosticsMessages = mutableSetOf<String>()
    private val json = Json { encodeDefaults = true }
    /**
     * Custom getter, so the listener list is fetched again for the partner's view name on every
     * read. Listeners registered after construction are reached by later events.
     */
    private val roktEventListeners: List<RoktEventListener>
        get() = applicationStateRepository.getAllEventListener(partnerInfo.viewName)

    init {
        // Starts observing as soon as the view model is created.
        executeLifeCycleObserver.observe()
    }

    /**
     * Given as the paymentCallback to both checkout paths, so payment results reach the same
     * listeners as every other event.
     */
    private fun dispatchPartnerEvent(event: RoktEvent) {
        roktEventListeners.forEach { it.onEvent(event) }
    }

    // region Closable Interface
    override fun closeLayout() {
        // Posts a SignalDismissal with initiator PARTNER_TRIGGERED, then emits CloseLayout. This
        // instance registers itself as closable only in the LayoutInteractive branch, which has
        // already read plugin.
        safeLaunch {
            sendDismissEvent(PARTNER_TRIGGERED)
            setEffect { RoktSdkContract.Effect.CloseLayout }
        }
    }
    // endregion

    // region Event Handling
    override suspend fun handleEvents(event: RoktSdkContract.Event) {
        // Routes each contract event. Composable hosts start a network load and XML hosts restore
        // the saved experience. View-state changes are cached under the same view name, attributes
        // and cache config that getSavedExperience passes when reading back.
        when (event) {
            RoktSdkContract.Event.ComposableInitialLoad -> loadLayoutExperience()
            is RoktSdkContract.Event.PlatformEventSelected -> handlePlatformEvents(event.events)
            is RoktSdkContract.Event.UxEventSelected -> handleUxEvent(event.event)
            RoktSdkContract.Event.XmlInitialLoad -> getSavedExperience()
            is RoktSdkContract.Event.ParentActivityNotFound -> handleParentActivityNotFound(event.pluginId)

            is RoktSdkContract.Event.ViewStateChanged -> {
                // The incoming view state is converted with toPluginViewState before caching.
                viewStateRepository.cacheViewState(
                    partnerInfo.viewName,
                    partnerInfo.attributes,
                    partnerInfo.partnerCacheConfig,
                    event.viewState.toPluginViewState()
                )
            }
        }
    }

    /**
     * The whole list is handled in order inside one safeLaunch block. A
     * JointSdkCreateSessionResponse early in the list therefore changes the selectionId used by
     * later timing calls in the same batch.
     */
    private fun handlePlatformEvents(events: List<RoktPlatformEvent>) {
        safeLaunch {
            events.forEach {
                when (it) {
                    is RoktPlatformEvent.JointSdkSelectPlacements -> {
                        // Update Joint SDK Select Placements time stamps
                        timingsRepository.setJointSdkSelectPlacements(
                            selectionId,
                            it.jointSdkSelectPlacements
                        )
                    }

                    is RoktPlatformEvent.JointSdkCreateSession -> {
                        // Update Joint SDK create session time stamp
                        timingsRepository.setJointSdkCreateSessionTime(selectionId)
                    }

                    is RoktPlatformEvent.JointSdkCreateSessionResponse -> {
                        // Replaces the selection id for all later timings. loadLayoutExperience
                        // keeps this value because it is non-empty, instead of generating one.
                        selectionId = it.selectionId

                        // Create session response
                        timingsRepository.setJointSdkCreateSessionResponseTime(selectionId)
                    }

                    is RoktPlatformEvent.PartnerJoinEvent -> {
                        // Partner join event
                        timingsRepository.setPartnerJoinEvent(selectionId)
                    }

                    is RoktPlatformEvent.SelectPlacementSuccessResponse -> {
                        // Partner select placements response event
                        timingsRepository.setSelectPlacementsResponse(selectionId)
                        // Token
                        tokenMap.putAll(it.token)

                        // Assign empty mapped url with offer id
                        it.offerIds.forEach { offerId ->
                            tokenMap[offerId] = ""
                        }
                    }

                    is RoktPlatformEvent.SelectPlacementFailedResponse -> {
                        // Partner select placements failed response event
                        timingsRepository.setSelectPlacementsResponse(selectionId)
                        // Tokens are merged even on failure. The diagnostic is posted only when
                        // the event carries an error, with that error sent as the stacktrace
                        // attribute.
                        tokenMap.putAll(it.token)
                        if (it.error != null) {
                            roktDiagnosticRepository.postDiagnostics(
                                DiagnosticErrorTypeModel.API,
                                DiagnosticMessage.GET_SELECT_PLACEMENT_FAILED,
                                additionalAttributes = mapOf(
                                    KEY_STACKTRACE to it.error
                                )
                            )
                        }
                    }

                    is RoktPlatformEvent.FulfillShoppableAdsAttributes ->
                        applicationStateRepository.addShoppableAdsFulfillmentOffer(it.offerIds)

                    else -> Unit
                }
            }
        }
    }
    // endregion
    // region Loading Experience
    private fun loadLayoutExperience() {
        // If the SDK has not finished initializing, only HideLoadingIndicator is sent and nothing
        // is fetched. In that case no ShowLoadingIndicator came before it.
        if (roktSdkConfig.initState != InitState.INITIALZED) {
            // Local failure event
            handleResponseFailure()
            return
        }

        // Exit early if a layout is already loaded or prerequisites are not met
        if (::layoutModel.isInitialized ||
            !shoppableAdsPrerequisiteValidator.validate(
                partnerInfo.viewName,
                partnerInfo.attributes,
                ::notifyPlacementFailure
            )
        ) {
            // Skips the fetch when a layout is already loaded, for example on a second
            // ComposableInitialLoad, or when the shoppable ads validator rejects the placement.
            // The validator is handed notifyPlacementFailure as its callback. The loading
            // indicator is never shown on this path.
            return
        }

        // The indicator is shown before the fetch starts. The error callback and both success
        // branches below each send HideLoadingIndicator.
        roktEventListeners.forEach { it.onEvent(RoktEvent.ShowLoadingIndicator) }
        safeLaunch {
            // Example: a selectionId of null or "" yields a fresh UUID string, which is written
            // back so later platform and UX events time against the same id. A non-empty id is
            // reused unchanged.
            val currentSelectionId =
                selectionId.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString()
            selectionId = currentSelectionId

            // Reset page timings
            timingsRepository.resetPageTimings(currentSelectionId)

            // Set Selection start time
            timingsRepository.setSelectionStartTime(currentSelectionId)

            // The cache-hit timing is recorded when the flow starts. It is true whenever the
            // partner supplied a cache config, whether or not the response later comes from cache.
            val flow = experienceRepository.getExperience(
                viewName = partnerInfo.viewName,
                attributes = partnerInfo.attributes,
                partnerCacheConfig = partnerInfo.partnerCacheConfig,
                mobileConfigColorMode = deviceConfigurationProvider
                    .getColorMode(partnerInfo.partnerAppConfigMode?.colorMode),
                sessionId = currentSelectionId
            ).onStart {
                // Update cache hit
                timingsRepository.setCacheHit(currentSelectionId, partnerInfo.partnerCacheConfig != null)
            }

            // A response whose plugins list is null or empty counts as a failure. Besides hiding
            // the indicator, it raises a PlacementFailure with no view name.
            call(
                flow = flow,
                onError = {
                    handleResponseFailure()
                },
                onSuccess = { layoutResponse ->
                    // Success State
                    if (layoutResponse.plugins.isNullOrEmpty()) {
                        handleResponseFailure()
                        // Placement Failure
                        roktEventListeners.forEach { it.onEvent(RoktEvent.PlacementFailure()) }
                    } else {
                        // Cache hit means no network layout call
                        if (layoutResponse.fromCache) {
                            // Restore events
                            restoreEvents()
                            // A cached response first launches restoreEvents to bring back sent
                            // event hashes and real-time events, then posts an INFO cache-hit
                            // diagnostic. Network responses skip both.
                            reportCacheHit()
                        }

                        // Assigning layoutModel here is what makes later loadLayoutExperience
                        // calls return early.
                        layoutModel = layoutResponse

                        // Capture timings for events
                        captureEventTimeStamps(layoutResponse, currentSelectionId)

                        // Set event end time stamp
                        applicationStateRepository.getExecuteStateBag(partnerInfo.selectionId)
                            ?.apply {
                                // The state bag is looked up by the partner's original selection
                                // id, not by currentSelectionId. sendLoadEvents reads this end
                                // time back for SignalLoadComplete.
                                eventEndTimeStamp = System.currentTimeMillis()
                            }
                        // Loading indicator gone
                        roktEventListeners.forEach { it.onEvent(RoktEvent.HideLoadingIndicator) }

                        // Plugin validation, creative asset setup and the SuccessResponseLoaded
                        // effect happen in handleSuccessResponse inside its own safeLaunch block,
                        // apart from the load-event posting that follows.
                        safeLaunch {
                            handleSuccessResponse(layoutResponse)
                        }

                        // Send Load events
                        sendLoadEvents(layoutResponse)
                    }
                }
            )
        }
    }

    /**
     * Marks the end of the experiences request and of the selection together, and ties the
     * response's session and page ids to the selection. The placement options' select-placement
     * timings are copied first when present. A null response leaves the session attributes null.
     */
    private fun captureEventTimeStamps(experienceResponse: Experience?, selectionId: String) {
        partnerInfo.placementOptions?.let {
            timingsRepository.setJointSdkSelectPlacements(selectionId, it.jointSdkSelectPlacements)
        }
        timingsRepository.setExperiencesRequestEndTime(selectionId)
        timingsRepository.setSelectionEndTime(selectionId)
        timingsRepository.setSessionAttributes(
            selectionId,
            experienceResponse?.sessionId,
            experienceResponse?.pageContext?.pageId,
            experienceResponse?.pageContext?.pageInstanceGuid
        )
    }

    /**
     * XML restore path. It reads the cached plugin view state into pluginViewState first, then
     * applies the saved experience only when one exists. With nothing saved, no effect is emitted.
     */
    private fun getSavedExperience() {
        safeLaunch {
            pluginViewState = viewStateRepository.getCachedViewState(
                viewName = partnerInfo.viewName,
                attributes = partnerInfo.attributes,
                partnerCacheConfig = partnerInfo.partnerCacheConfig,
                pluginId = pluginId
            )

            val experienceResponse = experienceRepository.getSavedExperience()
            if (experienceResponse != null) {
                safeLaunch {
                    handleSavedExperience(experienceResponse)
                }
            }
        }
    }

    /**
     * Sets layoutModel and plugin on Dispatchers.Main and emits SuccessResponseLoaded.
     * requireNotNull throws IllegalArgumentException when no valid plugin matches the session id.
     * Unlike handleSuccessResponse, it neither re-encodes JSON nor adds creative assets.
     */
    private suspend fun handleSavedExperience(experienceResponse: Experience) {
        withContext(ioDispatcher) {
            withContext(Dispatchers.Main) {
                layoutModel = experienceResponse

                val validatedPlugin = requireNotNull(
                    experienceResponse.getValidatedRoktPlugin(experienceResponse.sessionId)
                )
                plugin = validatedPlugin

                setEffect {
                    RoktSdkContract.Effect.SuccessResponseLoaded(
                        plugin = validatedPlugin,
                        layout = experienceResponse
                    )
                }
            }
        }
    }

    /**
     * Encodes and validates on ioDispatcher and switches to Dispatchers.Main only to emit the
     * effect. A missing plugin throws RoktSDKError.NullPlugin before plugin is assigned, so no
     * effect is emitted then.
     */
    private suspend fun handleSuccessResponse(experienceResponse: Experience) {
        withContext(ioDispatcher) {
            // Cache template for restoring when resuming
            this@RoktViewModel.experienceResponse = json.encodeToString(experienceResponse)

            val layoutSessionId = experienceResponse.sessionId
            val validatedPlugin = experienceResponse.getValidatedRoktPlugin(layoutSessionId)
                ?: throw RoktSDKError.NullPlugin
            plugin = validatedPlugin
            // Passes the cached plugin view state, which stays null unless getSavedExperience has
            // filled it.
            experienceResponse.addCreativeAsset(
                plugin = validatedPlugin,
                pluginViewState = pluginViewState
            )

            withContext(Dispatchers.Main) {
                setEffect {
                    RoktSdkContract.Effect.SuccessResponseLoaded(
                        plugin = validatedPlugin,
                        layout = experienceResponse
                    )
                }
            }
        }
    }

    /**
     * Failure only hides the loading indicator. Callers that also report PlacementFailure send it
     * themselves.
     */
    private fun handleResponseFailure() {
        roktEventListeners.forEach { it.onEvent(RoktEvent.HideLoadingIndicator) }
    }

    /**
     * Unlike the other notifications, this looks up listeners by the view name it receives rather
     * than the partner's own view name.
     */
    private fun notifyPlacementFailure(viewName: String) {
        applicationStateRepository.getAllEventListener(viewName).forEach {
            it.onEvent(RoktEvent.PlacementFailure(viewName))
        }
    }

    /**
     * Posts an EXECUTE diagnostic, then reports PlacementFailure carrying the plugin id from the
     * event.
     */
    private suspend fun handleParentActivityNotFound(pluginId: String) {
        roktDiagnosticRepository.postDiagnostics(
            error = DiagnosticErrorTypeModel.EXECUTE,
            message = NO_CURRENT_ACTIVITY_ERROR
        )
        roktEventListeners.forEach { it.onEvent(RoktEvent.PlacementFailure(pluginId)) }
    }
    // endregion
    // region Events
    private fun sendUnload(
        event: RoktEvent? = RoktEvent.PlacementFailure()
    ) {
        // getAndSet checks and updates the flag in one atomic step, so only the first caller
        // passes. The flag is set even when event is null, as in the layout-end branch, which
        // blocks any later call from sending the default PlacementFailure.
        if (isUnloadSent.getAndSet(true).not()) {
            event?.let {
                roktEventListeners.forEach { listener ->
                    listener.onEvent(it)
                }
            }
        }
    }

    /**
     * Reads layoutModel and plugin directly, so both must be initialized. The reason string goes
     * into the metadata under the initiator key.
     */
    private suspend fun sendDismissEvent(dismissReason: String) {
        eventRepository.postEvent(
            eventType = EventTypeModel.SignalDismissal,
            parentGuid = layoutModel.sessionId,
            pluginInstanceGuid = plugin.config.instanceGuid,
            token = plugin.config.token,
            metadata = listOf(
                EventNameValueModel(KEY_INITIATOR, dismissReason)
            )
        )
    }

    /**
     * Looks up the cached experiences view state using the same view name, attributes and cache
     * config as the fetch. When nothing is cached, nothing is restored.
     */
    private fun restoreEvents() {
        safeLaunch {
            // Load the cached view state of the experience
            val state = viewStateRepository.getExperiencesViewState(
                partnerInfo.viewName,
                partnerInfo.attributes,
                partnerInfo.partnerCacheConfig
            )

            state?.apply {
                // Restore sent events
                eventRepository.updateSentEventHashes(sentEventHashes)

                // Restore real time events
                eventRepository.restoreRealTimeEvents(realTimeEvents)
            }
        }
    }

    /**
     * Example: with cacheDurationInSeconds 300 and empty cacheAttributes, cacheDuration is "300"
     * and cacheAttributeKeys lists the partner attribute keys instead. Without a cache config,
     * both values are the string "null".
     */
    private fun reportCacheHit() {
        safeLaunchWithCatch {
            roktDiagnosticRepository.postDiagnostics(
                error = DiagnosticErrorTypeModel.CACHE_HIT,
                message = "Cache hit for view - %s".format(partnerInfo.viewName),
                severity = SeverityModel.INFO,
                additionalAttributes = mapOf(
                    "cacheDuration" to partnerInfo.partnerCacheConfig
                        ?.cacheDurationInSeconds
                        .toString(),
                    "cacheAttributeKeys" to partnerInfo.partnerCacheConfig
                        ?.cacheAttributes
                        ?.ifEmpty { partnerInfo.attributes }
                        ?.keys
                        .toString()
                )
            )
        }
    }

    /**
     * Each listener gets a FirstPositiveEngagement whose FulfillmentAttributes posts
     * CaptureAttributes through this view model. The flag is set only after every listener has
     * been notified.
     */
    private fun handlePositiveEngagement() {
        if (!didSendFirstPositiveEvent.get()) {
            roktEventListeners.forEach {
                it.onEvent(
                    RoktEvent.FirstPositiveEngagement(
                        pluginId,
                        object : FulfillmentAttributes {
                            override fun sendAttributes(attributes: Map<String, String>) {
                                // The qualified call reaches the outer sendAttributes, because the
                                // anonymous object's own method has the same name.
                                this@RoktViewModel.sendAttributes(attributes)
                            }
                        }
                    )
                )
            }
            didSendFirstPositiveEvent.set(true)
        }
    }

    private suspend fun sendTimingEvent(sessionId: String) {
        withContext(ioDispatcher) {
            // Timings go out only once, only after plugin and layoutModel are both set, and never
            // for layouts served from cache.
            if (!isTimingsEventSent.get() && ::plugin.isInitialized && ::layoutModel.isInitialized &&
                !layoutModel.fromCache
            ) {
                // The flag is set before the repository calls, so a failure while sending does not
                // allow a retry.
                isTimingsEventSent.set(true)

                // Set placement interactive timestamp
                timingsRepository.setPlacementInteractiveTime(sessionId)

                // Set plugin id and name
                timingsRepository.setPluginAttributes(
                    sessionId,
                    plugin.id,
                    plugin.name
                )

                // Send timings events
                safeLaunchWithCatch {
                    timingsRepository.sendTimingsEvent(sessionId)
                }
            }
        }
    }

    /**
     * SignalInitialize and SignalLoadStart share the start timestamp from the execute state bag.
     * SignalLoadComplete uses the end timestamp set in loadLayoutExperience. If no bag exists for
     * the partner's selection id, both timestamps are null.
     */
    private fun sendLoadEvents(layoutResponse: Experience) {
        safeLaunchWithCatch {
            val eventStartTimestamp =
                applicationStateRepository.getExecuteStateBag(partnerInfo.selectionId)?.eventStartTimestamp
            val eventEndTimeStamp =
                applicationStateRepository.getExecuteStateBag(partnerInfo.selectionId)?.eventEndTimeStamp
            val sessionId = layoutResponse.sessionId
            val pageInstanceGuid = layoutResponse.pageContext.pageInstanceGuid
            val token = layoutResponse.pageContext.token

            // Loaded events
            eventRepository.postEvent(
                EventTypeModel.SignalInitialize,
                sessionId,
                pageInstanceGuid,
                token,
                eventStartTimestamp
            )
            eventRepository.postEvent(
                EventTypeModel.SignalLoadStart,
                sessionId,
                pageInstanceGuid,
                token,
                eventStartTimestamp
            )
            eventRepository.postEvent(
                EventTypeModel.SignalLoadComplete,
                sessionId,
                pageInstanceGuid,
                token,
                eventEndTimeStamp
            )
        }
    }

    /**
     * Drops the attributes when no layout has loaded. Each entry becomes a name-value pair, so "k"
     * to "v" gives one EventNameValueModel. The layout session id is used as both parent and
     * plugin instance guid.
     */
    private fun sendAttributes(attributes: Map<String, String>) {
        safeLaunch {
            if (::layoutModel.isInitialized) {
                val layout = layoutModel
                attributes.map { (key, value) -> EventNameValueModel(key, value) }.let {
                    eventRepository.postEvent(
                        eventType = EventTypeModel.CaptureAttributes,
                        parentGuid = layout.sessionId,
                        pluginInstanceGuid = layout.sessionId,
                        token = layout.token,
                        pageInstanceGuid = layout.pageContext.pageInstanceGuid,
                        attributes = it
                    )
                }
            }
        }
    }
    // endregion

    // region Events Handling

    private fun handleUxEvent(event: RoktUxEvent) {
        // Maps UX events to listener callbacks, effects and payment handling. Most branches
        // forward toEvent(event) to every listener.
        when (event) {
            is RoktUxEvent.LayoutInteractive -> {
                // The timing send starts only on the first LayoutInteractive and only when
                // selectionId is non-null. Listeners still receive every LayoutInteractive.
                if (!isLoadEventSent.get()) {
                    isLoadEventSent.set(true)
                    // Capture timings once the layout is interactive
                    selectionId?.let { currentSelectionId -> safeLaunchWithCatch { sendTimingEvent(currentSelectionId) } }
                }
                roktEventListeners.forEach {
                    it.onEvent(toEvent(event))
                }
                // For full-screen and bottom-sheet presets, this instance is added to the
                // application state repository as a closable reference. The layout-end branch
                // removes it again.
                if (listOf(
                        LayoutDisplayPreset.FullScreen,
                        LayoutDisplayPreset.BottomSheet
                    ).contains(
                        plugin.config.displayPreset
                    )
                ) {
                    applicationStateRepository.addClosableReference(this)
                }
            }

            is RoktUxEvent.OpenUrl -> {
                handleOpenUrlEvent(event)
            }

            is RoktUxEvent.PositiveEngagement -> {
                handlePositiveEngagement()
                roktEventListeners.forEach {
                    it.onEvent(toEvent(event))
                }
            }
            is RoktUxEvent.CartItemDevicePay -> {
                // Device pay needs a ComponentActivity. The session id is null until a layout has
                // loaded, and missing partner attributes are passed as an empty map.
                val sessionId = if (::layoutModel.isInitialized) layoutModel.sessionId else null
                (applicationStateRepository.currentActivity.get() as? ComponentActivity)
                    ?.let { activity ->
                        Rokt.roktImplementation.paymentOrchestrator.processDevicePayCheckout(
                            event = event,
                            partnerAttributes = partnerInfo.attributes ?: emptyMap(),
                            activity = activity,
                            sessionId = sessionId,
                            paymentCallback = ::dispatchPartnerEvent,
                            onResult = event.onResult
                        )
                    } ?: run {
                    // Logs only when the logger's level priority is at or below ERROR. Failure is
                    // then reported through the event's own onResult callback either way.
                    if (RoktLogger.logLevel.priority <= RoktLogLevel.ERROR.priority) {
                        RoktLogger.handler.invoke(
                            RoktLogLevel.ERROR,
                            "Rokt",
                            "Rokt: No ComponentActivity available to present payment sheet " +
                                "for ${event.paymentProvider}",
                            null
                        )
                    }
                    event.onResult(DevicePayResult.Failure)
                }
            }
            is RoktUxEvent.CartItemForwardPayment -> {
                handleCartItemForwardPayment(event)
            }
            is RoktUxEvent.LayoutCompleted,
            is RoktUxEvent.LayoutClosed,
            is RoktUxEvent.LayoutFailure -> {
                // Completion, close and failure all emit CloseLayout and mark unload as sent
                // without sending an event of their own. They then forward the event and remove
                // the closable reference for full-screen and bottom-sheet presets.
                setEffect {
                    RoktSdkContract.Effect.CloseLayout
                }
                sendUnload(null)
                roktEventListeners.forEach {
                    it.onEvent(toEvent(event))
                }
                if (listOf(
                        LayoutDisplayPreset.FullScreen,
                        LayoutDisplayPreset.BottomSheet
                    ).contains(
                        plugin.config.displayPreset
                    )
                ) {
                    applicationStateRepository.removeClosableReference(this)
                }
            }
            else -> {
                roktEventListeners.forEach {
                    it.onEvent(toEvent(event))
                }
            }
        }
    }

    /**
     * Unlike device pay, forward payment always goes to the orchestrator, passing a null activity
     * when no ComponentActivity is current.
     */
    private fun handleCartItemForwardPayment(event: RoktUxEvent.CartItemForwardPayment) {
        val sessionId = if (::layoutModel.isInitialized) layoutModel.sessionId else null
        val activity = applicationStateRepository.currentActivity.get() as? ComponentActivity
        Rokt.roktImplementation.paymentOrchestrator.processForwardPaymentCheckout(
            event = event,
            activity = activity,
            sessionId = sessionId,
            paymentCallback = ::dispatchPartnerEvent,
            onResult = event.onResult
        )
    }

    private fun handleOpenUrlEvent(openUrlEvent: RoktUxEvent.OpenUrl) {
        // Internal and external links become effects for the host. Passthrough links go to
        // listeners, and the event's onClose is invoked right away with its id.
        when (openUrlEvent.type) {
            OpenLinks.Internally -> {
                setEffect { RoktSdkContract.Effect.OpenUrlInternal(openUrlEvent) }
            }
            OpenLinks.Externally -> {
                setEffect { RoktSdkContract.Effect.OpenUrlExternal(openUrlEvent) }
            }
            OpenLinks.Passthrough -> {
                // Publish event
                roktEventListeners.forEach {
                    it.onEvent(toEvent(openUrlEvent))
                }
                openUrlEvent.onClose(openUrlEvent.id)
            }
        }
    }

    // endregion

    internal class RoktViewModelFactory(
        private val experienceRepository: RoktExperienceRepository,
        private val viewStateRepository: RoktViewStateRepository,
        private val eventRepository: RoktEventRepository,
        private val roktDiagnosticRepository: RoktDiagnosticRepository,
        private val timingsRepository: RoktTimingsRepository,
        private val roktSdkConfig: RoktSdkConfig,
        private val deviceConfigurationProvider: DeviceConfigurationProvider,
        private val applicationStateRepository: ApplicationStateRepository,
        private val partnerInfo: PartnerDataInfo,
        private val pluginId: String,
        private val executeLifeCycleObserver: ExecuteLifeCycleObserver,
        private val shoppableAdsPrerequisiteValidator: ShoppableAdsPrerequisiteValidator,
        private val ioDispatcher: CoroutineDispatcher
    ) : ViewModelProvider.Factory {
        /**
         * Builds a new RoktViewModel whenever the requested class is assignable from it, and
         * ignores the extras. Any other class raises IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            if (!modelClass.isAssignableFrom(RoktViewModel::class.java)) {
                throw IllegalArgumentException("Unknown ViewModel type")
            }
            // The unchecked cast holds because modelClass was just checked to be a supertype of
            // RoktViewModel.
            @Suppress("UNCHECKED_CAST")
            return RoktViewModel(
                experienceRepository = experienceRepository,
                viewStateRepository = viewStateRepository,
                eventRepository = eventRepository,
                roktDiagnosticRepository = roktDiagnosticRepository,
                timingsRepository = timingsRepository,
                roktSdkConfig = roktSdkConfig,
                deviceConfigurationProvider = deviceConfigurationProvider,
                applicationStateRepository = applicationStateRepository,
                partnerInfo = partnerInfo,
                pluginId = pluginId,
                executeLifeCycleObserver = executeLifeCycleObserver,
                shoppableAdsPrerequisiteValidator = shoppableAdsPrerequisiteValidator,
                ioDispatcher = ioDispatcher
            ) as T
        }
    }

    companion object {
        private const val KEY_INITIATOR = "initiator"
        private const val KEY_STACKTRACE = "stacktrace"
        /**
         * Initiator value sent in the dismiss event posted by closeLayout.
         */
        private const val PARTNER_TRIGGERED = "PARTNER_TRIGGERED"
        /**
         * Diagnostic message posted by handleParentActivityNotFound.
         */
        private const val NO_CURRENT_ACTIVITY_ERROR = "No current activity to display Overlay Activity"
        private const val LOCATION_TARGET_ELEMENT_DOES_NOT_MATCH = "Plugin targetElementSelector does not match the location"
    }
}
