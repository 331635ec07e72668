/*
 * Holds three fixed integer identifiers as public constants for shared use.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int idFirst = 2131296548;
    public static final int idSecond = 2131296847;
    public static final int idThird = 2131296960;
}
