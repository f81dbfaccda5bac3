/*
 * Registers application-wide services for the session scopes below it. It holds the listener map
 * in ApplicationStateRepository and maps InitHandler to InitHandlerImpl. It also builds the init
 * request handler and the font manager it depends on. Repositories, utilities, the coroutine scope
 * and the "IO" dispatcher are looked up with get, since this module provides none of them.
 */
package com.raltetia.roktsdk.di.application

import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.di.Module
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.AssetUtil
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktFontRepository
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider
import com.raltetia.roktsdk.FontManager
import com.raltetia.roktsdk.InitHandler
import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.txn.InitRequestHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class ApplicationModule(
    roktEventListenerMap: Map<String, RoktEventListener>
) : Module() {
    init {
        // The listener map is handed over unchanged. DeviceConfigurationProvider here and the
        // session module's providers all fetch this repository with get.
        provideModuleScoped<ApplicationStateRepository> {
            ApplicationStateRepository(roktEventListenerMap)
        }
        provideModuleScoped<DeviceConfigurationProvider> {
            DeviceConfigurationProvider(
                applicationStateRepository = get<ApplicationStateRepository>()
            )
        }
        // Requests for InitHandler resolve to InitHandlerImpl instead of a provider lambda.
        bind<InitHandlerImpl, InitHandler>()
        // Receives both the application CoroutineScope and the IO dispatcher, plus the FontManager
        // registered below.
        provideModuleScoped<InitRequestHandler> {
            InitRequestHandler(
                roktInitRepository = get<RoktInitRepository>(),
                roktDiagnosticRepository = get<RoktDiagnosticRepository>(),
                fontManager = get<FontManager>(),
                roktSdkConfig = get<RoktSdkConfig>(),
                applicationScope = get<CoroutineScope>(),
                ioDispatcher = get<CoroutineDispatcher>("IO")
            )
        }
        // The font caching inputs (preferences, assets, time) sit beside the font repository and
        // font family store.
        provideModuleScoped<FontManager> {
            FontManager(
                dispatcher = get<CoroutineDispatcher>("IO"),
                preferenceUtil = get<PreferenceUtil>(),
                assetUtil = get<AssetUtil>(),
                timeProvider = get<TimeProvider>(),
                roktSdkConfig = get<RoktSdkConfig>(),
                roktFontRepository = get<RoktFontRepository>(),
                fontFamilyStore = get<FontFamilyStore>(),
                roktDiagnosticRepository = get<RoktDiagnosticRepository>()
            )
        }
    }
}
