/*
 * Reads faker_data.json from the app's assets into one shared JSONObject that getData hands out.
 * It stays null before initData runs.
 */
package com.obnodex.sdk.common.utils

import android.content.Context
import android.util.Log
import org.json.JSONObject

object FakerAssetsUtil {

    private const val TAG = "FakerAssetsUtil"
    private const val DATA_FILE = "faker_data.json"

    private var mData: JSONObject? = null

    /**
     * Reads the SDK's data from the app's assets. A missing or unreadable file leaves no data.
     */
    fun initData(context: Context) {
        // A failed read sets the data back to null, so callers never see data from an earlier
        // read.
        mData = try {
            JSONObject(context.assets.open(DATA_FILE).bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            Log.e(TAG, "Faker.Assets read data error --> $DATA_FILE", e)
            null
        }
    }

    fun getData(): JSONObject? = mData
}
