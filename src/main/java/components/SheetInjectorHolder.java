package components;

/**
 * The sheet component's own type.
 */
public interface SheetInjectorHolder {
}
