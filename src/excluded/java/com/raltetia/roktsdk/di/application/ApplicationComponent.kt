/*
 * Defines the application-level scope, holding an ApplicationModule built from the listener map
 * and resolving data-layer types through the passed DataComponent.
 */
package com.raltetia.roktsdk.di.application

import com.raltetia.core.di.Component
import com.raltetia.data.impl.repository.di.DataComponent
import com.raltetia.roktsdk.RoktEventListener

internal class ApplicationComponent(
    component: DataComponent,
    roktEventListenerMap: Map<String, RoktEventListener>
) : Component(
    listOf(ApplicationModule(roktEventListenerMap)),
    listOf(component)
)
