package com.renvolor.loud

import android.app.Application

import g.a.c.b_2

import org.acra.ACRA

@b_2(mailTo = "")
public class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Crash reporting starts in the application's onCreate, before any activity exists, so
        // startup crashes are caught too.
        ACRA.init(this)
    }
}
