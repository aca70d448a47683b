/*
 * Text view that passes its XML attributes to FontHelper.applyAttributes after the standard
 * construction. The one-argument constructor has no attributes and skips this, and so does the
 * layout editor preview.
 */
package app.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.helper.font.FontHelper;

/**
 * CustomTextView class to extend TextView class and override constructor to apply attributes
 */
public class CustomTextView extends android.support.v7.widget.AppCompatTextView {
    @SuppressWarnings("unused")
    private static final String TAG = "CustomTextView";

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode() is true in the layout editor preview, where the font helper is not run.
        if (!isInEditMode()) {
            FontHelper.applyAttributes(attrs, this);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            FontHelper.applyAttributes(attrs, this);
        }
    }
}
