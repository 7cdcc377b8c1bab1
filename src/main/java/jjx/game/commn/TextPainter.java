/*
 * Wraps an Android Paint preset to a shared sans-serif typeface for measuring text. The static
 * block builds the typeface first, so every constructor can apply it, and also creates a private
 * white, size-20 instance. Font metrics are captured once per object at construction, and widths
 * and line height are rounded up to whole pixels.
 */
package jjx.game.commn;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextPainter {
    private static Typeface typeface;

    private int textSize;
    private int color;
    private Paint paint = new Paint();
    private Paint.FontMetrics metrics;
    private static final TextPainter instance;

    static {
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        instance = new TextPainter(typeface);
    }

    public TextPainter(int size) {
        textSize = size;
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        metrics = paint.getFontMetrics();
    }

    private TextPainter(Typeface typeface) {
        TextPainter.typeface = typeface;
        textSize = 20;
        paint.setTypeface(TextPainter.typeface);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        metrics = paint.getFontMetrics();
    }

    /**
     * Rounds the glyph advance up, so a width of 7.2 reports 8.
     */
    public final float measureChar(char c) {
        float[] widths = new float[1];
        paint.getTextWidths(String.valueOf(c), widths);
        return (float) Math.ceil(widths[0]);
    }

    /**
     * Each character's width is rounded up before summing, so two 2.3-wide characters give 6
     * rather than 4.6 or 5; an empty string gives 0.
     */
    public final float measureText(String text) {
        float characters[] = new float[text.length()];
        paint.getTextWidths(text, characters);
        float totalWidth = 0.0F;
        for (float c : characters) {
            totalWidth += Math.ceil(c);
        }
        return totalWidth;
    }

    public final void enableAntiAlias() {
        paint.setAntiAlias(true);
    }

    public final void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public final float getLineHeight() {
        // Ascent is negative above the baseline, so an ascent of -18.5 and a descent of 4.9 give
        // 23.4, which rounds up to 24.
        return (float) Math.ceil(metrics.descent - metrics.ascent);
    }

    public final Paint.FontMetrics getFontMetrics() {
        return metrics;
    }

    public final Paint getPaint() {
        return paint;
    }
}
