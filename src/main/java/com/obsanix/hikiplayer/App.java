/*
 * Creates a single AppModule from the application context in onCreate, so getModule returns null
 * until onCreate has run.
 */
package com.obsanix.hikiplayer;

import android.app.Application;
import android.content.Context;

public final class App extends Application {

    private AppModule module;

    public final AppModule getModule() {
        return this.module;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        this.module = new AppModule(context);
    }
}
