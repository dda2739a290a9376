/*
 * Keeps ad ids keyed by ad name, which initAdInfo fills from data FakerAssetsUtil must already
 * have loaded.
 */
package com.obnodex.sdk.common

import com.obnodex.sdk.common.utils.FakerAssetsUtil

object Const {

    // Ad name to ad id, from the ad_info object of the SDK's data
    val AD_INFO = mutableMapOf<String, String>()

    fun initAdInfo() {
        // Cleared first, so no data or no ad_info leaves the map empty.
        AD_INFO.clear()
        val adInfo = FakerAssetsUtil.getData()?.optJSONObject("ad_info") ?: return
        adInfo.keys().forEach {
            AD_INFO[it] = adInfo.getString(it)
        }
    }
}
