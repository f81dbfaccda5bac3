/*
 * Registers module-scoped providers for one SDK session. The constructor values are wrapped as
 * providers first. The other providers read them through get and also pull repositories, the
 * device configuration provider and the IO dispatcher from the parent component. The state bag and
 * lifecycle observer come from ApplicationStateRepository. Resolving the view model factory
 * therefore builds the whole chain.
 */
package com.raltetia.roktsdk.di

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltetia.core.di.Module
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktExperienceRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.api.RoktViewStateRepository
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider
import com.raltetia.roktsdk.ExecuteLifeCycleObserver
import com.raltetia.roktsdk.ExecuteStateBag
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.RoktViewModel
import com.raltetia.roktsdk.ShoppableAdsPrerequisiteValidator
import kotlinx.coroutines.CoroutineDispatcher

internal class RoktSdkModule(
    pluginId: String,
    partnerDataInfo: PartnerDataInfo,
    shoppableAdsPrerequisiteValidator: ShoppableAdsPrerequisiteValidator
) : Module() {
    init {
        // Registered as a provider, not just captured, so the other lambdas can read it with get
        // like any other type.
        provideModuleScoped<PartnerDataInfo> { partnerDataInfo }
        provideModuleScoped<ShoppableAdsPrerequisiteValidator> { shoppableAdsPrerequisiteValidator }
        // The bag is looked up in ApplicationStateRepository by selectionId rather than
        // constructed here, so what it holds depends on that repository's state for the key.
        provideModuleScoped<ExecuteStateBag> {
            get<ApplicationStateRepository>().getExecuteStateBag(
                get<PartnerDataInfo>().selectionId
            )
        }
        // The observer watches the process-wide lifecycle from ProcessLifecycleOwner, not an
        // activity's. Its temporary lifecycle is keyed by viewName, a different key from the state
        // bag's selectionId.
        provideModuleScoped<ExecuteLifeCycleObserver> {
            ExecuteLifeCycleObserver(
                context = get<Context>(),
                applicationStateRepository = get<ApplicationStateRepository>(),
                partnerDataInfo = get<PartnerDataInfo>(),
                lifeCycleRegistry = ProcessLifecycleOwner.get().lifecycle,
                tempExecuteLifeCycle = get<ApplicationStateRepository>().getTempExecuteLifecycle(
                    get<PartnerDataInfo>().viewName
                )
            )
        }
        // pluginId is passed straight from the constructor, not through get. The dispatcher is the
        // one registered under the "IO" qualifier. It is the same name FontManager and
        // InitRequestHandler ask for.
        provideModuleScoped<RoktViewModel.RoktViewModelFactory> {
            RoktViewModel.RoktViewModelFactory(
                experienceRepository = get<RoktExperienceRepository>(),
                roktViewStateRepository = get<RoktViewStateRepository>(),
                roktEventRepository = get<RoktEventRepository>(),
                roktDiagnosticRepository = get<RoktDiagnosticRepository>(),
                roktTimingsRepository = get<RoktTimingsRepository>(),
                roktSdkConfig = get<RoktSdkConfig>(),
                deviceConfigurationProvider = get<DeviceConfigurationProvider>(),
                applicationStateRepository = get<ApplicationStateRepository>(),
                partnerDataInfo = get<PartnerDataInfo>(),
                pluginId = pluginId,
                executeLifecycleObserver = get<ExecuteLifeCycleObserver>(),
                shoppableAdsPrerequisiteValidator = get<ShoppableAdsPrerequisiteValidator>(),
                dispatcher = get<CoroutineDispatcher>("IO")
            )
        }
    }
}
