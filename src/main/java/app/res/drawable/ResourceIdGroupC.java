/*
 * Holds two int identifiers, set once when the class initializes.
 */
package app.res.drawable;

public abstract class ResourceIdGroupC {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131296583;
        secondId = 2131296753;
    }
}
