/*
 * Supplies the id "hdi", a title and a JSON file name to JsonBasedSorter.
 */
package de.evdavan.countrycount.ui

import android.content.Context

class HdiSorter(context: Context) : JsonBasedSorter(context, "hdi", "Human Development Index", "hdi.json")
