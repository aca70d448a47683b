/*
 * Groups integer resource identifiers into nested holder classes for strings and drawables,
 * exposed as static final constants.
 */
package ir.ellarix.resources;

/**
 * Resource identifiers for strings and drawables.
 */
public final class ResourceIds {

    /**
     * Private constructors here and below prevent instantiation.
     */
    private ResourceIds() {
    }

    public static final class StringIds {
        private StringIds() {
        }

        public static final int app_name = 2131558450;
    }

    public static final class DrawableIds {
        private DrawableIds() {
        }

        public static final int ic_launcher = 2131165371;
    }
}
