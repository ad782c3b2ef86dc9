package de.evdavan.countrycount.ui

import android.content.Context

/**
 * Sorter for the Big Mac Index, read from bigmac.json.
 */
class BigMacSorter(context: Context) : JsonBasedSorter(
    context = context,
    id = "bigmac",
    name = "Big Mac Index",
    jsonFileName = "bigmac.json"
)
