/*
 * Builds the dependency scope for one SDK session by pairing a RoktSdkModule with the
 * application-level component it resolves shared types from.
 */
package com.raltetia.roktsdk.di

import com.raltetia.core.di.Component
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.ShoppableAdsPrerequisiteValidator
import com.raltetia.roktsdk.di.application.ApplicationComponent

/**
 * RoktSdkModule calls get for ApplicationStateRepository, which only ApplicationModule provides,
 * so the ApplicationComponent is passed in the second list.
 */
internal class RoktSdkComponent(
    component: ApplicationComponent,
    pluginId: String,
    partnerDataInfo: PartnerDataInfo,
    shoppableAdsPrerequisiteValidator: ShoppableAdsPrerequisiteValidator
) : Component(listOf(RoktSdkModule(pluginId, partnerDataInfo, shoppableAdsPrerequisiteValidator)), listOf(component))
