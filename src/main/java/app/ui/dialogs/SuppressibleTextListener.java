/*
 * A text listener whose callbacks can be switched off and on again.
 */
package app.ui.dialogs;

/**
 * A text listener that can be muted while its field's text is set from code.
 */
public interface SuppressibleTextListener {
    void setIgnoreChanges(boolean ignore);
}
