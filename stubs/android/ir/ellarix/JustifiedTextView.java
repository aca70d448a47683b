/*
 * Stand-in for the third-party JustifiedTextView widget, which no registry serves: a TextView
 * that justifies its lines (inter-word, where the platform supports it) with the setters the app
 * calls.
 */
package ir.ellarix;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setAlignment(Paint.Align align) {
        setGravity(align == Paint.Align.CENTER ? Gravity.CENTER_HORIZONTAL
                : align == Paint.Align.RIGHT ? Gravity.END : Gravity.START);
    }

    public void setLineSpacing(int extraPixels) {
        setLineSpacing(extraPixels, 1f);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }
}
