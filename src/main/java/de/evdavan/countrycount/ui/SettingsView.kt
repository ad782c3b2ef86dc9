/*
 * Settings navigation rests on a single remembered SettingsScreen value. The main page lists
 * entries that set it, and each subpage is wrapped in SettingsPage, whose Back button resets it to
 * Main. The import/export page opens system document pickers, runs exportVisits or importVisits in
 * the page's coroutine scope and shows the message they return. Export writes the repository's
 * visited countries as JSON. Import reads such JSON in full before marking its countries visited
 * and dating them.
 */
package de.evdavan.countrycount.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ImportExport
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.evdavan.countrycount.CountryCountApplication
import de.evdavan.countrycount.data.CountryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The settings area: a main page that opens the other SettingsScreen pages.
 */
@Composable
fun SettingsView() {
    // Plain remember, so the value is not saved across activity recreation and the settings open
    // on Main again.
    var screen by remember { mutableStateOf(SettingsScreen.Main) }
    // Shared by both subpages as their Back action.
    val onBack = { screen = SettingsScreen.Main }

    when (screen) {
        SettingsScreen.Main -> Column(modifier = Modifier.fillMaxSize()) {
            ListItem(
                headlineContent = { Text("Import/Export") },
                supportingContent = { Text("Save or restore your visited countries") },
                leadingContent = { Icon(Icons.Default.ImportExport, contentDescription = null) },
                modifier = Modifier.clickable { screen = SettingsScreen.ImportExport }
            )
            ListItem(
                headlineContent = { Text("Info") },
                supportingContent = { Text("About the app and its data") },
                leadingContent = { Icon(Icons.Default.Info, contentDescription = null) },
                modifier = Modifier.clickable { screen = SettingsScreen.Info }
            )
        }
        SettingsScreen.ImportExport -> SettingsPage("Import/Export", onBack) { ImportExportPage() }
        SettingsScreen.Info -> SettingsPage("Info", onBack) { InfoPage() }
    }
}

@Composable
private fun SettingsPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The whole page scrolls, so long content stays reachable; the title and the content share the
    // 12 dp spacing.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TextButton(onClick = onBack) {
            Icon(Icons.Default.ArrowBack, contentDescription = null)
            Text("Back")
        }
        Text(title, style = MaterialTheme.typography.titleLarge)
        content()
    }
}

@Composable
private fun ImportExportPage() {
    val context = LocalContext.current
    // Taken from the application object, so this page uses the same repository instance as the
    // rest of the app.
    val repository = (context.applicationContext as CountryCountApplication).repository
    // Tied to this page's composition: leaving the page cancels an import or export that is still
    // running.
    val scope = rememberCoroutineScope()
    // Result text of the last import or export; null shows nothing.
    var message by remember { mutableStateOf<String?>(null) }

    // A null uri means the picker was cancelled, and then nothing is written.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) scope.launch { message = exportVisits(context, repository, uri) }
    }
    // Both JSON and plain-text types are offered, so files saved under either type can be picked.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { message = importVisits(context, repository, uri) }
    }

    Text("Export writes your visited countries and their visit dates to a file; Import marks the countries of such a file visited.")
    // The suggested file name; the user can change it in the picker.
    Button(onClick = { exportLauncher.launch("country-count.json") }) { Text("Export") }
    Button(onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }) { Text("Import") }
    message?.let { Text(it, fontWeight = FontWeight.Bold) }
}

@Composable
private fun InfoPage() {
    val context = LocalContext.current
    Text("Country Count keeps track of the countries you have visited: tick them off, date your visits, see your statistics and explore the world ranked by the indexes below.")
    Text("Ranking data", style = MaterialTheme.typography.titleMedium)
    // New sorters are built on every composition. A sorter whose data failed to load carries the
    // error in its description, which then shows here.
    sorterFactories.map { it(context) }.forEach { sorter ->
        Column {
            Text(sorter.name, fontWeight = FontWeight.Bold)
            Text(sorter.description, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Writes the visited countries as a JSON array of {"code", "visitDate"} and says how many.
 */
private suspend fun exportVisits(context: Context, repository: CountryRepository, uri: Uri): String {
    // first() takes one snapshot of the visited list; visits that change afterwards are not in the
    // file.
    val visited = repository.visitedCountries.first()
    val array = JSONArray()
    // A missing visit date is written as JSON null, which importVisits reads back as null.
    visited.forEach { country ->
        array.put(JSONObject().put("code", country.code).put("visitDate", country.visitDate ?: JSONObject.NULL))
    }
    // Only the write is inside the try; a failure while reading the repository is not turned into
    // a message.
    return try {
        withContext(Dispatchers.IO) {
            // toString(2) indents by two spaces. A null stream throws at !! and becomes an "Export
            // failed" message.
            context.contentResolver.openOutputStream(uri)!!.use { it.write(array.toString(2).toByteArray()) }
        }
        "Exported ${visited.size} countries"
    } catch (e: Exception) {
        "Export failed: ${e.message}"
    }
}

/**
 * Reads a file written by exportVisits and marks its countries visited with their dates. The whole
 * file is read before anything is stored, so a file that is not such an export changes nothing.
 */
private suspend fun importVisits(context: Context, repository: CountryRepository, uri: Uri): String {
    val visits = try {
        // Reading runs on the IO dispatcher. A null stream throws at !! and is caught below as
        // "Import failed".
        val text = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)!!.use { it.bufferedReader().readText() }
        }
        // Text that is not a JSON array, or an entry that is not an object, throws a JSONException
        // here.
        val array = JSONArray(text)
        (0 until array.length()).map { i ->
            val entry = array.getJSONObject(i)
            // isNull is true both for an explicit null and for a missing key, so entries without
            // visitDate import with no date.
            val visitDate = if (entry.isNull("visitDate")) null else entry.getLong("visitDate")
            // getString throws if code is missing, which ends the import before any country is
            // written.
            entry.getString("code") to visitDate
        }
    } catch (e: JSONException) {
        // JSONException is caught first because it is also an Exception; any parse error gives
        // this message.
        return "Not a Country Count export; nothing was imported"
    } catch (e: Exception) {
        return "Import failed: ${e.message}"
    }
    // Each entry is marked visited and then has the file's date passed on, null included. A code
    // listed twice is written twice, so its later entry's date is passed last.
    visits.forEach { (code, visitDate) ->
        repository.updateVisitedStatus(code, true)
        repository.updateVisitDate(code, visitDate)
    }
    // Counts the entries in the file, duplicates included.
    return "Imported ${visits.size} countries"
}
