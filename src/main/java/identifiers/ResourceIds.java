/*
 * Exposes one fixed integer constant, resourceId, in this package.
 */
package identifiers;

public abstract class ResourceIds {
    public static final int resourceId = 2131296958;
}
