/*
 * Holds the Gson-mapped result of an update check: whether an update is needed, whether it is
 * forced, and the app link.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.SerializedName

data class NeedUpdateBean(@SerializedName("needUpdate") var needUpdate: Boolean,
                          @SerializedName("forceUpdate") var needForceUpdate: Boolean,
                          @SerializedName("appLink") var appLink: String)
