package com.fenvelor.cctvscanner.devices

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Single access-point to our Room database.
 * Opens one connection and hands out typed DAO classes on request.
 * We pass one instance to repositories/viewModels rather than teaching
 * each of them how to set up the database itself.
 */
@Database(
    entities = [ProjectEntity::class, DeviceEntity::class],
    version = 1,
    exportSchema = true,
)
@TypeConverters(DeviceTypeConverters::class)
abstract class CCTVScannerDatabase : RoomDatabase() {
    abstract fun projectDao(): ProjectDao
    abstract fun deviceDao(): DeviceDao

    companion object {
        /**
         * Volatile so threads doing the unlocked first read see the fully built instance.
         */
        @Volatile
        private var instance: CCTVScannerDatabase? = null

        /**
         * Returns the single, shared CCTVScannerDatabase.
         * The first call builds the database; every call after that
         * simply returns the same instance.
         */
        fun getInstance(context: Context): CCTVScannerDatabase {
            // Checked again under the lock so racing first calls build only one database.
            return instance ?: synchronized(this) {
                // The application context stops the singleton holding an Activity. Without a
                // migration, a schema version bump drops and recreates the tables, losing all
                // projects and devices.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    CCTVScannerDatabase::class.java,
                    "cctv_scanner.db",
                ).fallbackToDestructiveMigration().build().also {
                    instance = it
                }
            }
        }
    }
}
