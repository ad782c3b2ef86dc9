/*
 * Turns the bundled JSON array of country statistics into WorldStatCountry values, one per array
 * element and in file order.
 */
package de.evdavan.countrycount.data

import android.content.Context
import org.json.JSONArray

/**
 * Population and area (km²) of one member state, keyed by its ISO alpha-2 code.
 */
data class WorldStatCountry(
    val code: String,
    val population: Long,
    val area: Long
)

/**
 * Reads assets/world_stats.json. A missing or malformed file throws, and the caller decides what
 * to show instead.
 */
fun parseWorldStats(context: Context): List<WorldStatCountry> {
    val jsonString = context.assets.open("world_stats.json").bufferedReader().use { it.readText() }
    val array = JSONArray(jsonString)
    return (0 until array.length()).map { i ->
        val entry = array.getJSONObject(i)
        // getString and getLong throw a JSONException when a key is absent, so one incomplete
        // entry fails the whole parse and no partial list comes back.
        WorldStatCountry(entry.getString("code"), entry.getLong("population"), entry.getLong("area"))
    }
}
