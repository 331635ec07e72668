/*
 * Lets each app supply its ComponentFactory, which onCreate stores in the shared static field
 * before any activity can read it.
 */
package AppResources;

import android.app.Application;

import app.ui.ComponentFactory;

/**
 * Sets ComponentFactory.instance when the application starts, before any activity runs.
 */
public abstract class BaseApplication extends Application {

    public abstract ComponentFactory createComponentFactory();

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentFactory.instance = createComponentFactory();
    }
}
