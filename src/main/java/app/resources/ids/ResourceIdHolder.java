/*
 * Holds one public compile-time int constant, which the compiler inlines wherever it is read.
 */
package app.resources.ids;

public abstract class ResourceIdHolder {
    public static final int resourceId = 0x7f0902bd;
}
