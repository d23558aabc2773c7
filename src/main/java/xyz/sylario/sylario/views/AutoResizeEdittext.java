package xyz.sylario.sylario.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText whose text size shrinks like AutoResizeTextView's while it is typed in, so the text
 * keeps fitting the box.
 */
public class AutoResizeEdittext extends EditText {
    float minTextSize;
    float maxTextSize;
    // No initialisers: the super constructor may already have set the shadow through the override.
    float shadowRadius, shadowDx, shadowDy;
    int shadowColor;
    boolean shadowDisabled;

    public AutoResizeEdittext(Context context) {
        this(context, null);
    }

    public AutoResizeEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout attributes is the largest the text may take.
        maxTextSize = getTextSize();
    }

    /** The smallest size, in sp like the captions' setTextSize. */
    public void setMinTextSize(int sp) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        resize();
    }

    /**
     * Reapplies the stored shadow, so turning it back on restores the last layer that was set.
     */
    public void setShadowEnabled(boolean enabled) {
        shadowDisabled = !enabled;
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(shadowDisabled ? 0 : radius, dx, dy, shadowDisabled ? Color.TRANSPARENT : color);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // A size set from outside becomes the new maximum; the fit may then shrink it again.
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        resize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize();
    }

    void resize() {
        // Shares the fitting with AutoResizeTextView; 0 means the view has no size yet, and the
        // current size stays.
        float size = AutoResizeTextView.fitTextSize(this, minTextSize, maxTextSize);
        if (size > 0 && size != getTextSize()) {
            // Calls super so the fitted size does not replace maxTextSize.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
