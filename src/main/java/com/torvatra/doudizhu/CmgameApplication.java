/*
 * Loads the "megjb" native library when the application process starts.
 */
package com.torvatra.doudizhu;

import android.app.Application;

public class CmgameApplication extends Application{
	public void onCreate() {
        System.loadLibrary("megjb");
    }
}
