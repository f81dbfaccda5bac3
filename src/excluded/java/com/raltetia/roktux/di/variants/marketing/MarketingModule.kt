/*
 * Registers a builder for MarketingViewModelFactory that combines the constructor's offer number
 * and state map with a resolved ModelMapper and a dispatcher.
 */
package com.raltetia.roktux.di.variants.marketing

import com.raltetia.core.di.Module
import com.raltetia.modelmapper.mappers.ModelMapper
import com.raltetia.roktux.viewmodel.variants.MarketingViewModel
import kotlinx.coroutines.CoroutineDispatcher

class MarketingModule(
    currentOffer: Int,
    customState: MutableMap<String, Int>,
) : Module() {
    init {
        provideModuleScoped<MarketingViewModel.MarketingViewModelFactory> {
            MarketingViewModel.MarketingViewModelFactory(
                currentOffer,
                get<ModelMapper>(),
                get<CoroutineDispatcher>("IO"),
                customState,
            )
        }
    }
}
