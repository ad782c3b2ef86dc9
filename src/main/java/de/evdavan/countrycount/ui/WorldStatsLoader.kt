/*
 * Loads parsed world statistics into a shared Compose state, which recomposes any readers of that
 * state.
 */
package de.evdavan.countrycount.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import de.evdavan.countrycount.data.WorldStatCountry
import de.evdavan.countrycount.data.parseWorldStats

class WorldStatsLoader(
    private val context: Context,
    private val worldStats: MutableState<List<WorldStatCountry>>
) {
    fun load() {
        try {
            // The assignment runs only after parsing returns, so an exception leaves the previous
            // list in place.
            worldStats.value = parseWorldStats(context)
        } catch (e: Exception) {
            // Print the error so it shows up in Logcat
            e.printStackTrace()
        }
    }
}
