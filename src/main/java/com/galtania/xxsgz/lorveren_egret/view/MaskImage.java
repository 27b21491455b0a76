/*
 * Clamps a progress value to 0–100 and clips every draw to that share of the view's width.
 */
package com.galtania.xxsgz.lorveren_egret.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Progress bar: shows its image only over the left progress percent of its width.
 */
public class MaskImage extends ImageView {
    private int progress;

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are pinned, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Multiplying before dividing keeps integer precision: a width of 400 at progress 25 gives
        // a right edge of 100.
        canvas.clipRect(0, 0, getWidth() * progress / 100, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
