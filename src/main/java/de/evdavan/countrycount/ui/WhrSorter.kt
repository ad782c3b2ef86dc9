package de.evdavan.countrycount.ui

import android.content.Context

/**
 * Sorts countries by their rank in the World Happiness Report.
 */
class WhrSorter(context: Context) : JsonBasedSorter(
    context = context,
    id = "whr",
    name = "World Happiness Report",
    jsonFileName = "whr.json"
)
