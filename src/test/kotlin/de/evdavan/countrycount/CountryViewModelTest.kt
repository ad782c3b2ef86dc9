/*
 * Unit tests of the view model and the JSON-based sorters, run on an in-memory Room database
 * seeded with four European countries. FixedSorter ranks from a given map and gives Int.MAX_VALUE
 * to codes it lacks, which lets the combined order be worked out by hand. The other test builds a
 * sorter on a missing asset and on the real HDI asset.
 */
package de.evdavan.countrycount

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import de.evdavan.countrycount.data.Country
import de.evdavan.countrycount.data.CountryDatabase
import de.evdavan.countrycount.data.CountryRepository
import de.evdavan.countrycount.ui.CountrySorter
import de.evdavan.countrycount.ui.CountryViewModel
import de.evdavan.countrycount.ui.HdiSorter
import de.evdavan.countrycount.ui.JsonBasedSorter
import de.evdavan.countrycount.ui.SortDirection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CountryViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * A new in-memory database for each test instance, so no data carries over; tearDown closes
     * it.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, CountryDatabase::class.java).build()

    /**
     * The comparator orders by getRank alone and ignores direction.
     */
    private class FixedSorter(override val id: String, private val ranks: Map<String, Int>, override var direction: SortDirection) : CountrySorter {
        override val name = id
        override val description = id
        override fun getComparator() = compareBy<Country> { getRank(it) }
        override fun getRank(country: Country) = ranks[country.code] ?: Int.MAX_VALUE
        override fun getOrdering() = listOf("Up", "Down")
    }

    @Before
    fun setUp() {
        // The unconfined main dispatcher runs view-model coroutines at once, so uiState updates
        // without waiting.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        runBlocking {
            // Each country uses its code as its name.
            database.countryDao().insertAll(listOf("DE", "ES", "FR", "IT").map { Country(it, it, "Europe") })
        }
    }

    @After
    fun tearDown() {
        database.close()
        Dispatchers.resetMain()
    }

    @Test
    fun combinedRankAddsAscendingSubtractsDescendingAndPutsUnplacedLast() = runBlocking {
        val viewModel = CountryViewModel(CountryRepository(database.countryDao()))
        viewModel.addSorter(FixedSorter("a", mapOf("DE" to 3, "FR" to 5, "IT" to 1), SortDirection.ASCENDING))
        viewModel.addSorter(FixedSorter("b", mapOf("DE" to 10, "FR" to 2, "IT" to 1, "ES" to 1), SortDirection.DESCENDING))
        // DE 3 - 10 = -7, IT 1 - 1 = 0, FR 5 - 2 = 3, ES has no rank in a.
        val state = viewModel.uiState.first { it.exploreCountries.size == 4 }
        // The state is the first emission that holds all four countries. ES comes last because
        // sorter a cannot place it.
        assertEquals(listOf("DE", "IT", "FR", "ES"), state.exploreCountries.map { it.code })
    }

    @Test
    fun sorterWithoutItsFileRanksNoneAndSaysWhy() {
        // An anonymous subclass pointed at a file name that the test expects to be absent from the
        // assets.
        val broken = object : JsonBasedSorter(context, "hdi", "Human Development Index", "missing.json") {}
        // A load failure shows up in the description instead of as an exception.
        assertTrue(broken.description, broken.description.startsWith("Error loading Human Development Index data"))
        // With no data, every country is unplaceable.
        assertEquals(Int.MAX_VALUE, broken.getRank(Country("CH", "Switzerland")))
        // The real HDI asset ranks Switzerland first, so the same lookup works when the file is
        // present.
        assertEquals(1, HdiSorter(context).getRank(Country("CH", "Switzerland")))
    }
}
