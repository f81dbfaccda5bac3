/*
 * Serializable sealed hierarchy of input validation rules, currently with one variant, Required,
 * which wraps an InputRequiredValidation.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class InputValidation {
    /**
     * SerialName sets "Required" as this variant's type discriminator in polymorphic serialized
     * form.
     */
    @Serializable
    @SerialName("Required")
    data class Required(val value: InputRequiredValidation) : InputValidation()
}
