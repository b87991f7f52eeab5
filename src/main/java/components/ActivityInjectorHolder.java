package components;

/**
 * The activity component's own type.
 */
public interface ActivityInjectorHolder {
}
