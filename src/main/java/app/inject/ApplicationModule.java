/*
 * Wraps the Application passed in and returns it from getContext(), so the context handed out is
 * the application itself.
 */
package app.inject;

import android.app.Application;
import android.content.Context;

/**
 * Hands the application to the graph as its Context.
 */
public final class ApplicationModule {

    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }
}
