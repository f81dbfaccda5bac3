/*
 * Binds a value by building a PlaceholderReplacer from all four arguments and returning its
 * bindData result; the class keeps no state between calls.
 */
package com.raltetia.modelmapper.data

import com.raltetia.modelmapper.uimodel.OfferModel

internal class DataBindingImpl : DataBinding {
    override fun bindValue(
        value: String,
        contextKey: String?,
        offerModel: OfferModel?,
        itemIndex: Int
    ): BindData {
        return PlaceholderReplacer(value, contextKey, offerModel, itemIndex).bindData()
    }
}
