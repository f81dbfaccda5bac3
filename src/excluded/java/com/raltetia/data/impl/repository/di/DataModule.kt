/*
 * Registers factories for the SDK's data layer in a dependency container. Concrete repositories,
 * stores and helpers are registered under their own class with provideModuleScoped. Each public
 * data interface is then bound with provide to a lambda that fetches the matching concrete
 * registration. Constructor arguments come from get, some by qualifier such as "IO", "MAIN" or
 * "DIAGNOSTIC", so the graph is wired by requested type rather than by the order written. The tag
 * id reaches only the two session classes, and the attribute enrichers reach only the layout
 * repository.
 */
package com.raltetia.data.impl.repository.di

import android.content.Context

import com.raltetia.common.api.RoktLifeCycleObserver
import com.raltetia.core.di.Module
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.data.api.AttributeEnricher
import com.raltetia.data.api.DomainMapper
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktFontRepository
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.data.impl.repository.RoktCoroutineApplicationScope
import com.raltetia.data.impl.repository.RoktDiagnosticRepositoryImpl
import com.raltetia.data.impl.repository.RoktFontRepositoryImpl
import com.raltetia.data.impl.repository.RoktTimingsRepositoryImpl
import com.raltetia.data.impl.repository.SessionStore
import com.raltetia.data.impl.repository.mapper.DomainMapperImpl
import com.raltetia.data.impl.repository.txn.EventRepositoryImpl
import com.raltetia.data.impl.repository.txn.InitRepositoryImpl
import com.raltetia.data.impl.repository.txn.LayoutRepositoryImpl
import com.raltetia.data.impl.repository.txn.OfflineEventQueueStore
import com.raltetia.data.impl.repository.txn.RealTimeEventStore
import com.raltetia.data.impl.repository.txn.SessionManager
import com.raltetia.data.impl.repository.txn.ViewStateRepositoryImpl
import com.raltetia.network.CacheDataService
import com.raltetia.network.RoktNetworkDataSource
import com.raltetia.network.txn.CacheDataSource
import com.raltetia.network.txn.EventsDataSource
import com.raltetia.network.txn.api.RoktApi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * Context is kept as a property for the PreferenceUtil factory; roktTagId and attributeEnrichers
 * are plain constructor parameters captured by the factory lambdas in the init block.
 */
public class DataModule(
    private val context: Context,
    roktTagId: String,
    attributeEnrichers: List<AttributeEnricher>,
) : Module() {
    /**
     * Some factories here ask for types that are registered further down. The wiring therefore
     * depends on each lambda running only when its type is requested, not while this block is
     * registering them.
     */
    init {
        provideModuleScoped<PreferenceUtil> { PreferenceUtil(context) }
        provideModuleScoped<TimeProvider> { TimeProvider() }

        // SessionStore and SessionManager both receive the same roktTagId, so for one DataModule
        // instance both session classes work against the same tag.
        provideModuleScoped<SessionStore> {
            SessionStore(
                timeProvider = get<TimeProvider>(),
                sdkConfig = get<RoktSdkConfig>(),
                preferenceUtil = get<PreferenceUtil>(),
                roktTagId = roktTagId
            )
        }
        // SessionManager is registered below this factory, which is an example of the deferred
        // look-up that the init block relies on.
        provideModuleScoped<RealTimeEventStore> {
            RealTimeEventStore(get<SessionManager>())
        }
        provideModuleScoped<OfflineEventQueueStore> {
            OfflineEventQueueStore(
                cacheDataService = get<CacheDataService>(),
                json = get<Json>(),
                timeProvider = get<TimeProvider>()
            )
        }

        // Mapper dependencies
        provideModuleScoped<DomainMapperImpl> { DomainMapperImpl() }

        provideModuleScoped<SessionManager> {
            SessionManager(
                timeProvider = get<TimeProvider>(),
                preferenceUtil = get<PreferenceUtil>(),
                roktTagId = roktTagId
            )
        }

        // Init dependcies
        provideModuleScoped<InitRepositoryImpl> {
            InitRepositoryImpl(
                ioDispatcher = get<CoroutineDispatcher>("IO"),
                api = get<RoktApi>(),
                appConfig = get<PartnerAppConfig>(),
                sdkConfig = get<RoktSdkConfig>()
            )
        }

        // Layout dependencies
        provideModuleScoped<LayoutRepositoryImpl> {
            // This repository takes the widest set of inputs in the module. It is also what
            // RoktExperienceRepository resolves to, so the event repository indirectly depends on
            // it.
            LayoutRepositoryImpl(
                ioDispatcher = get<CoroutineDispatcher>("IO"),
                api = get<RoktApi>(),
                sessionManager = get<SessionManager>(),
                realTimeEventStore = get<RealTimeEventStore>(),
                timingsRepository = get<RoktTimingsRepository>(),
                appConfig = get<PartnerAppConfig>(),
                cacheDataSource = get<CacheDataSource>(),
                sdkConfig = get<RoktSdkConfig>(),
                preferenceUtil = get<PreferenceUtil>(),
                timeProvider = get<TimeProvider>(),
                attributeEnrichers = attributeEnrichers
            )
        }

        // ViewStateRepositoryImpl
        provideModuleScoped<ViewStateRepositoryImpl> {
            ViewStateRepositoryImpl(
                cacheDataSource = get<CacheDataSource>(),
                sdkConfig = get<RoktSdkConfig>()
            )
        }

        // Diagnostic dependecnies
        provideModuleScoped<RoktDiagnosticRepositoryImpl> {
            // domainMapper goes through the DomainMapper binding to DomainMapperImpl, and
            // sessionStore is the SessionStore registered at the top of this block.
            RoktDiagnosticRepositoryImpl(
                dispatcher = get<CoroutineDispatcher>("IO"),
                networkDataSource = get<RoktNetworkDataSource>(),
                domainMapper = get<DomainMapper>(),
                sessionStore = get<SessionStore>(),
            )
        }

        // Timings dependencies
        provideModuleScoped<RoktTimingsRepositoryImpl> {
            RoktTimingsRepositoryImpl(
                ioDispatcher = get<CoroutineDispatcher>("IO"),
                datasource = get<RoktNetworkDataSource>(),
                timeProvider = get<TimeProvider>()
            )
        }

        // Font dependencies
        provideModuleScoped<RoktFontRepositoryImpl> {
            RoktFontRepositoryImpl(
                datasource = get<RoktNetworkDataSource>(),
            )
        }

        // This factory is fed the "DIAGNOSTIC"-qualified scope and the diagnostic repository. The
        // resulting object is itself what an unqualified CoroutineScope request returns, through
        // the binding near the end of this block.
        provideModuleScoped<RoktCoroutineApplicationScope> {
            RoktCoroutineApplicationScope(
                mainDispatcher = get<CoroutineDispatcher>("MAIN"),
                repo = get<RoktDiagnosticRepository>(),
                scope = get<CoroutineScope>("DIAGNOSTIC"),
                lifeCycleObserver = get<RoktLifeCycleObserver>()
            )
        }

        // Event dependencies
        provideModuleScoped<EventRepositoryImpl> {
            // roktCoroutineApplicationScope asks for the unqualified CoroutineScope, which maps to
            // RoktCoroutineApplicationScope rather than the "DIAGNOSTIC" scope. Adding a qualifier
            // to this get would hand the repository a different scope.
            EventRepositoryImpl(
                roktCoroutineApplicationScope = get<CoroutineScope>(),
                ioDispatcher = get<CoroutineDispatcher>("IO"),
                datasource = get<EventsDataSource>(),
                roktDiagnosticRepository = get<RoktDiagnosticRepository>(),
                experienceRepository = get<RoktExperienceRepository>(),
                viewStateRepository = get<RoktViewStateRepository>(),
                realTimeEventStore = get<RealTimeEventStore>(),
                offlineEventQueueStore = get<OfflineEventQueueStore>(),
            )
        }

        // Each binding from here down maps a public interface onto a concrete registration above.
        // Callers asking for the interface get whatever get returns for the implementation class,
        // so swapping an implementation touches only its binding line.
        provide<DomainMapper> { get<DomainMapperImpl>() }

        provide<RoktInitRepository> { get<InitRepositoryImpl>() }

        // RoktExperienceRepository is backed by LayoutRepositoryImpl, not by a class with a
        // matching name.
        provide<RoktExperienceRepository> { get<LayoutRepositoryImpl>() }

        provide<RoktViewStateRepository> { get<ViewStateRepositoryImpl>() }

        // RoktCoroutineApplicationScope and EventRepositoryImpl both request this interface, so
        // both end up with RoktDiagnosticRepositoryImpl.
        provide<RoktDiagnosticRepository> { get<RoktDiagnosticRepositoryImpl>() }

        provide<RoktTimingsRepository> { get<RoktTimingsRepositoryImpl>() }

        provide<RoktFontRepository> { get<RoktFontRepositoryImpl>() }

        // Unqualified CoroutineScope requests, including the one in the EventRepositoryImpl
        // factory, resolve here. Qualified requests such as "DIAGNOSTIC" are made separately.
        provide<CoroutineScope> { get<RoktCoroutineApplicationScope>() }

        provide<RoktEventRepository> { get<EventRepositoryImpl>() }
    }
}
