package components;

/**
 * The fragment component's own type.
 */
public interface FragmentInjectorHolder {
}
