package com.welvavex.mobile.android.font;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.font.CustomFont;

public class AndroidFont extends CustomFont {

    Typeface typeface; 
    TextPaint textPaint;
    int height;

    public AndroidFont(int size, int height) {
        this(STYLE_PLAIN,size,CustomFont.BLACK, height);
    }

    private AndroidFont(int style, int size, int color, int height) {
        super(style, size, color);
        this.height = height;
        textPaint = new TextPaint (Paint.ANTI_ALIAS_FLAG);

        this.setStyle(style); //sets correct Typeface and paint flags
        this.textPaint.setTextSize(height);
        this.textPaint.setColor(color | 0xff000000);
    }

    @Override
    public int charWidth(int character) {
        return (int) textPaint.measureText(new String(new char[]{(char) character}));
    }

    @Override
    public int charsWidth(char[] ch, int offset, int length) {
        return (int)textPaint.measureText(ch, offset, length);
    }

    @Override
    public CustomFont clone() {
        return new AndroidFont(style, size, color, height);
    }

    @Override
    public void drawString(GraphicsWrapper g, String str, int x, int y, int anchor) {
        //since the Java ME / HTML5 perspective is using the top left as it's base height we have to convert to the base line which Android uses
        int[] newCoordinates = this.translateToTextBaseline(str, x, y, anchor);
        Canvas canvas = (Canvas)g.getWrapped();
        if (canvas != null) {
            canvas.drawText(str, newCoordinates[0], newCoordinates[1], this.textPaint);
        }
    }

    @Override
    public void drawSubstring(GraphicsWrapper g, String str, int offset, int length, int x, int y, int anchor) {
        //since the Java ME / HTML5 perspective is using the top left as it's base height we have to convert to the base line which Android uses
        int[] newCoordinates = this.translateToTextBaseline(str.substring(offset, offset + length), x, y, anchor);
        Canvas canvas = (Canvas)g.getWrapped();
        if (canvas != null) {
            canvas.drawText(str, offset, offset+length, newCoordinates[0], newCoordinates[1], this.textPaint);
        }

    }

    @Override
    public int getBaselinePosition() {
        return (int) Math.abs(this.textPaint.getFontMetrics().ascent);
    }

    @Override
    public int getHeight() {
        return (int)(Math.abs(this.textPaint.getFontMetrics().top) + Math.abs(this.textPaint.getFontMetrics().bottom));
    }

    @Override
    public void setColor(int RGB) {
        this.color = RGB;
        this.textPaint.setColor(RGB | 0xff000000);
    }

    @Override
    public void setStyle(int style) {
        // style bits: 1 bold, 2 italic, 4 underlined
        int androidStyle = Typeface.NORMAL;
        if ((style & STYLE_BOLD) == STYLE_BOLD) {
            androidStyle = Typeface.BOLD;
            if ((style & STYLE_ITALIC) == STYLE_ITALIC) {
                androidStyle = Typeface.BOLD_ITALIC;
            }
        } else {
            if ((style & STYLE_ITALIC) == STYLE_ITALIC) {
                androidStyle = Typeface.ITALIC;
            }
        }

        this.typeface = Typeface.defaultFromStyle(androidStyle);
        int paintStyle = Paint.ANTI_ALIAS_FLAG;
        if ((style & STYLE_UNDERLINED) == STYLE_UNDERLINED) {
            paintStyle |= Paint.UNDERLINE_TEXT_FLAG;
        }

        this.textPaint.setTypeface(typeface);
        this.textPaint.setFlags(paintStyle);

        super.setStyle(style);
    }

    @Override
    public int stringWidth(String str) {
        return (int) this.textPaint.measureText(str);
    }

    @Override
    public int substringWidth(String str, int offset, int length) {
        return (int) this.textPaint.measureText(str, offset, offset + length);
    }

    protected int[] translateToTextBaseline(String str, int x, int y, int anchor) {
        //since the Java ME / HTML5 perspective is using the top left as it's base height we have to convert to the base line which Android uses
        // anchor bits: 16 top, 32 bottom, 2 vertical center, 8 right, 1 horizontal center
        int translatedY = y;
        int translatedX = x;
        if ((anchor & 16) == 16) {
            translatedY += (int) Math.abs(this.textPaint.getFontMetrics().ascent);
        } else if ((anchor & 32) == 32) {
            translatedY -= (int) Math.abs(this.textPaint.getFontMetrics().bottom);
        } else if ((anchor & 2) == 2) {
            translatedY += (int) Math.abs(this.textPaint.getFontMetrics().ascent / 2.0);
        }

        if ((anchor & 8) == 8) {
            translatedX -= (int) this.textPaint.measureText(str);
        } else if ((anchor & 1) == 1) {
            translatedX -= (int)(this.textPaint.measureText(str) / 2.0);
        }

        return new int[]{translatedX, translatedY};
    }
}
