/*
 * Serializable field key with its validators; a missing validateOnChange decodes as null.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ValidatorFieldConfig(
    val validationFieldKey: String,
    val validators: List<InputValidation>,
    val validateOnChange: Boolean? = null,
)
