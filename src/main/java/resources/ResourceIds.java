/*
 * Exposes one fixed integer constant, resourceId, in this package.
 */
package resources;

public abstract class ResourceIds {
    public static final int resourceId = 2131296955;
}
