/*
 * Contract for turning a raw value into BindData for one item index.
 */
package com.raltetia.modelmapper.data

import com.raltetia.modelmapper.uimodel.OfferModel

internal interface DataBinding {
    fun bindValue(value: String, contextKey: String?, offerModel: OfferModel?, itemIndex: Int): BindData
}
