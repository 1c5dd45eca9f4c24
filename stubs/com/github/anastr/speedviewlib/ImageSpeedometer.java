// Stand-in for speedviewlib's image gauge, which no registry here serves: it draws its dial image
// (android:src or setImageSpeedometer), turns the needle image from 135 to 405 degrees as the
// speed goes from 0 to the maximum, and writes the speed and unit.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.indicators.ImageIndicator;

import java.util.Locale;

public class ImageSpeedometer extends View {
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable dial;
    private ImageIndicator indicator;
    private float maxSpeed = 100;
    private float speed;
    private String unit = "Km/h";

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        dial = attributes.getDrawable(0);
        attributes.recycle();
        float density = getResources().getDisplayMetrics().density;
        speedPaint.setTextAlign(Paint.Align.CENTER);
        speedPaint.setTextSize(28 * density);
        speedPaint.setColor(Color.WHITE);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTextSize(14 * density);
        unitPaint.setColor(Color.WHITE);
    }

    public void setImageSpeedometer(int imageResource) {
        dial = getContext().getDrawable(imageResource);
        invalidate();
    }

    public void setIndicator(ImageIndicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setSpeedTextColor(int color) {
        speedPaint.setColor(color);
        invalidate();
    }

    public void setUnitTextColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    /** Moves the needle to the speed, held between 0 and the maximum. */
    public void speedTo(float speed) {
        // Sets the speed at once and redraws, with no animation, unlike speedviewlib, whose
        // speedTo moves the needle toward the new value over an animated duration.
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        if (dial != null) {
            dial.setBounds(left, top, left + size, top + size);
            dial.draw(canvas);
        }
        if (indicator != null && indicator.image != null) {
            canvas.save();
            canvas.rotate(135 + 270 * speed / maxSpeed, getWidth() / 2f, getHeight() / 2f);
            int length = size / 2;
            int width = Math.max(4, size / 24);
            indicator.image.setBounds(getWidth() / 2, getHeight() / 2 - width / 2, getWidth() / 2 + length, getHeight() / 2 + width / 2);
            indicator.image.draw(canvas);
            canvas.restore();
        }
        canvas.drawText(String.format(Locale.getDefault(), "%.0f", speed), getWidth() / 2f, top + size * 0.75f, speedPaint);
        canvas.drawText(unit, getWidth() / 2f, top + size * 0.75f + unitPaint.getTextSize(), unitPaint);
    }
}
