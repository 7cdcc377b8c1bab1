/*
 * On process start, runs the base onCreate, then initialises the CrashHandler singleton with the
 * application context.
 */
package jjx.game.commn;

import android.app.Application;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler.getInstance().init(getApplicationContext());
    }
}
