/*
 * Starts ACRA crash reporting as soon as the application process is created.
 */
package com.renvolor.loud

import android.app.Application

import org.acra.annotation.ReportsCrashes

import org.acra.ACRA

@ReportsCrashes(mailTo = "")
public class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ACRA.init(this)
    }
}
