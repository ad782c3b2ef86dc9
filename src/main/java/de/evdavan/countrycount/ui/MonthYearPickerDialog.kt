/*
 * A dialog for choosing a visit month. The year steps with arrow buttons and the month is one of
 * twelve chips. Both are local state, seeded from initialDate or, when it is null, from the
 * current time. OK rebuilds a date from that state, Clear reports null, and Cancel or dismissing
 * only calls onDismiss.
 */
package de.evdavan.countrycount.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Picks the month and year of a visit. The chosen month goes back as its first day at local
 * midnight in epoch milliseconds; Clear hands back null.
 */
@Composable
fun MonthYearPickerDialog(
    initialDate: Long?,
    onDateSelected: (Long?) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on initialDate, so a new date rebuilds the Calendar. A null date leaves it at the
    // current time.
    val initial = remember(initialDate) {
        Calendar.getInstance().apply { if (initialDate != null) timeInMillis = initialDate }
    }
    // Remembered without a key, so the user's choice survives recomposition. It is seeded from
    // initial only when the dialog first enters composition.
    var year by remember { mutableIntStateOf(initial.get(Calendar.YEAR)) }
    // Calendar.MONTH is zero-based, with January as 0, which matches the chip indexes and
    // monthNames.
    var month by remember { mutableIntStateOf(initial.get(Calendar.MONTH)) }
    // Short month names in the default locale. The chips read only indexes 0 to 11 of this array.
    val monthNames = DateFormatSymbols.getInstance().shortMonths

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Visit Date") },
        text = {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The year has no bounds; each press moves it by one.
                    IconButton(onClick = { year-- }) {
                        Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous year")
                    }
                    Text("$year", style = MaterialTheme.typography.titleLarge)
                    IconButton(onClick = { year++ }) {
                        Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next year")
                    }
                }
                // Four rows of three months, January first.
                (0 until 12).chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Tapping a chip changes only local state; nothing is reported until OK.
                        row.forEach { index ->
                            FilterChip(
                                selected = index == month,
                                onClick = { month = index },
                                label = { Text(monthNames[index]) }
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val date = Calendar.getInstance().apply {
                    // clear() drops the current time fields before set, so the result is the first
                    // of the month at 00:00 local time. For example, year 2019 with month 2 gives
                    // 1 March 2019 at midnight.
                    clear()
                    set(year, month, 1)
                }
                onDateSelected(date.timeInMillis)
            }) { Text("OK") }
        },
        dismissButton = {
            Row {
                // Clear reports through onDateSelected with null, so the caller can tell clearing
                // apart from cancelling.
                TextButton(onClick = { onDateSelected(null) }) { Text("Clear") }
                // Cancel reports no date, so the caller's date stays as it was.
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        }
    )
}
