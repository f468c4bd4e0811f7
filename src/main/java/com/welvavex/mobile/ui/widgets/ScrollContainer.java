/*
 * Shows a child widget through a scrollable viewport, painting it offset by the current scroll
 * position and passing key and pointer input on to it. Painting runs paint, then paintHeader, then
 * paintBody. paintBody lays the child out twice through scrollingWidget.scrollPaint: first against
 * a NullGraphicsWrapper with a 10000-pixel extent on each scrollable axis to learn its natural
 * size, then for real inside translated, clipped graphics. That measurement sets
 * scrollableWidth/Height and the viewportArea region. The arrow-key actions, drag scrolling and
 * pointer hit tests read those values, so they follow the most recent paint. Pointer coordinates
 * reach the child shifted by scrollX/scrollY into content space.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.NullGraphicsWrapper;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.throwing.Thrower;

public class ScrollContainer extends BaseWidget {

  /**
   * Purposely big number to allow widgets to resize based on their layout
   * instead of the space allowed. Will still cause problems when we start to
   * have widgets larger than this number
   */
  public static final int FAKE_PAINT_HEIGHT_OR_WIDTH = 10000;

  /**
   * The Doo Hickey is that small grey rectangle that is displayed within the
   * horizontal or vertical scroll bar indicating your location within the page.
   */

  /** The color of the outer part of the scroll bar */
  private static final int SCROLL_COLOR = StyleSheet.ColorScrollbarOuter;
  /**
   * The scroll indicator triangles are SCROLL_INDICATOR_HEIGHT (15) pixels along their base and
   * SCROLL_INDICATOR_WIDTH (5) pixels from base to tip; the width also sets SCROLL_WIDTH, the
   * thickness of both scroll bars.
   */
  private static final int SCROLL_INDICATOR_HEIGHT = 15;
  private static final int SCROLL_INDICATOR_WIDTH = 5;
  /** The color of the doo hickey **/
  private static final int ELEVATOR_COLOR = StyleSheet.ColorScrollbarInner;
  /**
   * The reason why WIDTH and PADDING are different is because WIDTH is the
   * outer region. That is, a two pixel border outside the Doo Hickey, and a
   * padding is the padding between the Doo Hickey and the top/bottom of the
   * scroller. Therefore, WIDTH must always be at least 2 greater than 2 *
   * padding + 1 WARNING the above assumption is not mathematically correct, but
   * seems to leave appropiate padding on screen.
   */
  private static final int ELEVATOR_WIDTH = 3;
  /**
   * Inside the 5-pixel bar the 3-pixel-thick thumb starts ELEVATOR_PADDING in, leaving 1 pixel on
   * each side: 1 + 3 + 1 = 5.
   */
  private static final int ELEVATOR_PADDING = 1;

  /** The width of the scroll bar */
  private static final int SCROLL_WIDTH = SCROLL_INDICATOR_WIDTH;

  /**
   * Size of the area given to the last paintBody call; clamping and the arrow-key step (a third of
   * it) use these values until the next paint.
   */
  protected int viewableHeight;
  /**
   * Pointer position and scroll offsets recorded when a drag starts; later drag events scroll by
   * the distance moved from this point.
   */
  private int dragStartScrollY;
  private int dragStartScrollX;
  private int dragStartX;
  private int dragStartY;
  /**
   * Content-space coordinate of the latest point of interest, updated by pointer presses, drags,
   * centring and the arrow-key actions.
   */
  private int focusY;
  private int focusX;
  /**
   * Full content extent from the last measurement, or the viewable size when the content fits,
   * which pins the matching scroll offset at 0.
   */
  private int scrollableHeight;
  private int scrollableWidth;

  /**
   * Content offset shown at the viewport origin; setScrollX and setScrollY keep it between 0 and
   * the scrollable minus the viewable size.
   */
  protected int scrollY;
  protected int scrollX;
  private int viewableWidth;

  private boolean scrollableY = false;
  private boolean scrollableX = false;

  /**
   * Pixel width of the frame that paint fills around header and body; 0 draws none.
   */
  protected int border = 0;

  protected boolean paintScrollBars;
  protected boolean paintScrollIndicator;
  /**
   * Gap between the viewport edge and the indicator triangles; it is also trimmed from the clip
   * width and height.
   */
  private int scrollIndicatorMargin = 2;

  /**
   * Hit-test area for pointer input, reset at the end of every paintBody to the child's laid-out
   * size.
   */
  private TouchRegion viewportArea;

  /**
   * True from a press inside the viewport until the next release; only then do drags scroll,
   * unless the thrower is running.
   */
  private boolean isPressed;
  /**
   * Cleared on press, on release and on drags without a press, so the next dragged call records a
   * fresh starting point.
   */
  protected boolean isDragging;

  /**
   * The child that is measured, painted and given pointer events. paintBody and the pointer
   * handlers call it without a null check, so it has to be set before they run, either by
   * subclassing ScrollableWidget or through setScrollableWidget.
   */
  private ScrollableWidget scrollingWidget;
  /**
   * Receives every press, drag and release; while it reports running, drags repaint at once and
   * releases are not passed to the child.
   */
  private Thrower thrower;

  public ScrollContainer(boolean scrollableX, boolean scrollableY) {

    scrollX = 0;
    scrollY = 0;
    focusX = 0;
    focusY = 0;

    this.scrollableX = scrollableX;
    this.scrollableY = scrollableY;

    paintScrollBars = true;
    paintScrollIndicator = false;

    viewportArea = new TouchRegion(true);
    // A subclass that itself implements ScrollableWidget becomes its own scrolled content.
    if (this instanceof ScrollableWidget)
      scrollingWidget = (ScrollableWidget) this;
    thrower = new Thrower(this);
  }

  /**
   * Draws the horizontal bar along the bottom edge, with a thumb sized by the visible fraction.
   * For example, viewableWidth 240 and scrollableWidth 960 give an inner track of 238 and a thumb
   * 238*240/960 = 59 wide; at scrollX 720 the thumb starts at 720*238/960 + 1 = 179.
   */
  private void renderXScrollBar(GraphicsWrapper g, int x, int y) {
    final int SCROLL_TURN_AROUND_SPACING = 2;
    int innerScrollBarWidth = viewableWidth - SCROLL_TURN_AROUND_SPACING;

    int scrollInnerWidth = innerScrollBarWidth * viewableWidth / scrollableWidth;
    int scrollInnerX = scrollX * innerScrollBarWidth / scrollableWidth
        + SCROLL_TURN_AROUND_SPACING / 2;

    // Outer border
    g.setColor(SCROLL_COLOR);
    g.fillRect(x, y + viewableHeight - SCROLL_WIDTH, viewableWidth,
        SCROLL_WIDTH);
    g.setColor(ELEVATOR_COLOR);
    // Center inner bar
    g.fillRect(x + scrollInnerX+ ELEVATOR_PADDING,
                y + viewableHeight - SCROLL_WIDTH + ELEVATOR_PADDING,
               scrollInnerWidth, ELEVATOR_WIDTH);
  }

  /**
   * Uses the same scaling as the horizontal bar, but on the right edge; the outer track is inset 1
   * pixel at top and bottom by half of SCROLL_TURN_AROUND_SPACING.
   */
  private void renderYScrollBar(GraphicsWrapper g, int x, int y) {
    final int SCROLL_TURN_AROUND_SPACING = 2;
    int innerScrollBarHeight = viewableHeight - SCROLL_TURN_AROUND_SPACING;

    int scrollInnerHeight = innerScrollBarHeight * viewableHeight / scrollableHeight;
    int scrollInnerY = scrollY * innerScrollBarHeight / scrollableHeight
        + SCROLL_TURN_AROUND_SPACING/2;

    // Outer border
    g.setColor(SCROLL_COLOR);
    g.fillRect(x + viewableWidth - SCROLL_WIDTH, y + SCROLL_TURN_AROUND_SPACING / 2, SCROLL_WIDTH,
        viewableHeight - SCROLL_TURN_AROUND_SPACING);
    // Center inner bar
    g.setColor(ELEVATOR_COLOR);
    g.fillRect(x + viewableWidth - SCROLL_WIDTH + ELEVATOR_PADDING,
               y + scrollInnerY + ELEVATOR_PADDING,
               ELEVATOR_WIDTH, scrollInnerHeight);
  }

  /**
   * The lower bound is applied before the upper one: with scrollableWidth 1000 and viewableWidth
   * 240, -5 becomes 0 and 900 becomes 760. When content fits, paintBody sets scrollableWidth to
   * viewableWidth, so the result is 0. Calls on a non-scrollable axis are ignored.
   */
  private void setScrollX(int x) {
    if (scrollableX) {
      scrollX = x < 0 ? 0 : x;
      // Keep scrollX from going past rightmost element
      if (scrollX + viewableWidth > scrollableWidth) {
        scrollX = scrollableWidth - viewableWidth;
      }
    }
  }

  /**
   * Mirror of setScrollX for the vertical axis.
   */
  private void setScrollY(int y) {
    if (scrollableY) {
      scrollY = y < 0 ? 0 : y;
      // Keep scrollY from going past bottommost element
      if (scrollY + viewableHeight > scrollableHeight) {
        scrollY = scrollableHeight - viewableHeight;
      }
    }
  }

  /**
   * Puts content coordinate x in the middle of the viewport, subject to clamping: x 500 with
   * viewableWidth 240 asks for scrollX 380. focusX is updated even when the axis cannot scroll.
   */
  public void centerAtXPosition(int x) {
    setScrollX(x - viewableWidth / 2);
    focusX = x;
  }

  public void centerAtYPosition(int y) {
    if (scrollableY) {
      setScrollY(y - viewableHeight / 2);
    }
    focusY = y;
  }

  /**
   * Steps down by a third of the viewport unless already at the bottom: viewableHeight 300,
   * scrollableHeight 1000 and scrollY 650 give 750, which is clamped to 700. Returns false when
   * nothing moved, so widgetKeyPressed skips the repaint.
   */
  public boolean downAction() {
    boolean used = false;
    if (scrollableY) {
      if (scrollY != scrollableHeight - viewableHeight) {
        scrollY += viewableHeight / 3;
        if (scrollY + viewableHeight > scrollableHeight) {
          scrollY = scrollableHeight - viewableHeight;
        }
        focusY += viewableHeight / 3;
        if (focusY > scrollableHeight) focusY = scrollableHeight;
        used = true;
      }
    }
    return used;
  }

  public boolean dragged(int x, int y) {
    // The first call only records the starting point; later calls scroll
    // relative to it.
    boolean used = false;

    if (this.isDragging == false) {
      this.dragStartX = x;
      this.dragStartY = y;
      this.dragStartScrollX = scrollX;
      this.dragStartScrollY = scrollY;
      isDragging = true;
      used = true;
    } else {
      if (this.scrollableX) {
        // Moving the pointer left scrolls forward: with a start at scrollX 100 and x 200, a
        // pointer at x 170 gives scrollX 130.
        setScrollX(dragStartScrollX + (dragStartX - x));
        // Converts the pointer to a content coordinate measured from the viewport's top-left.
        focusX = scrollX + x - viewportArea.getX();
        used = true;
      }
      if (this.scrollableY) {
        setScrollY(dragStartScrollY + (dragStartY - y));
        focusY = scrollY + y - viewportArea.getY();
        used = true;
      }
    }
    return used;
  }

  public int getScrollX() {
    return scrollX;
  }

  public int getScrollY() {
    return scrollY;
  }

  public boolean getScrollableX() {
    return scrollableX;
  }

  public boolean getScrollableY() {
    return scrollableY;
  }

  public int getViewableHeight() {
    return viewableHeight;
  }

  public int getViewableWidth() {
    return viewableWidth;
  }

  /**
   * Scrolls only when y leaves the band between one sixth and five sixths of the viewport. With
   * viewableHeight 300 and scrollY 100, y 120 sits 20 below the top, under 50, so scrollY becomes
   * 70 and y ends up 50 pixels down.
   */
  public void keepYPositionNearCenter(int y) {
    if (y - scrollY < viewableHeight / 6) {
      setScrollY(y - viewableHeight / 6);
    } else if (y - scrollY > viewableHeight * 5 / 6) {
      setScrollY(y - viewableHeight * 5 / 6);
    }
    focusY = y;
  }

  /**
   * Always returns true, so widgetKeyPressed repaints even when the axis cannot scroll; only the
   * lower bound is clamped here.
   */
  public boolean leftAction() {
    if (scrollableX) {
      scrollX -= viewableWidth / 3;
      if (scrollX < 0) {
        scrollX = 0;
      }
      focusX -= viewableWidth / 3;
      if (focusX < 0) {
        focusX = 0;
      }
    }
    return true;
  }

  /**
   * Fills the whole rectangle with the border colour, insets by border on each side, stacks the
   * header above the body, then grows the combined size back out by the border. The result is the
   * wider of header and body, with their summed height; LayoutInfo takes y before x.
   */
  @Override
  public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width,
      int height) {

    if (border > 0) {
      g.setColor(StyleSheet.ColorMenuBorder);
      g.fillRect(x, y, width, height);
      x += border;
      y += border;
      width -= 2 * border;
      height -= 2 * border;
    }

    LayoutInfo info1 = paintHeader(g, x, y, width, height);
    int height1 = info1.getHeight();
    LayoutInfo info2 = paintBody(g, x, y + height1, width, height - height1);

    width = Math.max(info1.getWidth(), info2.getWidth());
    height = height1 + info2.getHeight();

    if (border > 0) {
      x -= border;
      y -= border;
      width += 2 * border;
      height += 2 * border;
    }

    info1 = new LayoutInfo(y, x, width, height);
    return info1;
  }

  /**
   * The viewable size is taken from the arguments on each call, so every scroll clamp and key step
   * uses the last painted size.
   */
  public LayoutInfo paintBody(GraphicsWrapper g, int xPos, int yPos,
      int width, int height) {

    LayoutInfo childInfo = new LayoutInfo(yPos, xPos, width, height);
    boolean needScrollIndicatorLeft = false;
    boolean needScrollIndicatorRight = false;
    viewableWidth = width;
    viewableHeight = height;

    // The child's size is reduced to leave room for the scroll bars.
    int childWidth = viewableWidth;
    int childHeight = viewableHeight;
    if (scrollableX || scrollableY) {
      if (scrollableX) {
        // A 10000-pixel extent lets the child lay out at its natural width instead of shrinking to
        // the viewport.
        childWidth = FAKE_PAINT_HEIGHT_OR_WIDTH;
      } else if (paintScrollBars) {
        childWidth = viewableWidth - SCROLL_WIDTH;
      }
      if (scrollableY) {
        childHeight = FAKE_PAINT_HEIGHT_OR_WIDTH;
      } else if (paintScrollBars) {
        childHeight = viewableHeight - SCROLL_WIDTH;
      }

      // Measurement pass: nothing is drawn; only the child's natural size is read.
      childInfo = scrollingWidget.scrollPaint(
              new NullGraphicsWrapper(), xPos, yPos, childWidth, childHeight);

      // Don't allow scrolling if child size equals parent size
      if (scrollableX) {
        // Content no wider than the viewport plus the border on both sides turns horizontal
        // scrolling off for this paint: the child gets the full width and regains the strip
        // reserved for the horizontal bar.
        if (childInfo.getWidth() <= viewableWidth + 2 * border) {
          if (paintScrollBars) {
            childHeight += SCROLL_WIDTH;
          }
          childWidth = viewableWidth;
          scrollableWidth = viewableWidth;
        } else {
          scrollableWidth = childInfo.getWidth();
        }
        // Re-clamps the existing offset to the new content size, for example when the content has
        // shrunk.
        setScrollX(scrollX);
      }

      if (scrollableY) {
        if (childInfo.getHeight() <= viewableHeight + 2 * border) {
          if (paintScrollBars) {
            childWidth += SCROLL_WIDTH;
          }
          childHeight = viewableHeight;
          scrollableHeight = viewableHeight;
        } else {
          scrollableHeight = childInfo.getHeight();
        }
        setScrollY(scrollY);
      }
      // Shifts drawing so the child paints in content coordinates; the finally block undoes it.
      g.translate(-scrollX, -scrollY);
    }

    // The clip is saved so the finally block can restore it even if the child's paint throws.
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipW = g.getClipWidth();
    int oldClipH = g.getClipHeight();

    try {

      // The indicator flags use the region set by the previous paintBody. The Left flag marks
      // content before the viewport (left or above); the Right flag marks content after it (right
      // or below).
      if (scrollableX && paintScrollIndicator) {
        if (childInfo.getWidth() > viewableWidth) {
          if (scrollX > 0) {
            needScrollIndicatorLeft = true;
          }
          if (scrollX + viewableWidth < viewportArea.getRegionWidth()) {
            needScrollIndicatorRight = true;
          }
        }
      }

      if (scrollableY && paintScrollIndicator) {
        if (childInfo.getHeight() > viewableHeight) {
          if (scrollY > 0) {
            needScrollIndicatorLeft = true;
          }
          if (scrollY + viewableHeight < viewportArea.getRegionHeight()) {
            needScrollIndicatorRight = true;
          }
        }
      }

      // The graphics are translated by minus the scroll offset, so adding it back places the clip
      // at the viewport's screen position.
      int clipX = xPos + scrollX;
      int clipY = yPos + scrollY;

      int widthWithScrollIndicatorPadding = viewableWidth
          - scrollIndicatorMargin;
      int heightWithScrollIndicatorPadding = viewableHeight
          - scrollIndicatorMargin;

      // Each indicator takes 2 * 2 + 5 = 9 pixels: with viewableWidth 240 and both shown, the clip
      // starts 9 pixels in and is 240 - 2 - 9 - 9 = 220 wide.
      if (scrollableX) {
        if (needScrollIndicatorLeft) {
          clipX += 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;
          widthWithScrollIndicatorPadding -= 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;
        }

        if (needScrollIndicatorRight) {
          widthWithScrollIndicatorPadding -= 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;

        }
      }

      if (scrollableY) {
        if (needScrollIndicatorLeft) {
          clipY += 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;
          heightWithScrollIndicatorPadding -= 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;
        }

        if (needScrollIndicatorRight) {
          heightWithScrollIndicatorPadding -= 2 * scrollIndicatorMargin
              + SCROLL_INDICATOR_WIDTH;

        }
      }

      g.clipRect(clipX, clipY,
          widthWithScrollIndicatorPadding, heightWithScrollIndicatorPadding);

      // The real paint goes into the clipped, translated graphics, and its layout replaces the
      // measured one.
      childInfo = scrollingWidget.scrollPaint(g, xPos, yPos, childWidth,
          childHeight);
    } finally {
      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
      if (scrollableX || scrollableY) {
        // Undoes the translation in the same case where it was applied.
        g.translate(scrollX, scrollY);
      }
    }

    // Draw scroll bars over your content
    if (paintScrollBars) {
      // Bars are drawn after the translation and clip are restored, so they sit over the content
      // in viewport coordinates, and only when the content really overflows.
      if (scrollableX && scrollableWidth > viewableWidth) {
        this.renderXScrollBar(g, xPos, yPos);
      }
      if (scrollableY && scrollableHeight > viewableHeight) {
        this.renderYScrollBar(g, xPos, yPos);
      }
    }

    if (paintScrollIndicator) {
      g.setColor(StyleSheet.ColorScrollIndicator);

      // Each triangle has its tip scrollIndicatorMargin from the edge, points outward, and has a
      // 15-pixel base centred on the middle of that edge.
      if (scrollableX) {
        if (needScrollIndicatorLeft) {
          g.fillTriangle(scrollIndicatorMargin, yPos + viewableHeight / 2,
              scrollIndicatorMargin + SCROLL_INDICATOR_WIDTH, viewableHeight
                  / 2 + yPos - SCROLL_INDICATOR_HEIGHT / 2,
              scrollIndicatorMargin + SCROLL_INDICATOR_WIDTH, viewableHeight
                  / 2 + yPos + SCROLL_INDICATOR_HEIGHT / 2);
        }

        if (needScrollIndicatorRight) {
          g.fillTriangle(viewableWidth - scrollIndicatorMargin, yPos
              + viewableHeight / 2, viewableWidth - scrollIndicatorMargin
              - SCROLL_INDICATOR_WIDTH, viewableHeight / 2 + yPos
              - SCROLL_INDICATOR_HEIGHT / 2, viewableWidth
              - scrollIndicatorMargin - SCROLL_INDICATOR_WIDTH, viewableHeight
              / 2 + yPos + SCROLL_INDICATOR_HEIGHT / 2);
        }

      }

      if (scrollableY) {
        if (needScrollIndicatorLeft) {
          g.fillTriangle(viewableWidth / 2, yPos + scrollIndicatorMargin,
              viewableWidth / 2 - SCROLL_INDICATOR_HEIGHT / 2, scrollIndicatorMargin
                  + yPos + SCROLL_INDICATOR_WIDTH, viewableWidth / 2
                  + SCROLL_INDICATOR_HEIGHT / 2, scrollIndicatorMargin + yPos
                  + SCROLL_INDICATOR_WIDTH);
        }

        if (needScrollIndicatorRight) {
          g.fillTriangle(viewableWidth / 2, viewableHeight + yPos
              - scrollIndicatorMargin, viewableWidth / 2
              - SCROLL_INDICATOR_HEIGHT / 2, viewableHeight + yPos
              - scrollIndicatorMargin - SCROLL_INDICATOR_WIDTH, viewableWidth
              / 2 + SCROLL_INDICATOR_HEIGHT / 2, viewableHeight + yPos
              - scrollIndicatorMargin - SCROLL_INDICATOR_WIDTH);
        }

      }
    }

    // The child's laid-out size becomes the touch region, which pointer hit tests and the next
    // paint's indicator checks read.
    viewportArea.setRegion(xPos, yPos, childInfo.getWidth(),
        childInfo.getHeight());
    LayoutInfo info = new LayoutInfo(yPos, xPos, childInfo.getWidth(),
        childInfo.getHeight());
    return info;
  }

  // These partial region methods shall be defined with respect to the current
  // translation
  public LayoutInfo paintHeader(GraphicsWrapper g, int x, int y, int width,
      int height) {
    // The default header has no size, so the body starts at the top.
    return new LayoutInfo(0, 0, 0, 0);
  }

  /**
   * Mirror of leftAction: only the upper bound is clamped, and it always returns true.
   */
  public boolean rightAction() {
    if (scrollableX) {
      scrollX += viewableWidth / 3;
      if (scrollX + viewableWidth > scrollableWidth) {
        scrollX = scrollableWidth - viewableWidth;
      }
      focusX += viewableWidth / 3;
      if (focusX > scrollableWidth) {
        focusX = scrollableWidth;
      }
    }
    return true;
  }

  /**
   * focusY is reset even when vertical scrolling is off and setScrollY does nothing.
   */
  public void scrollToTop() {
    setScrollY(0);
    focusY = 0;
  }

  public void setBorderWidth(int border) {
    this.border = border;
  }

  /**
   * Takes effect at the next paintBody, which recomputes the content extents.
   */
  public void setScrollable(boolean x, boolean y) {
    scrollableX = x;
    scrollableY = y;
  }

  public void setScrollableWidget(ScrollableWidget widget) {
    scrollingWidget = widget;
  }

  /**
   * Overwritten at the end of every paintBody.
   */
  public void setTouchRegion(int x, int y, int width, int height) {
    viewportArea.setRegion(x, y, width, height);
  }

  /**
   * Mirror of downAction: moves up by a third of the viewport, clamps at 0, and returns false when
   * already at the top.
   */
  public boolean upAction() {
    boolean used = false;
    if (scrollableY) {
      if (scrollY != 0) {
        scrollY -= viewableHeight / 3;
        if (scrollY < 0) {
          scrollY = 0;
        }
        focusY -= viewableHeight / 3;
        if (focusY < 0) {
          focusY = 0;
        }

        used = true;
      }
    }
    return used;
  }

  /**
   * Arrow keys map to the step actions; a repaint is requested only when the action reports it was
   * used.
   */
  @Override
  public boolean widgetKeyPressed(int keyCode) {
    boolean used = false;
    if (keyCode == Keys.KEY_CODE_UP.keyCode) {
      used = upAction();

    } else if (keyCode == Keys.KEY_CODE_DOWN.keyCode) {
      used = downAction();

    } else if (keyCode == Keys.KEY_CODE_LEFT.keyCode) {
      used = leftAction();

    } else if (keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
      used = rightAction();

    }

    if (used) {
      Application.repaint();
    }

    return used;
  }

  /**
   * Only activations inside the touchable viewport reach the child, shifted into content
   * coordinates by the scroll offsets.
   */
  @Override
  public boolean widgetPointerActivated(int x, int y) {
    boolean used = false;

    if (viewportArea.contains(x, y) && viewportArea.isTouchable()) {
      used = scrollingWidget.scrollPointerActivated(x + scrollX, y + scrollY);
    }
    return used;
  }

  /**
   * Scrolls only while a press is active or the thrower is running; otherwise it clears
   * isDragging. While the thrower runs it repaints and returns before thrower.drag, so the thrower
   * receives drags only when it is not running.
   */
  @Override
  public boolean widgetPointerDragged(int x, int y) {
    boolean used = false;
    if (isPressed || thrower.isRunning()) {
      dragged(x, y);
      used = scrollingWidget.scrollPointerDragged(x + scrollX, y + scrollY);

      if (thrower.isRunning()) {
        Application.repaint();
        return used;
      }
    } else {
      isDragging = false;
    }
    thrower.drag(x, y);
    return used;
  }

  /**
   * isDragging is cleared first so that the first drag after this press records its own start
   * point in dragged.
   */
  @Override
  public boolean widgetPointerPressed(int x, int y) {
    boolean used = false;

    isDragging = false;
    if (viewportArea.contains(x, y) && viewportArea.isTouchable()) {
      thrower.press(x, y);
      isPressed = true;
      used = scrollingWidget.scrollPointerPressed(x + scrollX, y + scrollY);
      // Focus becomes the content coordinate under the press.
      focusY = scrollY + y - viewportArea.getY();
      focusX = scrollX + x - viewportArea.getX();
      dragStartX = x;
      dragStartY = y;
      dragStartScrollX = scrollX;
      dragStartScrollY = scrollY;
    }
    return used;
  }

  /**
   * Returns true when the press began inside this container, even if the child did not use the
   * release. The child is not told of the release while the thrower keeps running after it.
   */
  @Override
  public boolean widgetPointerReleased(int x, int y) {
    boolean used = false;
    boolean wasPressed = false;

    isDragging = false;
    if (isPressed) {
      isPressed = false;
      wasPressed = true;
    }
    thrower.release(x, y);
    if (!thrower.isRunning()) {
      used = scrollingWidget.scrollPointerReleased(x + scrollX, y + scrollY);
    }
    return used || wasPressed;

  }
}
