/*
 * Loads a typeface from the app assets for a TextView, driven by its XML attributes. A view calls
 * this once while it is being built.
 */
package app.helper.font;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies the font named by a view's "font" XML attribute (a file under assets/fonts).
 */
public class FontHelper {

    public static void applyAttributes(AttributeSet attrs, TextView view) {
        // A null namespace matches the attribute only when it is written without a prefix. A null
        // attrs, as for a view built in code, leaves the font unchanged.
        String font = attrs == null ? null : attrs.getAttributeValue(null, "font");
        if (font != null) {
            // Builds a new Typeface on every call. For example, font="bold.ttf" loads
            // assets/fonts/bold.ttf.
            view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + font));
        }
    }
}
