package xyz.sylario.sylario.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks, down to the minimum size, until the text fits the view's
 * bounds and maximum line count; the size set with setTextSize is the largest one used.
 */
public class AutoResizeTextView extends TextView {
    float minTextSize;
    float maxTextSize;
    // No initialisers: the super constructor may already have set the shadow through the override.
    float shadowRadius, shadowDx, shadowDy;
    int shadowColor;
    boolean shadowDisabled;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout attributes is the largest used until setTextSize changes it.
        maxTextSize = getTextSize();
    }

    /** The smallest size, in sp like the captions' setTextSize. */
    public void setMinTextSize(int sp) {
        // applyDimension gives pixels, the unit fitTextSize works in: 12 sp at a scaled density of
        // 2 is 24 px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        resize();
    }

    /** With the shadow disabled the text is drawn without the shadow layer set for it. */
    public void setShadowEnabled(boolean enabled) {
        shadowDisabled = !enabled;
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Kept while the shadow is disabled, so enabling it again brings the same shadow back.
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(shadowDisabled ? 0 : radius, dx, dy, shadowDisabled ? Color.TRANSPARENT : color);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // A size set from outside becomes the new maximum before the fit runs.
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
        float size = fitTextSize(this, minTextSize, maxTextSize);
        if (size > 0 && size != getTextSize()) {
            // Calling super keeps the fitted size out of maxTextSize; otherwise each fit would
            // lower the maximum and the text could never grow back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Binary search, in whole pixels, for the largest size between min and max at which the
     * view's text fits its inner width, height and maximum line count; 0 while the view has no
     * size yet.
     */
    static float fitTextSize(TextView view, float min, float max) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || max <= 0) {
            return 0;
        }
        // A copy, so trying sizes leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(view.getPaint());
        int maxLines = view.getMaxLines();
        // A min above max is clamped to max, and both are cut to whole pixels.
        int low = (int) Math.min(min, max);
        int high = (int) max;
        while (low < high) {
            // Rounding mid up makes every step change low or high: with low 10 and high 11, mid is
            // 11, not 10, so the loop ends.
            int mid = (low + high + 1) / 2;
            paint.setTextSize(mid);
            StaticLayout layout = new StaticLayout(view.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
            // A maxLines below 0 means there is no line limit.
            if (layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        // The minimum is returned even when the text does not fit at that size.
        return low;
    }
}
