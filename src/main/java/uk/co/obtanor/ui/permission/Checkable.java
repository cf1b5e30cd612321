package uk.co.obtanor.ui.permission;

/**
 * An interface for things that can be checked
 */
public interface Checkable {

    /**
     * Implementations decide what "checked" means; callers only read the state.
     */
    boolean isChecked();
}
