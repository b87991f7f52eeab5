/*
 * Always resolves through the application context, so any Context passed in, such as an Activity,
 * reaches the application's component.
 */
package components;

import android.content.Context;

import entrypoints.EntryPointResolver;

/**
 * Gives an entry point of the application's component from any Context.
 */
public final class ComponentEntries {

    private ComponentEntries() {
    }

    public static <T> T get(Context context, Class<T> entryPoint) {
        return EntryPointResolver.get(context.getApplicationContext(), entryPoint);
    }
}
