// Stand-in for the host ROM's application shell, which no registry serves here: makes the delegate that
// onCreateApplicationDelegate returns when its base context is attached, and hands it the lifecycle calls.
package miui.external;

import android.content.Context;
import android.content.res.Configuration;

public abstract class Application extends android.app.Application {
    private ApplicationDelegate applicationDelegate;

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    public final ApplicationDelegate getApplicationDelegate() {
        return applicationDelegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationDelegate = onCreateApplicationDelegate();
        applicationDelegate.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationDelegate.onCreate();
    }

    @Override
    public void onTerminate() {
        applicationDelegate.onTerminate();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationDelegate.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationDelegate.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationDelegate.onConfigurationChanged(newConfig);
    }
}
