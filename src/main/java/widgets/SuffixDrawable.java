/*
 * Draws a fixed text in grey at 16sp. The text is measured once in the constructor. Those measured
 * bounds give the drawable's intrinsic size and also centre the text vertically in whatever bounds
 * the host sets.
 */
package widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A unit written at the end of an input field, such as "km/h" or "L". The offset moves the text
 * from the drawable's left edge, negative to the left.
 */
public class SuffixDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int offset;
    private final Rect textBounds = new Rect();

    public SuffixDrawable(String text, int offset) {
        this.text = text;
        this.offset = offset;
        paint.setColor(Color.GRAY);
        // Resources.getSystem() supplies the device's display metrics, so the size follows the
        // system font scale rather than any context's.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                Resources.getSystem().getDisplayMetrics()));
        // These are the tight ink bounds of the glyphs, measured relative to the baseline, and
        // both intrinsic width and height come from them.
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The baseline is chosen so the ink centre meets the bounds' centre. textBounds lies
        // mostly above the baseline, so its centre is negative. For example, a bounds centre of 50
        // and an ink centre of -6 gives a baseline of 56.
        canvas.drawText(text, bounds.left + offset, bounds.exactCenterY() - textBounds.exactCenterY(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyphs are painted and the rest stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
