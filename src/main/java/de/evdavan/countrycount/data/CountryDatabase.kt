package de.evdavan.countrycount.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Any schema version change drops all rows, visits included, through the destructive fallback. The
 * table is then reseeded, as on creation.
 */
@Database(entities = [Country::class], version = 2, exportSchema = false)
abstract class CountryDatabase : RoomDatabase() {

    abstract fun countryDao(): CountryDao

    private class CountryDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // INSTANCE is already set here because Room opens the file after build() returns. If
            // it were null, seeding would be skipped silently.
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {
                    // Seeding runs asynchronously, so the first queries may see an empty table
                    // until it finishes.
                    populateDatabase(database.countryDao())
                }
            }
        }

        // The destructive fallback recreates the tables without calling onCreate, so seed here too.
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) = onCreate(db)

        suspend fun populateDatabase(countryDao: CountryDao) {
            countryDao.insertAll(getUnMemberStates())
        }
    }

    companion object {
        /**
         * Volatile lets threads that read INSTANCE outside the lock see the finished instance.
         */
        @Volatile
        private var INSTANCE: CountryDatabase? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): CountryDatabase {
            // If the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    CountryDatabase::class.java,
                    "country_database"
                )
                .fallbackToDestructiveMigration()
                .addCallback(CountryDatabaseCallback(scope))
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
