package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class CustomImageButton extends android.support.v7.widget.AppCompatImageButton {

    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Override the 'setBackgroundDrawable' method to handle filtering of all custom states for this object.
     *
     * @param drawable the original {@link Drawable} for this object
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Every background but none (null) is wrapped, so the pressed and disabled looks come
        // from view state rather than from the drawable passed in.
        super.setBackgroundDrawable(drawable == null ? null : new StateFilterDrawable(drawable));
    }

    /**
     * Class to handle the state based drawable manipulation: a color filter when pressed, reduced alpha when disabled
     */
    protected class StateFilterDrawable extends LayerDrawable {

        /**
         * 100 of 255 leaves about 39% opacity when disabled.
         */
        private static final int DISABLED_ALPHA = 100, ENABLED_ALPHA = 255;

        /**
         * Scales each RGB channel by 0xCC/0xFF and adds 1. For example, a channel of 200 becomes
         * 200*204/255 + 1 = 161.
         */
        protected ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
        protected int disabledAlpha = DISABLED_ALPHA;
        protected int enabledAlpha = ENABLED_ALPHA;

        public StateFilterDrawable(Drawable d) {
            super(new Drawable[] { d });
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view forward state changes to onStateChange.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            for (int state : states) {
                if (state == android.R.attr.state_enabled) {
                    enabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // Mutating first keeps the filter and alpha from reaching other drawables that share
            // the same state.
            mutate();

            // In the pressed-and-enabled case alpha is left as last set. Pressed while disabled
            // gets no filter, only the disabled alpha.
            if (enabled && pressed) {
                setColorFilter(pressedFilter);
            } else {
                setColorFilter(null);
                setAlpha(enabled ? enabledAlpha : disabledAlpha);
            }

            invalidateSelf();

            return super.onStateChange(states);
        }

    }
}
