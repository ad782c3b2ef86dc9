/*
 * Builds a scrollable, optionally searchable list of countries with Jetpack Compose, where every
 * change leaves through callbacks keyed by country code. CountryListView first flattens its inputs
 * into header and row items: either grouped under a fixed continent order, or as a numbered list
 * followed by an "Unranked" section. LazyColumn then draws each item with ContinentHeader or
 * CountryItem. The only local state is which country's month-year dialog is open. getFlagEmoji
 * supplies the flag text for each row.
 */
package de.evdavan.countrycount.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.evdavan.countrycount.R
import de.evdavan.countrycount.data.Country
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun CountryListView(
    countries: List<Country>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onCountryToggle: (String, Boolean) -> Unit,
    onDateChange: (String, Long?) -> Unit,
    modifier: Modifier = Modifier,
    showControls: Boolean = true,
    showRanking: Boolean = false,
    useContinentHeaders: Boolean = true,
    showSearch: Boolean = true,
    listState: LazyListState = rememberLazyListState(),
    unrankedCountries: List<Country> = emptyList()
) {
    // Holds the country whose date dialog is open, or null when none is. It is set only from a
    // row's date chip, and only while showControls is true.
    var showDateDialogForCountry by remember { mutableStateOf<Country?>(null) }

    if (showDateDialogForCountry != null) {
        // Choosing a date passes the country code and the picked value to onDateChange and then
        // closes the dialog. Dismissing closes it without calling onDateChange.
        MonthYearPickerDialog(
            initialDate = showDateDialogForCountry?.visitDate,
            onDateSelected = { date -> 
                onDateChange(showDateDialogForCountry!!.code, date)
                showDateDialogForCountry = null
            },
            onDismiss = { showDateDialogForCountry = null }
        )
    }

    // The item list is rebuilt only when one of these four keys changes. showControls and
    // showSearch are not keys because they do not change which items exist.
    val uiItems = remember(countries, unrankedCountries, useContinentHeaders, showRanking) {
        val items = mutableListOf<CountryListUiItem>()
        if (useContinentHeaders) {
            // groupBy keeps the input order inside each continent, so rows under a header follow
            // the caller's order.
            val countriesByContinent = countries.groupBy { it.continent }
            // Only these six names produce sections, in this order. A country whose continent
            // matches none of them gets no header and no row in grouped mode.
            val order = listOf("Africa", "Asia", "Europe", "North America", "Oceania", "South America")
            order.forEach { continent ->
                val continentCountries = countriesByContinent[continent]
                if (!continentCountries.isNullOrEmpty()) {
                    items.add(CountryListUiItem.Header(continent))
                    continentCountries.forEach { country ->
                        items.add(CountryListUiItem.CountryRow(country, getFlagEmoji(country.code)))
                    }
                }
            }
        } else {
            // The ranking follows list position, so the first country shows "1.". With showRanking
            // false, rows carry no number.
            countries.forEachIndexed { index, country ->
                items.add(CountryListUiItem.CountryRow(country, getFlagEmoji(country.code), if (showRanking) index + 1 else null))
            }
            if (unrankedCountries.isNotEmpty()) {
                // Each row's key is its country code. A code that appears in both countries and
                // unrankedCountries would repeat a key, and LazyColumn rejects duplicate keys.
                items.add(CountryListUiItem.Header("Unranked"))
                unrankedCountries.forEach { country ->
                    items.add(CountryListUiItem.CountryRow(country, getFlagEmoji(country.code), null))
                }
            }
        }
        items
    }

    Column(modifier = modifier.fillMaxSize()) {
        if (showSearch) {
            SearchBar(
                query = searchQuery,
                onQueryChange = onSearchQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
        
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // Stable keys let Compose keep item state and scroll position when the list changes.
            // contentType limits composition reuse to items of the same kind, headers or rows.
            items(
                uiItems,
                key = { item ->
                    when (item) {
                        is CountryListUiItem.Header -> "header_${item.continent}"
                        is CountryListUiItem.CountryRow -> item.country.code
                    }
                },
                contentType = { item ->
                    when (item) {
                        is CountryListUiItem.Header -> 0
                        is CountryListUiItem.CountryRow -> 1
                    }
                }
            ) { item ->
                when (item) {
                    is CountryListUiItem.Header -> ContinentHeader(item.continent)
                    is CountryListUiItem.CountryRow -> {
                        // Toggles and date changes report the country code rather than the Country
                        // object. The caller must supply an updated list for the change to appear.
                        CountryItem(
                            country = item.country,
                            flagEmoji = item.flagEmoji,
                            showControls = showControls,
                            ranking = item.ranking,
                            onToggle = { isChecked -> onCountryToggle(item.country.code, isChecked) },
                            onDateClick = { if (showControls) showDateDialogForCountry = item.country }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ContinentHeader(continent: String) {
    Text(
        text = continent,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * The text field is controlled: it shows only the query passed in and sends each edit to
 * onQueryChange. The placeholder appends "s..." to the counting_subject string resource.
 */
@Composable
fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier,
        placeholder = { 
            Text("Search ${stringResource(R.string.counting_subject)}s...") 
        },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The clear button appears only while the query is non-empty. It clears the field
                // by sending an empty string through the same callback as typing.
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Default.Clear, contentDescription = "Clear")
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(24.dp)
    )
}

@Composable
fun CountryItem(
    country: Country,
    flagEmoji: String,
    onToggle: (Boolean) -> Unit,
    onDateClick: () -> Unit,
    modifier: Modifier = Modifier,
    showControls: Boolean = true,
    ranking: Int? = null
) {
    // Highlighting needs both a visit and visible controls, so read-only lists show every country
    // in the plain surface colour.
    val isHighlighted = country.isVisited && showControls
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isHighlighted) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the ranking, flag and name all width the controls leave over, which
            // keeps the controls at the right edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (ranking != null) {
                    // A fixed 40dp, end-aligned slot lets numbers of different lengths, such as
                    // "9." and "10.", end at the same edge so the flags line up.
                    Text(
                        text = "$ranking.",
                        modifier = Modifier
                            .width(40.dp)
                            .padding(end = 8.dp),
                        textAlign = TextAlign.End,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = flagEmoji,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(28.dp),
                    fontSize = 24.sp
                )
                Text(
                    text = country.name,
                    fontSize = 14.sp,
                    fontWeight = if (isHighlighted) FontWeight.Bold else FontWeight.Normal
                )
            }
            if (showControls) {
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (country.isVisited) {
                        // visitDate is read as epoch milliseconds. It is shown as two-digit month
                        // and two-digit year in the default locale and time zone, and "Set Date"
                        // appears when no date is stored.
                        val dateText = country.visitDate?.let {
                            SimpleDateFormat("MM/yy", Locale.getDefault()).format(Date(it))
                        } ?: "Set Date"
                        
                        Surface(
                            onClick = onDateClick,
                            modifier = Modifier.padding(end = 8.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = MaterialTheme.colorScheme.secondaryContainer
                        ) {
                            Text(
                                text = dateText
                            )
                        }
                    }
                    // The checkbox shows the country's isVisited value and only reports the
                    // requested new state. It does not flip visually until the caller passes an
                    // updated country.
                    Checkbox(
                        checked = country.isVisited,
                        onCheckedChange = { onToggle(it) }
                    )
                }
            }
        }
    }
}

// Maps the letters A-Z of a two-letter code to regional indicator symbols.
fun getFlagEmoji(countryCode: String): String {
    // Any code that is not exactly two characters gets a question mark instead of a flag.
    if (countryCode.length != 2) return "❓"
    // Worked example for "de": uppercasing gives "DE", and 'D' (0x44) becomes 0x44 - 0x41 +
    // 0x1F1E6 = 0x1F1E9. The next line turns 'E' into 0x1F1EA.
    val firstChar = Character.codePointAt(countryCode.uppercase(), 0) - 0x41 + 0x1F1E6
    val secondChar = Character.codePointAt(countryCode.uppercase(), 1) - 0x41 + 0x1F1E6
    // Both code points lie above the Basic Multilingual Plane, so toChars returns a surrogate pair
    // for each. The result is therefore four UTF-16 chars long, and platforms with flag support
    // render the pair as one flag.
    return String(Character.toChars(firstChar)) + String(Character.toChars(secondChar))
}
