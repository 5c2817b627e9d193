/*
 * Holds the Gson-mapped response to a credit card removal, with a result flag, error text, an
 * error list and an error code.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers that omit errors get an empty array, and the generated equals compares the arrays
 * by reference rather than by content.
 */
data class RemoveCreditCardBean(
        @SerializedName("result") var result: Boolean,
        @SerializedName("error") var error: String,
        @SerializedName("errors") var errors: Array<String> = emptyArray(),
        @SerializedName("errorCode") var errorCode: Int) {
}
