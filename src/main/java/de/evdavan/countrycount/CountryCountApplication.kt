package de.evdavan.countrycount

import android.app.Application
import de.evdavan.countrycount.data.CountryDatabase
import de.evdavan.countrycount.data.CountryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The SupervisorJob keeps one failed database coroutine from cancelling the others in this scope.
 */
class CountryCountApplication : Application() {
    // Coroutine scope for database operations that should live as long as the app
    private val applicationScope = CoroutineScope(SupervisorJob())

    // Using by lazy to defer initialization until first access
    private val database by lazy { CountryDatabase.getDatabase(this, applicationScope) }
    /**
     * The repository and database are built only on first access, so app startup opens no
     * database.
     */
    val repository by lazy { CountryRepository(database.countryDao()) }
}
