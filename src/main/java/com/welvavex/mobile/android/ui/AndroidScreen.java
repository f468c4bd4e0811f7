/*
 * Acts as the DisplayScreen: a SurfaceView that forwards Android key and touch input to the
 * application container and paints the container onto its surface. The constructor registers the
 * view as its own surface callback, so surfaceCreated starts the application and surfaceChanged
 * triggers a repaint. Key presses for ALT, BACK, MENU and ALT-modified digits are remapped before
 * they reach keyPressed. Touch events become pressed, dragged, released and activated pointer
 * calls, and the down position plus a 13-pixel threshold separates a tap from a drag. repaint
 * locks the surface canvas, paints while holding the holder's monitor, and posts any canvas it
 * locked, even when painting throws.
 */
package com.welvavex.mobile.android.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.android.AndroidPlatformProvider;
import com.welvavex.mobile.android.font.AndroidFontManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ApplicationContainer;

import java.util.Timer;

public class AndroidScreen extends SurfaceView implements DisplayScreen, SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;

    public AndroidScreen(Activity callingContext) {
        super(callingContext);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // The view needs both kinds of focus to receive key events, including in touch mode.
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    public int getOrientation() {
        return -1;
    }

    public void initFonts() {
        AndroidFontManager.initialize();
    };

    /**
     * Visibility comes from whether the platform provider's activity has window focus, not from
     * the view's own visibility.
     */
    public boolean isShown() {
        return ((AndroidPlatformProvider) Application.getPlatformProvider()).getActivity().hasWindowFocus();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // ALT presses are consumed so that ALT acts only as a modifier; BACK returns false so the
        // framework handles it.
        if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }else if (ConfigurationManager.nativeAndroidMenus.get() == false && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // When native Android menus are off, MENU opens the container's own menu instead.
            return (((AndroidApplicationContainer) Application.getApplicationContainer()).openMenu());
        }else if (keyCode == Keys.KEY_CODE_3.keyCode && event.isAltPressed()) {
            // ALT+3 is delivered to the container as the pound key, and ALT+8 below as the star
            // key.
            return Application.getApplicationContainer().keyPressed(Keys.KEY_CODE_POUND.keyCode);
        }else if (keyCode == Keys.KEY_CODE_8.keyCode && event.isAltPressed()) {
            return Application.getApplicationContainer().keyPressed(Keys.KEY_CODE_STAR.keyCode);
        }
        return (Application.getApplicationContainer().keyPressed(keyCode));
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // A repeated key is reported once through keyRepeated, and the repeat count is dropped.
        return (Application.getApplicationContainer().keyRepeated(keyCode));
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (Application.getApplicationContainer().keyReleased(keyCode));
    }

    /**
     * This is the greatest distance in pixels, on either axis from the down point, that a touch
     * can move and still count as a tap. For example, after a down at (100,100), a move to
     * (110,112) stays within it, while a move to (114,100) exceeds it.
     */
    private static int touchActivationThreshold = 13;
    private int touchDownX = 0;
    private int touchDownY = 0;
    boolean touchIsWithinActivationThreshold = false;

    /**
     * Set when a move first passes the threshold and cleared on ACTION_UP.
     */
    public boolean dragStarted;

    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned only for actions other than down, move and up. Those
        // three are reported as handled, with up counting only when no context menu is open.
        boolean eventHandledByMxeCore = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchIsWithinActivationThreshold = true;
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();

            // The press position is stored before forwarding so that later moves can be measured
            // against it.
            Application.getApplicationContainer().pointerPressed((int) event.getX(), (int) event.getY());
            eventHandledByMxeCore = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving back inside the threshold does not reset the flag, so that release will not
            // activate.
            if ((Math.abs(event.getX() - touchDownX) > touchActivationThreshold)
                    || (Math.abs(event.getY() - touchDownY) > touchActivationThreshold)) {
                touchIsWithinActivationThreshold = false;
                dragStarted = true;
            }

            // Every move is forwarded as a drag, including moves within the threshold.
            Application.getApplicationContainer().pointerDragged((int) event.getX(), (int) event.getY());
            eventHandledByMxeCore = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragStarted = false;

            // A release that closes a context menu is not passed on as a pointer event.
            if (!Application.getApplicationContainer().isContextMenuOpen()) {
                // pointerActivated follows pointerReleased only for a tap that never left the
                // threshold.
                Application.getApplicationContainer().pointerReleased((int) event.getX(), (int) event.getY());
                if (touchIsWithinActivationThreshold) {
                    Application.getApplicationContainer().pointerActivated((int) event.getX(), (int) event.getY());
                }
                touchIsWithinActivationThreshold = false;
                eventHandledByMxeCore = true;
            }
            // The context-menu flag is cleared on every release, so only the release that arrives
            // while a menu is open is withheld.
            Application.getApplicationContainer().setContextMenuOpen(false);

        }
       

        return eventHandledByMxeCore;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    public void repaint() {
        Canvas canvas = null;
        try {
            // lockCanvas can return null, for example while no surface exists; painting is then
            // skipped, and the finally block has nothing to unlock.
            canvas = surfaceHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }
            // Painting holds the holder's monitor, so other code that synchronizes on the same
            // holder cannot run while the container paints.
            synchronized (surfaceHolder) {
                Application.getApplicationContainer().paint(new AndroidGraphicsWrapper(canvas));
            }
        } catch (Exception e) {
            // A painting exception is logged and not rethrown, and the finally block still posts
            // the locked canvas.
            Log.e("AndroidScreen", "Painting the application container failed", e);
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

   
    public void setContainer(ApplicationContainer container) {
    }
    
    public void setCurrent() {
    }
    
   public  void setFullScreenMode(boolean fullScreen) {}

    public void surfaceCreated(SurfaceHolder holder) {
        // The application starts from surface creation, so its first paints find a surface to
        // lock.
        Application.getInstance().startApp();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change in surface size or format leads to a full repaint through Application.repaint.
        Application.repaint();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public static final int DRAW_THROTTLE_TIMEOUT = 100;
    public long lastDrawn = 0;
    public Timer delayedDrawTimer = null;
    private Object drawTimerLock = new Object();
    
    public boolean supportsTouchEvents() {
        return true;
    }

}
