// Stand-in for the host ROM's application delegate, which no registry serves here: the app's real application
// logic, a context wrapping the Application, to which miui.external.Application hands its lifecycle.
package miui.external;

import android.content.ContextWrapper;
import android.content.res.Configuration;

public abstract class ApplicationDelegate extends ContextWrapper {
    public ApplicationDelegate() {
        super(null);
    }

    void attach(Application application) {
        attachBaseContext(application);
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
