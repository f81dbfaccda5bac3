/*
 * Acts as the SDK's central coordinator: it owns the listener map, the lazily resolved
 * dependencies and the init job that every public entry point relies on. init builds the
 * dependency graph through initializeAppProvider, which fills the lateinit fields in
 * initialiseDependency, then launches the init flow whose completion reaches initComplete. execute
 * creates a selection id, waits for a still-running init, passes an initialisation and activity
 * gate, collects the experience flow and hands each plugin to an overlay activity or an embedded
 * placeholder. Listeners live in the local eventListeners map until the SDK is initialised and go
 * to applicationStateRepository afterwards. init must run before any call that reads a lateinit
 * field; isInitCalled and isSdkInitialised guard most entry points.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltetia.core.di.CommonComponent
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.models.ColorMode
import com.raltetia.core.models.InitState
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.findActivity
import com.raltetia.data.api.DomainMapper
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.data.impl.repository.di.DataComponent
import com.raltetia.network.api.CartApi
import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.txn.Experience
import com.raltetia.network.model.txn.ExperiencePluginContainer
import com.raltetia.roktsdk.di.application.ApplicationComponent
import com.raltetia.roktsdk.logging.RoktLogLevel
import com.raltetia.roktsdk.logging.RoktLogger
import com.raltetia.roktsdk.payment.GooglePayAttributeEnricher
import com.raltetia.roktsdk.payment.GooglePayCapabilityChecker
import com.raltetia.roktsdk.payment.GooglePayCapabilityStore
import com.raltetia.roktsdk.payment.PaymentAttributeEnricher
import com.raltetia.roktsdk.payment.PaymentExtension
import com.raltetia.roktsdk.payment.PaymentOrchestrator
import com.raltetia.roktsdk.payment.paypal.BuiltInPayPalHandler
import com.raltetia.roktsdk.ui.overlay.RoktModalActivity
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * Tag for the info and error log calls in this class; the verbose calls pass an action name
 * instead.
 */
private const val TAG = "Rokt"

/**
 * Internal implementation backing the public Rokt SDK API.
 */
@Suppress("unused")
internal class RoktInternalImplementation {

    /**
     * Keyed by view name, timestamped view name or init key, and matched by prefix in execute and
     * initComplete. It holds listeners registered before the SDK is initialised, and the same map
     * instance is handed to ApplicationComponent. Being a ConcurrentHashMap, it can be written
     * from flow producers and scanned from coroutines without extra locking.
     */
    private val eventListeners: ConcurrentHashMap<String, RoktEventListener> = ConcurrentHashMap()

    /**
     * Assigned inside the coroutine that init launches, so it is still null until that coroutine
     * has run. execute joins it only while it is active and the SDK is not yet initialised.
     */
    private var initJob: Job? = null

    // Null means [Rokt.Environment.Prod].
    private var environment: Rokt.Environment? = null

    /**
     * Replaced on every init call by initializeAppProvider. Together with roktSdkConfig, it is
     * what isInitCalled checks.
     */
    lateinit var appComponent: ApplicationComponent
        private set

    /**
     * Created eagerly, so registerPaymentExtension can reach it without touching any lateinit
     * field. initialiseDependency later binds the cart API, the diagnostics repository and the
     * built-in handler.
     */
    internal val paymentOrchestrator: PaymentOrchestrator = PaymentOrchestrator()

    /**
     * This one store instance is passed both to the capability checker below and to the attribute
     * enricher built in initializeAppProvider.
     */
    private val googlePayCapabilityStore: GooglePayCapabilityStore = GooglePayCapabilityStore()

    private val googlePayCapabilityChecker: GooglePayCapabilityChecker =
        GooglePayCapabilityChecker(googlePayCapabilityStore)

    /**
     * Every lateinit field from here down is assigned in initialiseDependency. Reading one before
     * init has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var initRequestHandler: InitHandler
    internal lateinit var applicationStateRepository: ApplicationStateRepository
    internal lateinit var roktEventRepository: RoktEventRepository
    internal lateinit var experienceRepository: RoktExperienceRepository
    internal lateinit var roktDiagnosticRepository: RoktDiagnosticRepository
    internal lateinit var viewStateRepository: RoktViewStateRepository
    internal lateinit var domainMapper: DomainMapper
    internal lateinit var mainDispatcher: CoroutineDispatcher
    internal lateinit var ioDispatcher: CoroutineDispatcher
    internal lateinit var deviceConfigurationProvider: DeviceConfigurationProvider
    internal lateinit var roktSdkConfig: RoktSdkConfig

    /**
     * Read when init builds PartnerAppConfig and whenever an embedded placement is added.
     * setFrameworkType therefore has to come before init to change the reported framework.
     */
    private var frameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android

    internal lateinit var timingsRepository: RoktTimingsRepository

    /**
     * Application-wide [CoroutineScope] used for background work.
     */
    internal lateinit var roktCoroutineApplicationScope: CoroutineScope

    /**
     * Builds a new validator on each access from the current config and orchestrator. It needs
     * roktSdkConfig, so execute reads it only after isSdkInitialised has short-circuited to true.
     */
    internal val shoppableAdsPrerequisiteValidator: ShoppableAdsPrerequisiteValidator
        get() = ShoppableAdsPrerequisiteValidator(roktSdkConfig, paymentOrchestrator)

    /**
     * Receives the init flow's completion cause, which is null on normal completion. Success needs
     * both a null cause and initState INITIALZED. For example, a flow that completes normally
     * while initState is still another value counts as a failure and is logged with a null cause.
     */
    private fun initComplete(cause: Throwable?) {
        // Stamped before the outcome is decided, so the timing is recorded for failed inits too.
        timingsRepository.setInitEndTime()
        val success = cause == null && isSdkInitialised

        if (success) {
            RoktLogger.i(TAG, "Rokt SDK initialization completed successfully")
            // The offline queue is replayed on the IO dispatcher only after a successful init.
            roktCoroutineApplicationScope.launch(ioDispatcher) {
                roktEventRepository.replayOfflineQueue()
            }
        } else {
            RoktLogger.e(TAG, "Rokt SDK initialization failed", cause)
        }

        // Only the local map is scanned here, so listeners already moved to
        // applicationStateRepository are not told about init completion.
        eventListeners.filterKeys { it.startsWith("DEFAULT_ROKT_INIT_EVENT") }
            .values.forEach {
                it.onEvent(
                    RoktEvent.InitComplete(success)
                )
            }
    }

    /**
     * Returns at once: apart from the synchronous failure path and the timing setup, all work runs
     * in a coroutine on the main dispatcher. Placeholders and fonts are held through weak
     * references.
     */
    internal fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        timeStampedViewName: String? = null,
        config: RoktConfig? = null,
        placementOptions: PlacementOptions? = null
    ) {
        RoktLogger.i(
            TAG,
            "Rokt.execute() called for viewName=$viewName attributes=$attributes " +
                "placeholders=$placeholders config=$config"
        )

        // Before init nothing is resolved, so this path only fails, synchronously, every local
        // listener whose key begins with viewName. For example, "home" also matches a key starting
        // "homepage".
        if (!isInitCalled) {
            eventListeners.filterKeys {
                it.startsWith(viewName)
            }.values.forEach {
                it.onEvent(RoktEvent.PlacementFailure())
            }
            return
        }

        // A fresh id per call. It keys the page timings and the execute state bag that
        // isExecuteSuccess looks up later.
        val pageSelectionId = UUID.randomUUID().toString()

        timingsRepository.resetPageTimings(pageSelectionId)
        timingsRepository.setSelectionStartTime(pageSelectionId)
        // Joint placement data is recorded only when placement options were supplied.
        placementOptions?.let {
            timingsRepository.setJointSdkSelectPlacements(
                pageSelectionId,
                it.jointSdkSelectPlacements
            )
        }

        roktCoroutineApplicationScope.launch(mainDispatcher) {
            // Lets an execute that follows init wait for the init flow instead of failing. If the
            // launched init coroutine has not yet assigned initJob, it is still null and no wait
            // happens.
            if (!isSdkInitialised && initJob?.isActive == true) {
                initJob?.join()
            }

            // Falls back to the first live placeholder whose context resolves to an activity. This
            // matters after the Application overload of init, which never sets currentActivity.
            if (applicationStateRepository.currentActivity.get() == null) {
                attemptSetActivityContextFromPlaceholders(placeholders)
            }

            // Validate shoppable ads prerequisites
            if (isSdkInitialised &&
                !shoppableAdsPrerequisiteValidator.validate(
                    viewName = viewName,
                    attributes = attributes,
                    executeCallback = ::notifyPlacementFailure
                )
            ) {
                // notifyPlacementFailure is handed to the validator as its callback; this branch
                // itself sends nothing more.
                return@launch
            }

            // SDK Execution Gate
            if (isSdkInitialised && applicationStateRepository.currentActivity.get() != null) {
                // Register the Execute state so we can restore it
                applicationStateRepository.addExecuteStateBag(
                    pageSelectionId = pageSelectionId,
                    viewName = viewName,
                    attributes = attributes ?: emptyMap(),
                    placeholders = placeholders
                )

                // A mode is built only when the config sets a color mode or edge-to-edge. For
                // example, colorMode null with edgeToEdgeDisplay true gives
                // PartnerAppConfigMode(SYSTEM, true); when both are null, the result is null and
                // the device provider receives a null color mode.
                val partnerAppConfigMode = if (config?.colorMode != null || config?.edgeToEdgeDisplay != null) {
                    PartnerAppConfigMode(
                        colorMode = when (config?.colorMode) {
                            RoktConfig.ColorMode.LIGHT -> ColorMode.LIGHT
                            RoktConfig.ColorMode.DARK -> ColorMode.DARK
                            else -> ColorMode.SYSTEM
                        },
                        edgeToEdgeDisplay = config.edgeToEdgeDisplay
                    )
                } else {
                    null
                }

                // The partner cache config is null when no cacheConfig was supplied.
                val partnerCacheConfig = config?.cacheConfig?.toPartnerCacheConfig()

                // The catch sits upstream of onStart and collect, so it handles only failures from
                // getExperience itself. Exceptions thrown in the onStart or collect blocks
                // propagate to the launched coroutine. onStart stamps the request start and posts
                // the EXECUTE diagnostic before collection begins.
                experienceRepository.getExperience(
                    viewName = viewName,
                    attributes = attributes,
                    partnerCacheConfig = partnerCacheConfig,
                    environmentColorMode = deviceConfigurationProvider.getColorMode(partnerAppConfigMode?.colorMode),
                    pageSelectionId = pageSelectionId
                ).catch {
                    roktDiagnosticRepository.postDiagnostics(
                        errorType = DiagnosticErrorTypeModel.MAPPING,
                        message = "Failed to map experience for Id: $viewName"
                    )
                    // Uses the timestamped name when one was supplied, and viewName otherwise.
                    notifyPlacementFailure(viewName = timeStampedViewName ?: viewName)
                }.onStart {
                    timingsRepository.setExperiencesRequestStartTime(pageSelectionId)
                    roktDiagnosticRepository.postDiagnostics(
                        errorType = DiagnosticErrorTypeModel.EXECUTE,
                        message = "Called Execute for view - $viewName"
                    )
                }.collect { model ->
                    captureEventTimeStamps(model.experienceResponse, pageSelectionId)

                    // Every emitted model has its end times stamped first, whichever branch is
                    // taken below.
                    when (model) {
                        is ExecuteExperience -> {
                            // Runs before executeUxHelper, so restored sent-event hashes and
                            // real-time events are in the event repository before any plugin load
                            // event is posted.
                            handleExperienceCache(
                                viewName = viewName,
                                attributes = attributes,
                                partnerCacheConfig = partnerCacheConfig
                            )

                            // fullScreen is left at its default here; executeUxHelper sets it per
                            // overlay plugin through copy.
                            val partnerDataInfo = PartnerDataInfo(
                                viewName = viewName,
                                selectionId = pageSelectionId,
                                attributes = attributes,
                                fontTypefaces = fontTypefaces,
                                partnerCacheConfig = partnerCacheConfig,
                                placeholders = placeholders,
                                placementOptions = placementOptions
                            )

                            executeUxHelper(
                                partnerDataInfo = partnerDataInfo,
                                plugins = model.experienceResponse.plugins,
                                sessionId = model.sessionId,
                                placeholders = placeholders,
                                partnerAppConfigMode = partnerAppConfigMode
                            )
                        }
                        is ExperienceInitializationError -> {
                            // This branch notifies under the plain viewName, even when a
                            // timestamped name was given.
                            notifyPlacementFailure(viewName = viewName)
                        }
                        else -> {
                            notifyPlacementFailure(viewName = timeStampedViewName ?: viewName)
                        }
                    }
                }
            } else {
                // SDK not initialised or no current activity: notify any listeners registered
                // under this viewName that the experience cannot render.
                eventListeners.filterKeys {
                    it.startsWith(viewName)
                }.values.forEach {
                    it.onEvent(RoktEvent.PlacementFailure())
                }
                // roktSdkConfig is set at this point because the early isInitCalled check passed.
                // The message comes from the current init state and is posted at INFO severity.
                roktDiagnosticRepository.postDiagnostics(
                    errorType = DiagnosticErrorTypeModel.NOT_INITIALIZED,
                    message = roktSdkConfig.initState.message,
                    severity = SeverityModel.INFO
                )
            }
        }
    }

    /**
     * Uses the activity's application to build the graph, starts the init flow, and records the
     * activity as the current one.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap()
    ) {
        RoktLogger.i(
            TAG,
            "Rokt.init() called with Activity, appVersion=$appVersion, " +
                "roktSdkVersion=6.0.1 " +
                "osVersion=${RoktBuildConfig.versionRelease} " +
                "frameworkType=${frameworkType.getFrameworkTypeString()}"
        )
        // Must run first, because it assigns timingsRepository, the dispatchers and the scope used
        // by the next lines.
        initializeAppProvider(
            application = activity.application,
            appConfig = PartnerAppConfig(
                packageName = activity.application.packageName,
                frameworkVersion = frameworkType.getFrameworkTypeString(),
                appVersion = appVersion,
                token = roktTagId,
                osVersion = RoktBuildConfig.versionRelease,
                sdkVersion = "6.0.1",
                layoutSchema = getLayoutSchemaHeaderVersion(),
                deviceName = RoktBuildConfig.deviceName,
                mParticleSdkVersion = null,
                mParticleKitVersion = null
            )
        )
        timingsRepository.setInitStartTime()
        // launchIn(this) makes the init flow a child of this coroutine. onCompletion passes the
        // cause to initComplete, and that cause includes cancellation.
        roktCoroutineApplicationScope.launch(mainDispatcher) {
            initJob = initRequestHandler
                .init(
                    preBundledFonts = fontPostScriptNames,
                    fontMap = fontFilePathMap
                )
                .onCompletion {
                    this@RoktInternalImplementation.initComplete(it)
                }.launchIn(this)
        }

        // Held weakly, so the SDK does not keep the activity alive.
        applicationStateRepository.currentActivity = WeakReference(activity)
    }

    /**
     * Works like the Activity overload, but also forwards the two extra version strings into the
     * config and never sets currentActivity.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        mParticleSdkVersion: String? = null,
        mParticleKitVersion: String? = null
    ) {
        RoktLogger.i(
            TAG,
            "Rokt.init() called with Application, appVersion=$appVersion"
        )
        initializeAppProvider(
            application = application,
            appConfig = PartnerAppConfig(
                packageName = application.packageName,
                frameworkVersion = frameworkType.getFrameworkTypeString(),
                appVersion = appVersion,
                token = roktTagId,
                osVersion = RoktBuildConfig.versionRelease,
                sdkVersion = "6.0.1",
                layoutSchema = getLayoutSchemaHeaderVersion(),
                deviceName = RoktBuildConfig.deviceName,
                mParticleSdkVersion = mParticleSdkVersion,
                mParticleKitVersion = mParticleKitVersion
            )
        )
        timingsRepository.setInitStartTime()
        roktCoroutineApplicationScope.launch(mainDispatcher) {
            initJob = initRequestHandler
                .init(
                    preBundledFonts = fontPostScriptNames,
                    fontMap = fontFilePathMap
                )
                .onCompletion {
                    this@RoktInternalImplementation.initComplete(it)
                }.launchIn(this)
        }
    }

    /**
     * Returns the orchestrator's accept or reject result unchanged, logging it at info level or
     * error level.
     */
    internal fun registerPaymentExtension(paymentExtension: PaymentExtension, config: Map<String, String>): Boolean {
        val accepted = paymentOrchestrator.register(paymentExtension, config)
        if (accepted) {
            RoktLogger.i(TAG, "Rokt: Registered PaymentExtension '${paymentExtension.id}'.")
        } else {
            RoktLogger.e(
                TAG,
                "Rokt: PaymentExtension '${paymentExtension.id}' registration rejected; check supplied config."
            )
        }
        return accepted
    }

    /**
     * The base URL comes from the current environment, so setEnvironment has to be called before
     * init to have any effect. The local eventListeners map is passed into the component, and both
     * enrichers share the orchestrator and store held by this class.
     */
    private fun initializeAppProvider(application: Application, appConfig: PartnerAppConfig) {
        appComponent = ApplicationComponent(
            baseComponent = DataComponent(
                commonComponent = CommonComponent(application.baseContext),
                appConfig = appConfig,
                baseUrl = getApiBaseUrl(),
                appContext = application.baseContext,
                attributeEnrichers = listOf(
                    PaymentAttributeEnricher(paymentOrchestrator),
                    GooglePayAttributeEnricher(googlePayCapabilityStore)
                )
            ),
            eventListeners
        )
        // Must precede the capability checker start, which needs the scope and IO dispatcher that
        // initialiseDependency assigns.
        initialiseDependency(appComponent)
        // Start the Google Pay capability probe on the application scope.
        googlePayCapabilityChecker.start(
            context = application.baseContext,
            coroutineApplicationScope = roktCoroutineApplicationScope,
            ioDispatcher = ioDispatcher
        )
        // The lifecycle observers are registered after dependency resolution because the flush
        // observer needs roktEventRepository.
        ActivityLifeCycleObserver.register(application)
        EventFlushLifeCycleObserver(roktEventRepository).observe(
            context = application.baseContext,
            lifeCycle = ProcessLifecycleOwner.get().lifecycle
        )
    }

    /**
     * Resolves each dependency from the component. The two dispatchers share a type and are told
     * apart by the "MAIN" and "IO" qualifiers.
     */
    private fun initialiseDependency(appComponent: ApplicationComponent) {
        experienceRepository = appComponent.get(RoktExperienceRepository::class.java)
        viewStateRepository = appComponent.get(RoktViewStateRepository::class.java)
        initRequestHandler = appComponent.get(InitHandler::class.java)
        applicationStateRepository = appComponent.get(ApplicationStateRepository::class.java)
        roktEventRepository = appComponent.get(RoktEventRepository::class.java)
        roktDiagnosticRepository = appComponent.get(RoktDiagnosticRepository::class.java)
        timingsRepository = appComponent.get(RoktTimingsRepository::class.java)
        mainDispatcher = appComponent.get(CoroutineDispatcher::class.java, "MAIN")
        ioDispatcher = appComponent.get(CoroutineDispatcher::class.java, "IO")
        roktSdkConfig = appComponent.get(RoktSdkConfig::class.java)
        deviceConfigurationProvider = appComponent.get(DeviceConfigurationProvider::class.java)
        domainMapper = appComponent.get(DomainMapper::class.java)
        roktCoroutineApplicationScope = appComponent.get(CoroutineScope::class.java)
        // A single CartApi instance is bound both to the orchestrator and to the built-in handler.
        val cartApi = appComponent.get(CartApi::class.java)
        paymentOrchestrator.bindCartApi(cartApi)
        paymentOrchestrator.bindDiagnostics(roktDiagnosticRepository)
        paymentOrchestrator.bindBuiltInPayPalHandler(
            BuiltInPayPalHandler(
                preferenceUtil = appComponent.get(PreferenceUtil::class.java),
                coroutineScope = roktCoroutineApplicationScope,
                ioDispatcher = ioDispatcher
            ).also { it.bindCartApi(cartApi) }
        )
    }

    private fun attemptSetActivityContextFromPlaceholders(
        placeholders: Map<String, WeakReference<Widget>>?
    ) {
        // mapNotNull resolves every entry before firstOrNull picks one, in map iteration order.
        // Cleared references and non-activity contexts are skipped, and with no match
        // currentActivity stays as it was.
        placeholders?.values?.mapNotNull { it.get()?.context?.findActivity() }?.firstOrNull()
            ?.let { activity ->
                applicationStateRepository.currentActivity = WeakReference(activity)
            }
    }

    /**
     * Routes each plugin by its display preset. FullScreen and BottomSheet open the modal
     * activity; any other preset goes to the placeholder keyed by targetElementSelector. For
     * example, with two plugins where the overlay finds no activity and the embedded one finds its
     * widget, one failure carrying the plugin id is sent, pluginRendered becomes true, and the
     * response is cached.
     */
    private suspend fun executeUxHelper(
        partnerDataInfo: PartnerDataInfo,
        plugins: List<ExperiencePluginContainer>?,
        sessionId: String,
        placeholders: Map<String, WeakReference<Widget>>?,
        partnerAppConfigMode: PartnerAppConfigMode?
    ) {
        // Both a null and an empty list fail all listeners for the view. An empty list then falls
        // through the loop with nothing rendered and no caching.
        if (plugins.isNullOrEmpty()) {
            applicationStateRepository.getAllEventListener(partnerDataInfo.viewName).forEach {
                it.onEvent(RoktEvent.PlacementFailure())
            }
        }

        if (plugins == null) return
        var pluginRendered = false

        plugins.forEach {
            // The load-start event is posted for every plugin, including ones that then fail on
            // preset, activity or placeholder.
            roktEventRepository.postEvent(
                eventType = EventTypeModel.SignalLoadStart,
                sessionId = sessionId,
                instanceGuid = it.plugin.config.instanceGuid,
                partnerGuid = it.plugin.config.token
            )
            val displayPreset = it.plugin.config.displayPreset
            val pluginId = it.plugin.id
            if (displayPreset == null) {
                handlePluginFailure(
                    partnerDataInfo.viewName,
                    pluginId,
                    sessionId,
                    "No valid display preset"
                )
            } else {
                // Both overlay presets open the modal activity; fullScreen is true only for
                // FullScreen, so BottomSheet gets false.
                if (displayPreset == LayoutDisplayPreset.FullScreen ||
                    displayPreset == LayoutDisplayPreset.BottomSheet
                ) {
                    // Overlay case
                    val currentActivity = applicationStateRepository.currentActivity.get()

                    if (currentActivity != null) {
                        RoktModalActivity.startActivity(
                            context = currentActivity,
                            partnerDataInfo = partnerDataInfo.copy(fullScreen = displayPreset == LayoutDisplayPreset.FullScreen),
                            pluginId = pluginId
                        )
                        pluginRendered = true
                    } else {
                        handlePluginFailure(
                            partnerDataInfo.viewName,
                            pluginId,
                            sessionId,
                            "No current activity to display Overlay Activity"
                        )
                    }
                } else {
                    // Embedded placeholder case
                    val viewV2 = placeholders?.get(it.plugin.targetElementSelector)?.get()

                    // The placeholder's weak reference may already be cleared; that case is
                    // treated the same as a missing selector.
                    if (viewV2 != null) {
                        viewV2.addViewV2(
                            viewName = partnerDataInfo.viewName,
                            selectionId = partnerDataInfo.selectionId,
                            pluginId = pluginId,
                            targetElementSelector = it.plugin.targetElementSelector,
                            attributes = partnerDataInfo.attributes,
                            partnerAppConfigMode = partnerAppConfigMode,
                            partnerCacheConfig = partnerDataInfo.partnerCacheConfig,
                            placementOptions = partnerDataInfo.placementOptions,
                            frameworkType = frameworkType
                        )
                        pluginRendered = true
                    } else {
                        handlePluginFailure(
                            partnerDataInfo.viewName,
                            pluginId,
                            sessionId,
                            "No matching embedded placeholder"
                        )
                    }
                }
            }
        }

        // Cache the experience response only if at least one plugin rendered.
        if (pluginRendered) {
            experienceRepository.cacheExperienceResponse(
                partnerDataInfo.viewName,
                partnerDataInfo.attributes,
                partnerDataInfo.partnerCacheConfig
            )
        }
    }

    /**
     * Sends each listener for the view a failure carrying the plugin id, then posts an EXECUTE
     * diagnostic whose callstack holds the given reason text.
     */
    private suspend fun handlePluginFailure(
        viewName: String,
        pluginId: String,
        sessionId: String,
        callStack: String
    ) {
        applicationStateRepository.getAllEventListener(viewName).forEach {
            it.onEvent(RoktEvent.PlacementFailure(pluginId))
        }
        roktDiagnosticRepository.postDiagnostics(
            errorType = DiagnosticErrorTypeModel.EXECUTE,
            callstack = callStack,
            sessionId = sessionId
        )
    }

    /**
     * Restores the sent-event hashes and real-time events only when a cached view state exists.
     * The CACHE_HIT diagnostic is posted every time this runs.
     */
    private suspend fun handleExperienceCache(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?
    ) {
        val viewState = viewStateRepository.getExperiencesViewState(
            viewName,
            attributes,
            partnerCacheConfig
        )

        viewState?.let {
            roktEventRepository.updateSentEventHashes(it.sentEventHashes)
            roktEventRepository.restoreRealTimeEvents(it.realTimeEvents)
        }

        // The keys come from cacheAttributes, or from attributes when cacheAttributes is empty.
        // For example, empty cacheAttributes with attributes {email, country} gives "[email,
        // country]". With no cache config, both values become the string "null".
        roktDiagnosticRepository.postDiagnostics(
            errorType = DiagnosticErrorTypeModel.CACHE_HIT,
            message = String.format("Cache hit for view - %s", viewName),
            severity = SeverityModel.INFO,
            metaData = mapOf(
                "cacheDuration" to
                    partnerCacheConfig?.cacheDurationInSeconds.toString(),
                "cacheAttributeKeys" to
                    ((partnerCacheConfig?.cacheAttributes?.ifEmpty { attributes })?.keys.toString())
            )
        )
    }

    /**
     * Only read when init builds the base URL, so a later change does not affect an existing
     * graph.
     */
    internal fun setEnvironment(environment: Rokt.Environment) {
        this.environment = environment
    }

    internal fun getEnvironment(): Rokt.Environment? = environment

    /**
     * null resolves to the same base as Prod. For Custom, the supplied url is used as it stands.
     */
    private fun getApiBaseUrl() = when (this.environment) {
        Rokt.Environment.Stage -> "https://apps.stage.sdk-vendor.example"
        Rokt.Environment.Prod -> "https://apps.sdk-vendor.example"
        Rokt.Environment.ProdDemo -> "https://mobile-api-demo.sdk-vendor.example"
        is Rokt.Environment.Custom -> (environment as Rokt.Environment.Custom).url
        Rokt.Environment.Test -> ""
        null -> "https://apps.sdk-vendor.example"
    }

    /**
     * Relies on init having run, because applicationStateRepository is lateinit.
     */
    internal fun close() {
        applicationStateRepository.closeOverlays()
    }

    /**
     * Stamps the current wall-clock time on the execute state bag for this id. When no bag exists,
     * nothing happens.
     */
    private fun updateEventEndTimestamp(pageSelectionId: String) {
        applicationStateRepository.getExecuteStateBag(pageSelectionId)?.let {
            it.eventEndTimeStamp = System.currentTimeMillis()
        }
    }

    /**
     * Ignored before init and for blank ids.
     */
    fun setSessionId(sessionId: String) {
        if (isInitCalled && sessionId.isNotBlank()) {
            experienceRepository.updateSessionId(sessionId)
        }
    }

    /**
     * Returns null before init; otherwise returns whatever the repository yields.
     */
    fun getSessionId(): String? {
        if (!isInitCalled) return null
        return experienceRepository.getCurrentSessionIdWithoutExpiring()
    }

    @Suppress("BooleanPropertyNaming")
    internal val isSdkInitialised: Boolean
        get() = isInitCalled && roktSdkConfig.initState == InitState.INITIALZED

    internal val isInitCalled: Boolean
        get() = this::appComponent.isInitialized && this::roktSdkConfig.isInitialized

    /**
     * Produces the framework string placed in PartnerAppConfig and in the init log line.
     */
    private fun Rokt.SdkFrameworkType.getFrameworkTypeString(): String =
        when (this) {
            Rokt.SdkFrameworkType.Android -> "android"
            Rokt.SdkFrameworkType.Cordova -> "cordova"
            Rokt.SdkFrameworkType.Flutter -> "flutter"
            Rokt.SdkFrameworkType.ReactNative -> "reactNative"
            Rokt.SdkFrameworkType.Maui -> "maui"
        }

    /**
     * Affects only later init calls and later embedded placements.
     */
    fun setFrameworkType(frameworkType: Rokt.SdkFrameworkType) {
        this.frameworkType = frameworkType
    }

    /**
     * Before initialisation, the listener goes into the local map and any lifecycle is dropped.
     * Afterwards it goes to applicationStateRepository, and the lifecycle is stored in
     * tempLifecycleMap under the same key.
     */
    internal fun registerRoktEventListener(
        roktEventListener: RoktEventListener,
        timeStampedViewName: String,
        lifecycle: Lifecycle? = null
    ) {
        if (isSdkInitialised) {
            applicationStateRepository.addEventListener(timeStampedViewName, roktEventListener)
            lifecycle?.let {
                applicationStateRepository.tempLifecycleMap[timeStampedViewName] = it
            }
        } else {
            eventListeners[timeStampedViewName] = roktEventListener
        }
    }

    internal fun unregisterRoktEventListener(timeStampedViewName: String) {
        if (isSdkInitialised) {
            applicationStateRepository.removeEventListeners(timeStampedViewName)
        }
        // Always removes from the local map as well, since the listener may have been registered
        // there before init.
        eventListeners.remove(timeStampedViewName)
    }

    /**
     * execute adds a state bag only after passing its gate, so this is false for an execute that
     * failed early.
     */
    internal fun isExecuteSuccess(selectionId: String) =
        isSdkInitialised && applicationStateRepository.getExecuteStateBag(selectionId) != null

    /**
     * A null response still stamps both end times; the session attributes are then recorded as
     * nulls.
     */
    private fun captureEventTimeStamps(
        experienceResponse: Experience?,
        pageSelectionId: String
    ) {
        timingsRepository.setExperiencesRequestEndTime(pageSelectionId)
        timingsRepository.setSelectionEndTime(pageSelectionId)
        timingsRepository.setSessionAttributes(
            pageSelectionId,
            sessionId = experienceResponse?.sessionId,
            pageId = experienceResponse?.pageContext?.pageId,
            pageInstanceGuid = experienceResponse?.pageContext?.pageInstanceGuid
        )
    }

    internal fun events(
        viewName: String = "",
        isGlobal: Boolean = false,
        viewNameAlreadyTimeStamped: Boolean = false,
        onListenerRegistered: ((String) -> Unit)? = null
    ): Flow<RoktEvent> = callbackFlow {
        // Global collectors share one fixed key. Otherwise, unless the name is already
        // timestamped, a random UUID is appended so that each collector gets its own key. For
        // example, "checkout" becomes the prefix, then "checkout", then the UUID.
        val timeStampedViewNameOrInitKey = when {
            isGlobal ->
                RoktConstants.ROKT_LISTENER_INIT_EVENT
            viewNameAlreadyTimeStamped ->
                viewName
            else ->
                RoktConstants.ROKT_LISTENER_INIT_EVENT_PREFIX + viewName + UUID.randomUUID().toString()
        }

        registerRoktEventListener(
            roktEventListener = RoktEventListener { event ->
                RoktLogger.v(action = "callbackFlow", message = "event: $event")
                // trySend does not suspend; its result is ignored.
                trySend(event)
            },
            timeStampedViewName = timeStampedViewNameOrInitKey
        )

        // Before init, applicationStateRepository is an unset lateinit and reading it throws;
        // runCatching turns that into an empty name, so the callback is skipped.
        val tempViewNameFromExecution = runCatching {
            applicationStateRepository.tempExecutionViewName
        }.getOrDefault("")
        if (tempViewNameFromExecution.isNotEmpty()) {
            onListenerRegistered?.invoke(tempViewNameFromExecution)
        }

        // Keeps the flow open until the collector cancels, then removes the listener under the
        // same key.
        awaitClose {
            RoktLogger.v(action = "eventFlow", message = "Callback Flow Destroyed!")
            unregisterRoktEventListener(timeStampedViewNameOrInitKey)
        }
    }

    /**
     * Fails only the listeners held by applicationStateRepository; the event carries the view
     * name.
     */
    private fun notifyPlacementFailure(viewName: String) {
        applicationStateRepository.getAllEventListener(viewName).forEach {
            it.onEvent(RoktEvent.PlacementFailure(viewName))
        }
    }

    /**
     * Reports a finalized purchase to the event repository. No-op if the SDK is not initialised.
     */
    fun purchaseFinalized(identifier: String, catalogItemId: String, success: Boolean) {
        // isSdkInitialised is checked first, so the lateinit scope is read only after init. launch
        // gets no dispatcher and runs on the scope's own context.
        if (isSdkInitialised && roktCoroutineApplicationScope.isActive) {
            roktCoroutineApplicationScope.launch {
                roktEventRepository.postPurchaseEvent(
                    identifier = identifier,
                    catalogItemId = catalogItemId,
                    success = success
                )
            }
        }
    }
}
