package retained;

/**
 * The lifecycle of a component that outlives configuration changes of its activity.
 */
public interface RetainedLifecycle {
}
