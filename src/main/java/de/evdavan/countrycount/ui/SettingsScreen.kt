/*
 * Lists the three settings pages: Main, ImportExport and Info.
 */
package de.evdavan.countrycount.ui

enum class SettingsScreen {
    Main,
    ImportExport,
    Info
}
