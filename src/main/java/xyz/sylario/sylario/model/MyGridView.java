package xyz.sylario.sylario.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that measures to the full height of its content.
 */
public class MyGridView extends GridView{
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shifting by 2 keeps the size inside the 30 bits a MeasureSpec leaves beside its two mode
     * bits.
     */
    @Override
    public void onMeasure(int widthSpec, int heightMeasureSpec) {
        // Let the grid take as much height as it needs so all rows are shown
        heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightMeasureSpec);
    }
}
