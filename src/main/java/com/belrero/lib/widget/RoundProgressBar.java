/*
 * Draws a circular progress indicator: a full background ring, a foreground arc from the top sized
 * by progress, and the percentage centred as text. Sizes and colours come from library resources
 * in the constructor. setProgress clamps its input and requests a redraw, and onDraw recomputes
 * the geometry from the current view size each time.
 */
package com.belrero.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrero.lib.R;

/**
 * 圆环进度条：灰色底环上画出进度弧，中间显示百分比。
 */
public class RoundProgressBar extends View {
    /**
     * Progress is stored as a whole-number percentage out of this value.
     */
    private static final int MAX = 100;
    private Paint paint;
    /**
     * Reused in every onDraw so drawing does not allocate.
     */
    private RectF oval = new RectF();
    private int progress = 0;
    private float roundWidth;
    private int roundColor;
    private int progressColor;
    private int textColor;
    private float textSize;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundWidth = getResources().getDimension(R.dimen.libw_round_progress_width);
        textSize = getResources().getDimension(R.dimen.libw_round_progress_text);
        roundColor = getResources().getColor(R.color.libw_round_progress_bg);
        progressColor = getResources().getColor(R.color.libw_round_progress_fg);
        textColor = getResources().getColor(R.color.libw_round_progress_text);
    }

    /**
     * Clamps to 0..100, so -5 becomes 0 and 150 becomes 100. postInvalidate lets this be called
     * from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Half the stroke is subtracted so the ring's outer edge fits the view. A 200x100 view
        // with a 10px stroke gets centre (100,50) and radius 45.
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        paint.setColor(progressColor);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        // -90 degrees starts the arc at twelve o'clock, and the sweep is proportional. Progress 25
        // sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so shifting the baseline by half their sum
        // centres the text vertically on centreY.
        canvas.drawText(progress + "%", centreX, centreY - (fm.ascent + fm.descent) / 2, paint);
    }
}
