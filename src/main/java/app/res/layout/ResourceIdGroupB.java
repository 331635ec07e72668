/*
 * Holds three int identifiers assigned in a static block, so readers load them at runtime.
 */
package app.res.layout;

public abstract class ResourceIdGroupB {
    public static final int primaryId;
    public static final int secondaryId;
    public static final int tertiaryId;

    static {
        primaryId = 2131361796;
        secondaryId = 2131361854;
        tertiaryId = 2131361875;
    }
}
