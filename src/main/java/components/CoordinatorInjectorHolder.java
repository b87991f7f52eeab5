package components;

/**
 * The coordinator component's own type.
 */
public interface CoordinatorInjectorHolder {
}
