/*
 * Supplies the id "epi", a title and a JSON file name to JsonBasedSorter.
 */
package de.evdavan.countrycount.ui

import android.content.Context

class EpiSorter(context: Context) : JsonBasedSorter(context, "epi", "Environmental Performance Index", "epi.json")
