package com.norrorix.removeobjectphoto.textdemonew.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text sticker. It keeps the index of each style chosen from the editor's lists, so the lists can
 * highlight them again when the sticker is touched. resizeText lays the text out anew.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private float shadowRadius, shadowDx, shadowDy, neonRadius, neonDx, neonDy;
    private int shadowColor, neonColor;
    private int textColorIndex = -1, typefaceIndex = -1, shadowIndex = -1, neonIndex = -1;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(24 * density);
        paint.setColor(Color.WHITE);
        padding = Math.round(8 * density);
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    /** Lays the text out, each line as wide as its words, aligned in the widest line. */
    public TextSticker resizeText() {
        float width = 0;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        layout = new StaticLayout(text, paint, (int) Math.ceil(width), alignment, 1, 0, false);
        return this;
    }

    /** A new typeface changes the text's size, so the text is laid out again. */
    public TextSticker setTypeface(Typeface typeface, int index) {
        paint.setTypeface(typeface);
        typefaceIndex = index;
        return resizeText();
    }

    public void setTextColor(int color, int index) {
        paint.setColor(color);
        textColorIndex = index;
    }

    public void setShadow(float radius, float dx, float dy, int color, int index) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        shadowIndex = index;
    }

    /** A glow drawn under the text. */
    public void setNeon(float radius, float dx, float dy, int color, int index) {
        neonRadius = radius;
        neonDx = dx;
        neonDy = dy;
        neonColor = color;
        neonIndex = index;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    public int getShadowIndex() {
        return shadowIndex;
    }

    public int getNeonIndex() {
        return neonIndex;
    }

    @Override
    int getWidth() {
        return layout == null ? 0 : layout.getWidth() + 2 * padding;
    }

    @Override
    int getHeight() {
        return layout == null ? 0 : layout.getHeight() + 2 * padding;
    }

    @Override
    void draw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        canvas.translate(padding, padding);
        if (neonIndex >= 0) {
            paint.setShadowLayer(neonRadius, neonDx, neonDy, neonColor);
            layout.draw(canvas);
        }
        if (shadowIndex >= 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        layout.draw(canvas);
    }
}
