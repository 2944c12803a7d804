/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package com.fenvelor.cctvscanner

import android.app.Application

/**
 * Application entry point.
 */
class CCTVScannerApp : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
