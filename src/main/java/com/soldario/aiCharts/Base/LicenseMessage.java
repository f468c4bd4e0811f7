/*
 * Builds and paints an overlay text saying the license is missing, expired or a trial. create
 * chooses the message from the LicenseData state, or returns null when none applies. The
 * constructor splits the message into lines and measures the widest once, and draw then scales and
 * centers those lines inside a rectangle.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.soldario.license.LicenseData;

import java.text.MessageFormat;

/**
 * Class that represents expiration trial message.
 */
final class LicenseMessage {
    private static final String TAG = "aiCharts";
    private static final String TRIAL = "Trial";
    private static final String MSG_LIC_EXPIRED = "License trial period has expired {0, date, MMM dd, yyyy}. Please update license.";
    private static final String MSG_LIC_TRIAL = "aiCharts is running with trial license.\nContact sales@chartvendor.example for purchase.\nExpire date {0, date, MMM dd, yyyy}";
    private static final String MSG_LIC_MISSING = "License file is invalid or missing. \nPlease place proper license.lic to /assets folder.";

    // -------------------------------------------------------------------------
    private final TextPaint m_blackPaint;
    private final TextPaint m_whitePaint;
    private final String[] m_messageLines;
    private final float m_maxLine;

    // -------------------------------------------------------------------------

    private LicenseMessage(final String expiredMessage) {
        m_messageLines = expiredMessage.split("\n");

        m_whitePaint = new TextPaint();
        m_whitePaint.setAntiAlias(true);
        m_whitePaint.setTextAlign(Paint.Align.CENTER);
        m_whitePaint.setColor(Color.argb(160, 255, 255, 255));
        m_whitePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The black paint copies the white paint's alignment, bold typeface and antialiasing, and
        // changes only the color and the shadow.
        m_blackPaint = new TextPaint(m_whitePaint);
        m_blackPaint.setColor(Color.argb(160, 0, 0, 0));
        m_blackPaint.setShadowLayer(2, 0, 0, Color.BLACK);

        float maxLine = 0;
        for (int i = 0; i < m_messageLines.length; i++) {
            maxLine = Math.max(maxLine, m_blackPaint.measureText(m_messageLines[i]));
        }
        m_maxLine = maxLine;
    }

    /**
     * Creates LicenseMessage representing current licensing state.
     * 
     * @return null when license is valid without trial limitations.
     */
    public final static LicenseMessage create(final LicenseData license) {
        LicenseMessage msg = null;

        // The checks run in order: no license, then an invalid license (with the expiration date),
        // then type "Trial". A valid non-trial license leaves msg null.
        if (license == null) {
            Log.w(TAG, MSG_LIC_MISSING);

            msg = new LicenseMessage(MSG_LIC_MISSING);
        } else {
            if (!license.isValid()) {
                String message = new MessageFormat(MSG_LIC_EXPIRED).format(new Object[] { license.getExpirationDate() });

                Log.w(TAG, message);
                msg = new LicenseMessage(message);
            } else if (TRIAL.equals(license.getLicenceType())) {
                String message = new MessageFormat(MSG_LIC_TRIAL).format(new Object[] { license.getExpirationDate() });

                Log.i(TAG, MSG_LIC_TRIAL);
                msg = new LicenseMessage(message);
            }
        }

        return msg;
    }

    public void draw(final Canvas canvas, final Rect position) {
        float x = position.centerX();
        float y = position.centerY();
        float yOffset = m_blackPaint.getTextSize();
        float xScale = position.width() * 0.9f / m_maxLine;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(xScale, xScale, x, y);
        // Drawing starts half the block height above center, measured in unscaled units: 3 lines
        // at text size 12 start 18 above. y is a text baseline.
        y -= m_messageLines.length * yOffset / 2;

        for (int i = 0; i < m_messageLines.length; i++) {
            // Each line is drawn in black and then in white, one unit lower and to the right.
            canvas.drawText(m_messageLines[i], x, y, m_blackPaint);
            canvas.drawText(m_messageLines[i], x + 1, y + 1, m_whitePaint);
            y += yOffset;
        }

        canvas.restore();
    }
};
