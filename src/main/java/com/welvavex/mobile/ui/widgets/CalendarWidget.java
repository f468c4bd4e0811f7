/*
 * Draws one month as a grid of day boxes inside a modal scrolling widget. The user moves the
 * current day with arrow keys or taps, and confirms it by select key, tap or menu, which schedules
 * a Timer task that closes the widget. On first paint, and after an orientation, month or year
 * change, paint runs calculateDimensions and then scrollPaint rebuilds dateBoxes; the pointer
 * handlers hit-test that array afterwards. The day, month and year fields are kept in step with
 * calendar and dateTime by the two reinitializeLayout forms. A nested YearMonthWidget picks a
 * month and year, and then jumps the calendar to that date.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.WidgetHandler;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Pointer coordinates are shifted by scrollX and scrollY before they are compared with box
 * positions, which each Box records when scrollPaint draws it.
 */
public class CalendarWidget extends ScrollContainer implements PrimaryWidget, PopupMenu, ScrollableWidget 
{
    /**
     * Computes the outer frame, the inner header and grid rectangle and the size of a day box,
     * then sets widgetTop and widgetHeight. Full-screen portrait fills the given region.
     * Full-screen landscape sizes from the display. The compact case sizes the boxes from the date
     * font and recurses with smaller settings while the minimum-size test fails. Most results that
     * are odd are raised by one to the next even number.
     */
    private void calculateDimensions(int left, int top, int width, int height)
	{
		int padding = StyleSheet.PaddingCalendar;

		// Orientation 0 is portrait, 1 is landscape
		if (fullScreen && Application.getPlatformProvider().getDisplayScreen().getOrientation() == 0)
		{
			outerRectangleHeight = height - (padding * 2);

			// Add a font height if the month requires 6 rows
			outerRectangleHeight = ((numberOfWeeks >= 6) && (outerRectangleHeight + fontHeight > height)) ? outerRectangleHeight + fontHeight
					: outerRectangleHeight;

			// Worked example: height 400, padding 4 and fontHeight 20 give an outer height of 392
			// and an inner height of 392 - 40 + 12 = 364.
			innerRectangleHeight = outerRectangleHeight - (fontHeight * 2) + (padding * 3);

			outerRectangleWidth = width - (padding * 2);
			innerRectangleWidth = width - (padding * 4);

			// The inner width, less one padding on each side, is split into seven columns. For
			// example, width 240 and padding 4 give an inner width of 224 and a box width of (224
			// - 8) / 7 = 30.
			dateBoxWidth = (innerRectangleWidth - (StyleSheet.PaddingCalendar * 2)) / 7;
			// The height is split into numberOfWeeks + 2 rows. With 5 weeks and an inner height of
			// 364, each box is 364 / 7 = 52 high.
			dateBoxHeight = innerRectangleHeight / (numberOfWeeks + 2);

			// Odd box sizes are raised by one, so 30 stays 30 and 31 becomes 32.
			dateBoxWidth = (dateBoxWidth % 2 == 0) ? dateBoxWidth : dateBoxWidth + 1;
			dateBoxHeight = (dateBoxHeight % 2 == 0) ? dateBoxHeight : dateBoxHeight + 1;

			outerRectangleLeft = left + padding;
			outerRectangleLeft = (outerRectangleLeft % 2 == 0) ? outerRectangleLeft : outerRectangleLeft + 1;
			innerRectangleLeft = outerRectangleLeft + padding;

			outerRectangleTop = top + padding;
			outerRectangleTop = (outerRectangleTop % 2 == 0) ? outerRectangleTop : outerRectangleTop + 1;
			// The grid starts below one header-font line plus two paddings.
			innerRectangleTop = outerRectangleTop + headerFont.getHeight() + (padding * 2);
		}
		else if (fullScreen && Application.getPlatformProvider().getDisplayScreen().getOrientation() == 1)
		{
			// Account for the menu bar
			outerRectangleHeight = Application.getPlatformProvider().getDisplayScreen().getWidth() - top - StyleSheet.MarginFrameBottom
					- (padding * 2);

			// Add a font height if the month requires 6 rows
			outerRectangleHeight = ((numberOfWeeks >= 6) && (outerRectangleHeight + fontHeight > width)) ? outerRectangleHeight + fontHeight
					: outerRectangleHeight;

			innerRectangleHeight = outerRectangleHeight - (fontHeight * 2) + (padding * 3);

			// In this branch the width comes from the display's getHeight and the height comes
			// from its getWidth, not from the region passed in.
			outerRectangleWidth = Application.getPlatformProvider().getDisplayScreen().getHeight() - (padding * 2);
			innerRectangleWidth = Application.getPlatformProvider().getDisplayScreen().getHeight() - (padding * 4);

			dateBoxWidth = (innerRectangleWidth - (StyleSheet.PaddingCalendar * 2)) / 7;
			dateBoxHeight = innerRectangleHeight / (numberOfWeeks + 2);

			dateBoxWidth = (dateBoxWidth % 2 == 0) ? dateBoxWidth : dateBoxWidth + 1;
			dateBoxHeight = (dateBoxHeight % 2 == 0) ? dateBoxHeight : dateBoxHeight + 1;

			// Centres the frame horizontally within the given width.
			outerRectangleLeft = (width - outerRectangleWidth) / 2;
			outerRectangleLeft = (outerRectangleLeft % 2 == 0) ? outerRectangleLeft : outerRectangleLeft + 1;
			innerRectangleLeft = outerRectangleLeft + padding;

			// With six or more weeks, the top moves down by one font height and three paddings;
			// otherwise it sits one padding below top. The test reads the outerRectangleTop value
			// left by the previous call, before it is reassigned here.
			outerRectangleTop = ((numberOfWeeks >= 6) && (outerRectangleTop + fontHeight > width)) ? outerRectangleTop + fontHeight + top
					+ (padding * 3) : top + padding;
			outerRectangleTop = (outerRectangleTop % 2 == 0) ? outerRectangleTop : outerRectangleTop + 1;
			innerRectangleTop = outerRectangleTop + headerFont.getHeight() + (padding * 2);
		}
		else
		{
			// The box size is the width of a two-digit number (or the font height) plus baseFactor
			// paddings, so lowering baseFactor shrinks the boxes. For example, text width 14,
			// padding 2 and baseFactor 10 give 14 + 20 = 34.
			dateBoxWidth = (dateFont.stringWidth("24") + (StyleSheet.PaddingCalendar * baseFactor));
			dateBoxHeight = (dateFont.getHeight() + (StyleSheet.PaddingCalendar * baseFactor));

			dateBoxWidth = (dateBoxWidth % 2 == 0) ? dateBoxWidth : dateBoxWidth + 1;
			dateBoxHeight = (dateBoxHeight % 2 == 0) ? dateBoxHeight : dateBoxHeight + 1;

			int dateBoxesHeight = (dateBoxHeight * 7);
			int dateBoxesWidth = (dateBoxWidth * 7);

			// The inner height holds seven box rows, two paddings and one more box height; the
			// outer height adds three paddings and a font line for the title.
			innerRectangleHeight = dateBoxesHeight + (padding * 2) + dateBoxHeight;
			outerRectangleHeight = innerRectangleHeight + (padding * 3) + fontHeight;

			innerRectangleWidth = dateBoxesWidth + (padding * 2);
			outerRectangleWidth = innerRectangleWidth + (padding * 2);

			// The minimum size is computed once per layout pass. paint resets
			// minimumCalendarHeight to 0 before calling here, and the recursive calls below reuse
			// the stored value. It uses the small font with six paddings per box.
			if (minimumCalendarHeight == 0)
			{
			    int minimumBoxHeight = StyleSheet.SmallBoldBlackFont.getHeight() + (StyleSheet.PaddingCalendar * 6);
			    minimumBoxHeight = (minimumBoxHeight % 2 == 0) ? minimumBoxHeight : minimumBoxHeight + 1;
				minimumCalendarHeight = (minimumBoxHeight * 7) + (padding * 2) + minimumBoxHeight
						+ StyleSheet.SmallBoldBlackFont.getHeight() + (padding * 2);
			
				int minimumBoxWidth = (StyleSheet.SmallBoldBlackFont.stringWidth("24") + (StyleSheet.PaddingCalendar * 6));
				minimumCalendarWidth = (padding * 2) + ((((minimumBoxWidth % 2 == 0) ? minimumBoxWidth : minimumBoxWidth + 1) * 7) + (padding * 2));
			}

			// While either dimension is above its minimum, baseFactor drops 10, 8, 6, 4, 2 with
			// the medium fonts. The next step switches to the small fonts and restarts baseFactor
			// at 10, and each step recurses with the new values.
			if (outerRectangleWidth > minimumCalendarWidth || outerRectangleHeight > minimumCalendarHeight)
			{
				// The calendar does not fit inside the region specified.
				// Reduce the font size
				if (baseFactor == 2 && dateFont.equals(StyleSheet.MediumBoldBlackFont))
				{
					headerFont = StyleSheet.SmallBoldWhiteFont;
					dateFont = StyleSheet.SmallBoldBlackFont;

					fontHeight = (dateFont.getHeight() % 2 == 0) ? dateFont.getHeight() : dateFont.getHeight() + 1;

					baseFactor = 10;
				}
				else
				{
					baseFactor = baseFactor - 2;
				}
				calculateDimensions(left, top, width, height);
			}
			else
			{
				// The frame is centred only when the centred left edge lies to the right of left;
				// otherwise it starts one padding in.
				if (outerRectangleWidth < width && (width - outerRectangleWidth) / 2 > left)
				{
					// Center the calendar width
					outerRectangleLeft = (width - outerRectangleWidth) / 2;
				}
				else
				{
					outerRectangleLeft = left + padding;
				}

				outerRectangleLeft = (outerRectangleLeft % 2 == 0) ? outerRectangleLeft : outerRectangleLeft + 1;
				innerRectangleLeft = outerRectangleLeft + padding;

				// Centres the frame vertically within the region and offsets it by top.
				if (outerRectangleHeight < height)
				{
					// Center the calendar height
					outerRectangleTop = ((height - outerRectangleHeight) / 2) + top;
				}
				else
				{
					outerRectangleTop = top + padding;
				}

				outerRectangleTop = (outerRectangleTop % 2 == 0) ? outerRectangleTop : outerRectangleTop + 1;
				innerRectangleTop = outerRectangleTop + headerFont.getHeight() + (padding * 2);
			}
		}

		// scrollPaint returns widgetHeight (the frame height plus four paddings) as the content
		// height.
		widgetTop = top;
		widgetHeight = outerRectangleHeight + (padding * 4);
	}

	/**
	 * Cancels both the timer and its task and drops them. A cancelled java.util.Timer or TimerTask
	 * cannot be scheduled again, so resetTimerAndTask must build new ones.
	 */
	private void cancelTimerAndTask()
	{
		if (actionTimer != null)
		{
			actionTimer.cancel();
			actionTimer = null;
		}

		if (actionTask != null)
		{
			actionTask.cancel();
			actionTask = null;
		}
	}

	/**
	 * Called from ActionTask on the Timer's thread. It stops the timers, tells the handler the
	 * widget closed, resets the scroll and leaves through back.
	 */
	private void close()
	{
		cancelTimerAndTask();

		if (widgetHandler != null)
		{
			widgetHandler.closed(this);
		}

		scrollToTop();

		back();
	}

	private void reinitializeLayout(int dayOffset)
	{
		reinitializeLayout(dayOffset, false);
	}

	/**
	 * dayOffset is signed: -1, +1, -7 and +7 from the arrows, or the
	 * tap delta from widgetPointerPressed. Month is 0-based (0..11, as Calendar.MONTH), and at
	 * most one month boundary is crossed, so the offset must not exceed the adjacent month's
	 * length.
	 */
	private void reinitializeLayout(int dayOffset, boolean forceReset)
	{
		// The old month and year are kept so monthOrYearChange can tell paint to redo the layout.
		int prevMonth = month;
		int prevYear = year;

		if (dayOffset < 0)
		{
			// Crossing back into the previous month: for day 3 in March with offset -7, month
			// becomes 1. In a 28-day February, day = 28 + (3 - 7) = 24.
			if ((day + dayOffset) < 1)
			{
				// Change months
				if (month > 0)
				{
					month = month - 1;
				}
				else
				{
					// January wraps to December of the previous year.
					month = 11;
					year = year - 1;
				}

				// Moving into the previous month scrolls to widgetHeight, while moving into the
				// next month scrolls to widgetTop.
				centerAtYPosition(widgetHeight);

				day = dateTime.getNumberOfDaysForMonth(month, year) + (day + dayOffset);
			}
			else
			{
				day = day + dayOffset;

				// Within the month, only week steps re-centre the view; single-day moves keep the
				// current scroll.
				if (dayOffset == -7)
				{
					calculateCenteredYPosition();
				}
			}
		}
		else if (dayOffset > 0)
		{
			int numberOfDays = dateTime.getNumberOfDaysForMonth(month, year);
			if ((day + dayOffset) > numberOfDays)
			{
				// For day 29 with offset +7 in a 31-day month, the new day is 36 - 31 = 5 in the
				// next month.
				day = (day + dayOffset) - numberOfDays;

				// Change months
				if (month < 11)
				{
					month = month + 1;
				}
				else
				{
					month = 0;
					year = year + 1;
				}

				centerAtYPosition(widgetTop);
			}
			else
			{
				day = day + dayOffset;

				if (dayOffset == 7)
				{
					calculateCenteredYPosition();
				}
			}
		}

		monthOrYearChange = ((prevMonth != month) || (prevYear != year));

		// Writes the new date into calendar, the object taken from dateTime.getCalendar in
		// initialize, and then reads timestamp back from dateTime.
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);

		timestamp = dateTime.getTime();

		// Rows needed = ceil((leading blank cells + days) / 7). A 31-day month starting in column
		// 5 needs ceil(36 / 7) = 6 rows; a 28-day month starting in column 0 needs 4.
		numberOfWeeks = (int) Math.ceil(((double) dateTime.getFirstWeekdayOfTheMonth(month, year) + dateTime
				.getNumberOfDaysForMonth(month, year)) / 7.0);

		Application.repaint();
	}

	/**
	 * Jumps to an absolute time; initialize and the month/year picker use it. It sets dateTime,
	 * then reads day, month and year back from calendar, so numberOfWeeks follows the new month.
	 */
	private void reinitializeLayout(long time)
	{
		int prevMonth = month;
		int prevYear = year;

		dateTime.setTime(time);

		timestamp = dateTime.getTime();
		day = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);

		numberOfWeeks = (int) Math.ceil(((double) dateTime.getFirstWeekdayOfTheMonth(month, year) + dateTime
				.getNumberOfDaysForMonth(month, year)) / 7.0);

		// This flag is set after the new fields are read; on the first layout the initialized flag
		// forces the pass instead.
		monthOrYearChange = ((prevMonth != month) || (prevYear != year));

		Application.repaint();
	}

	/**
	 * Builds a fresh Timer and ActionTask before every schedule call, because the previous pair
	 * may already be cancelled or used.
	 */
	private void resetTimerAndTask()
	{
		// Cancel the timer and task
		cancelTimerAndTask();

		// Create the timer and task
		actionTimer = new Timer();
		actionTask = new ActionTask(this);
	}

	@Override
	public void addMenuItems(ListWidget listWidget)
	{
		// When the centre soft key is off, or on in landscape, the menu lists Select (except on
		// pure-touch handsets) and the change month/year entry; otherwise it lists only the short
		// Change entry. menuItemSelected treats both change labels the same way.
		if (!ConfigurationManager.centerSoftKey.get() || (ConfigurationManager.centerSoftKey.get() && Application.getApplicationContainer().getDisplayScreen().getOrientation() == 1))
		{
			if (!pureTouchScreenHandset)
			{
				listWidget.append(new Object[] { LABEL_SELECT }, LABEL_SELECT);
			}
			listWidget.append(new Object[] { LABEL_CHANGE_MONTH_YEAR }, LABEL_CHANGE_MONTH_YEAR);
		}
		else
		{
			listWidget.append(new Object[] { LABEL_CHANGE }, LABEL_CHANGE);
		}
	}

	/**
	 * Clears the interaction flags and the timers. If this widget is element 0 of the modal dialog
	 * queue, it closes that dialog; otherwise it switches the application to the back widget.
	 */
	@Override
	public void back()
	{
		keyOrPointerActive = false;
		showDaySelected = false;

		cancelTimerAndTask();

		// If this is the top most modal dialog close this widget 
		// and continue to display this selected widget		
		Vector v = Application.getApplicationContainer().getModalDialogQueue();		
		if(v.size() > 0) {
			Object objectAtTheTopOfStack = v.elementAt(0);
			if(objectAtTheTopOfStack.equals(this)) {
				Application.getApplicationContainer().closeModalDialog(this);
				return;
			}
		}

		Application.setWidget(back);
	}

	/**
	 * Scrolls so the current day is visible. Days in the first two rows, up to 14 - firstWeekday,
	 * go to widgetTop; later days are centred one box above their own box. For example, with
	 * firstWeekday 3 the first two rows hold days 1 to 11. It indexes dateBoxes, so scrollPaint
	 * must already have drawn the current month.
	 */
	public void calculateCenteredYPosition()
	{
		Box dateBox = dateBoxes[day - 1];

		int firstWeekday = dateTime.getFirstWeekdayOfTheMonth(month, year);

		if (day <= 7 - firstWeekday + 7)
		{
			centerAtYPosition(widgetTop);
		}
		else
		{
			centerAtYPosition(dateBox.getY() - dateBoxHeight);
		}
	}

	@Override
	public String getBackText()
	{
		return MenuListener.DEFAULT_BACK_LABEL;
	}

	@Override
	public String getCenterSoftkeyText()
	{
		// The centre soft key shows Select only when that key is enabled in the configuration.
		return (ConfigurationManager.centerSoftKey.get()) ? LABEL_SELECT : "";
	}

	@Override
	public ContextMenu getContextMenu()
	{
		return null;
	}

	@Override
	public PopupMenu getMenu()
	{
		return this;
	}

	@Override
	public String getMenuLabel()
	{
		return MenuListener.DEFAULT_MENU_LABEL;
	}

	/**
	 * Stays null until a day is confirmed by key, tap or menu.
	 */
	public String getSelectedDateString()
	{
		return selectedDate;
	}

	/**
	 * Read live from dateTime, not from the timestamp field.
	 */
	public long getSelectedDateTimestamp()
	{
		return dateTime.getTime();
	}

	@Override
	public String getTitle()
	{
		return ResourceManager.getString("calendar");
	}

	/**
	 * Resets the widget to today: baseFactor, a new timer and task, the date fields and the
	 * selection index. It then sets initialized so the next paint runs the layout. Both
	 * constructors call it after fonts and dateTime are assigned, because it reads dateFont and
	 * dateTime.
	 */
	public void initialize()
	{
		baseFactor = 10;

		timestamp = System.currentTimeMillis();

		actionTask = new ActionTask(this);
		actionTimer = new Timer();

		dateTime.setTime(new Date());

		calendar = dateTime.getCalendar();
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));

		// An odd font height is raised by one to the next even number.
		fontHeight = (dateFont.getHeight() % 2 == 0) ? dateFont.getHeight() : dateFont.getHeight() + 1;

		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);

		pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();

		// -1 means no box is pressed; other values are 1-based day numbers.
		dateBoxSelectedIndex = -1;

		initialized = true;

		reinitializeLayout(timestamp);
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Only index 1 is acted on. A handled item sets bit 2, and every index-1 call then sets bit 1,
	 * so handled items return 3, other index-1 items return 1, and other indexes return 0.
	 */
	@Override
	public int menuItemSelected(int index, Object item)
	{
		int lcuiMenuResponse = 0;

		if (index == 1)
		{
			// For the select code, widgetKeyPressed returns true in every case. It also sets
			// showDaySelected unless the picker's menuItemSelected flag is up.
			if (item.equals(LABEL_SELECT) && widgetKeyPressed(Keys.KEY_CODE_SELECT.keyCode))
			{
				if (selectedDate == null)
				{
					selectedDate = dateTime.getDate(true);
				}

				resetTimerAndTask();

				// Delay in milliseconds before close runs: 2000 on the RIM_DEVICE branch,
				// otherwise at once.
				if (RIM_DEVICE)
				{
					actionTimer.schedule(actionTask, 2000L);
				}
				else
				{
					actionTimer.schedule(actionTask, 0L);
				}
				lcuiMenuResponse = 2;
			}
			else if (item.equals(LABEL_CHANGE_MONTH_YEAR) || item.equals(LABEL_CHANGE))
			{
				// The timers are stopped so a pending close cannot run while the picker is shown.
				// The picker is built once and re-initialised with the current month and year on
				// later uses, and then shown as the modal dialog.
				cancelTimerAndTask();
				Application.getApplicationContainer().closeModalDialog(this);
				if (yearMonthWidget == null)
				{
					yearMonthWidget = new YearMonthWidget(this);
				}
				else
				{
					yearMonthWidget.initialize(dateTime.getMonth(false, true), dateTime.getYear(false));
				}
				Application.getApplicationContainer().closeModalDialog(this);
				Application.getApplicationContainer().displayModalDialog(yearMonthWidget);
				Application.getApplicationContainer().refreshMenu();
				
				lcuiMenuResponse = 2;
			}

			lcuiMenuResponse |= 1;
		}

		return lcuiMenuResponse;
	}

	@Override
	public final LayoutInfo paint(GraphicsWrapper graphics, int left, int top, int width, int height)
	{
		// Layout is recomputed only on first paint, after a month or year change, or when the
		// orientation differs from the one stored by the last paint. monthOrYearChange stays set
		// until the next reinitializeLayout, so this block runs on every paint until then.
		if ((previousScreenOrientation == 0 && Application.getApplicationContainer().isLandscape())
				|| (previousScreenOrientation == 1 && !Application.getApplicationContainer().isLandscape())
				|| monthOrYearChange || initialized)
		{
			minimumCalendarHeight = 0;
			// The region is inset by two paddings at the top and by four paddings in height.
			calculateDimensions(left, top + (StyleSheet.PaddingCalendar * 2), width,
					height - (StyleSheet.PaddingCalendar * 4));
			super.paint(graphics, left, top, width, height);
			// Runs after the first super.paint, because it indexes dateBoxes, which scrollPaint
			// rebuilds.
			calculateCenteredYPosition();
			initialized = false;
		}

		previousScreenOrientation = (Application.getApplicationContainer().isLandscape()) ? 1 : 0;

		return super.paint(graphics, left, top, width, height);
	}

	/**
	 * Draws the outer frame with the month and year title, the inner strip with weekday letters,
	 * the date background and the day grid. It builds a new dateBoxes array on every call; each
	 * box records its position when painted, and the pointer handlers test those positions.
	 */
	@Override
	public final LayoutInfo scrollPaint(GraphicsWrapper graphics, int left, int top, int width, int height)
	{
		int newTop = StyleSheet.PaddingCalendar;
		String title = (dateTime.getMonth(false, true) + " " + dateTime.getYear(false));

		// Paint the outer background
		graphics.setColor(COLOR_OUTER_RECTANGLE);
		// Rounded rectangle with arc width and arc height of 30.
		graphics.fillRoundRect(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight,
				30, 30);

		// Anchor 20 is top-left
		headerFont.drawString(graphics, title, innerRectangleLeft + (StyleSheet.PaddingCalendar * 4), outerRectangleTop
				+ StyleSheet.PaddingCalendar, 20);
		newTop += fontHeight + StyleSheet.PaddingCalendar;

		graphics.setColor(COLOR_INNER_RECTANGLE);
		graphics.fillRoundRect(innerRectangleLeft, innerRectangleTop, innerRectangleWidth, innerRectangleHeight,
				30, 30);

		graphics.setColor(COLOR_OUTER_RECTANGLE);

		Box dayBox;
		int innerTop = innerRectangleTop;
		int innerLEft = innerRectangleLeft + (StyleSheet.PaddingCalendar);

		char[] daysOfWeek = dateTime.getDayCharacters();
		// The seven weekday letters from dateTime fill the first row, one box width apart.
		for (int c = 0; c < 7; c++)
		{
			dayBox = new Box();
			dayBox.setFont(headerFont);
			dayBox.setText(daysOfWeek[c] + "");
			dayBox.paint(graphics, innerLEft, innerTop, dateBoxWidth, dateBoxHeight);

			innerLEft = innerLEft + dateBoxWidth;
		}

		graphics.setColor(COLOR_DATE_RECTANGLE);
		// The height is the inner height minus two box heights plus one padding per week row plus
		// one more. For example, 364 - 104 + 4 × 6 = 284 for 5 weeks with box height 52 and
		// padding 4.
		graphics.fillRect(innerRectangleLeft, innerRectangleTop + dateBoxHeight, innerRectangleWidth,
				(innerRectangleHeight - (2 * dateBoxHeight) + (StyleSheet.PaddingCalendar * (numberOfWeeks + 1))));

		int firstWeekday = dateTime.getFirstWeekdayOfTheMonth(month, year);
		int numberOfDays = dateTime.getNumberOfDaysForMonth(month, year);
		int index = 1;

		// Sized to the month, so dateBoxes[d - 1] holds day d.
		dateBoxes = new Box[numberOfDays];

		// The day rows start below the weekday row plus two paddings.
		innerTop = innerRectangleTop + dateBoxHeight + (StyleSheet.PaddingCalendar * 2);
		innerLEft = innerRectangleLeft;
		innerLEft = innerLEft + (StyleSheet.PaddingCalendar);

		for (int row = 0; row < numberOfWeeks; row++)
		{
			// Stops once every day is placed, so trailing cells in the last row are not drawn,
			// while leading blank cells are painted as empty boxes.
			for (int col = 0; col < 7 && index <= numberOfDays; col++)
			{
				dayBox = new Box();
				dayBox.setFont(dateFont);
				
				if(showGrid) {
				    dayBox.setBorder(true);
				}

				// firstWeekday is set to 0 after the first numbered cell, so from the second row
				// on every column passes this test.
				if (col >= firstWeekday)
				{
					dayBox.setText(index + "");

					// The current day gets the active outline; it is filled while the select key
					// is held or while the pointer is on that box.
					if (index == day)
					{
						dayBox.setActive(true);
						if (showDaySelected || dateBoxSelectedIndex == index)
						{
							dayBox.setSelected(true);
						}
					}

					dateBoxes[index - 1] = dayBox;

					firstWeekday = 0;
					index++;
				}

				dayBox.paint(graphics, innerLEft, innerTop, dateBoxWidth, dateBoxHeight);

				innerLEft = innerLEft + dateBoxWidth;
			}

			innerLEft = innerRectangleLeft;
			innerLEft = innerLEft + (StyleSheet.PaddingCalendar);
			innerTop = innerTop + dateBoxHeight;
		}

		return new LayoutInfo(left, top, width, widgetHeight);
	}

	/**
	 * The scroll-level pointer hooks decline every event; touch input is handled in the
	 * widgetPointer methods.
	 */
	@Override
	public boolean scrollPointerActivated(int x, int y)
	{
		return false;
	}

	@Override
	public boolean scrollPointerDragged(int x, int y)
	{
		return false;
	}

	@Override
	public boolean scrollPointerPressed(int x, int y)
	{
		return false;
	}

	@Override
	public boolean scrollPointerReleased(int x, int y)
	{
		return false;
	}

	@Override
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setWidgetHandler(WidgetHandler widgetHandler)
	{
		this.widgetHandler = widgetHandler;
	}

	@Override
	public boolean showMenuBar()
	{
		return true;
	}

	@Override
	public boolean showTitle()
	{
		return true;
	}

	/**
	 * A key press only marks state; widgetKeyReleased does the moves and the selection, and only
	 * while keyOrPointerActive is set. While the picker's menuItemSelected flag is up the key is
	 * consumed, so the keys that confirmed the picker do not act on the calendar.
	 */
	@Override
	public boolean widgetKeyPressed(int keyCode)
	{
		boolean keyConsumed = false;

		keyOrPointerActive = true;

		if (yearMonthWidget != null && yearMonthWidget.getMenuItemSelected())
		{
			keyConsumed = true;
		}

		if (!keyConsumed)
		{
			if (keyCode == Keys.KEY_CODE_SELECT.keyCode)
			{
				showDaySelected = true;

				Application.repaint();

				keyConsumed = true;
				keyOrPointerActive = true;
			}
			else if (keyCode == Keys.KEY_CODE_LEFT.keyCode || keyCode == Keys.KEY_CODE_RIGHT.keyCode
					|| keyCode == Keys.KEY_CODE_DOWN.keyCode || keyCode == Keys.KEY_CODE_UP.keyCode)
			{
				keyConsumed = true;
				keyOrPointerActive = true;
			}
		}

		return keyConsumed;
	}

	@Override
	public boolean widgetKeyReleased(int keyCode)
	{
		boolean keyConsumed = false;

		// Clears the picker's flag, so only the first release after the picker's OK is consumed
		// here.
		if (yearMonthWidget != null && yearMonthWidget.getMenuItemSelected())
		{
			keyConsumed = true;
			yearMonthWidget.setMenuItemSelected(false);
		}

		if (!keyConsumed && keyOrPointerActive)
		{
			// Left and right move by one day; up and down move by one week.
			if (keyCode == Keys.KEY_CODE_LEFT.keyCode)
			{
				reinitializeLayout(-1);
				keyConsumed = true;
			}
			else if (keyCode == Keys.KEY_CODE_RIGHT.keyCode)
			{
				reinitializeLayout(+1);
				keyConsumed = true;
			}
			else if (keyCode == Keys.KEY_CODE_UP.keyCode)
			{
				reinitializeLayout(-7);
				keyConsumed = true;
			}
			else if (keyCode == Keys.KEY_CODE_DOWN.keyCode)
			{
				reinitializeLayout(+7);
				keyConsumed = true;
			}
			else if (keyCode == Keys.KEY_CODE_SELECT.keyCode)
			{
				// Select confirms the day: the date text is stored, the highlight is cleared and
				// close is scheduled, after 1000 ms on the RIM_DEVICE branch or at once otherwise.
				selectedDate = dateTime.getDate(true);

				showDaySelected = false;

				Application.repaint();

				keyConsumed = true;

				resetTimerAndTask();

				if (RIM_DEVICE)
				{
					actionTimer.schedule(actionTask, 1000L);
				}
				else
				{
					actionTimer.schedule(actionTask, 0L);
				}
			}
			keyOrPointerActive = false;
		}

		return keyConsumed;
	}
	@Override
	public boolean widgetKeyRepeated(int keyCode)
	{
		return false;
	}
	/**
	 * Confirms a tap when the point lies strictly inside the box chosen by widgetPointerPressed;
	 * it then stores the date and schedules close, as the select key does.
	 */
	@Override
	public boolean widgetPointerActivated(int x, int y)
	{
		boolean pointerConsumed = false;

		x = x + scrollX;
		y = y + scrollY;

		if (dateBoxSelected != null && x > dateBoxSelected.getX()
				&& x < dateBoxSelected.getX() + dateBoxSelected.getWidth() && y > dateBoxSelected.getY()
				&& y < dateBoxSelected.getY() + dateBoxSelected.getHeight())
		{
			selectedDate = dateTime.getDate(true);

			resetTimerAndTask();

			if (RIM_DEVICE)
			{
				actionTimer.schedule(actionTask, 1000L);
			}
			else
			{
				actionTimer.schedule(actionTask, 0L);
			}
			pointerConsumed = true;
		}

		return pointerConsumed;
	}

	/**
	 * Dragging outside the pressed box cancels its pressed look by clearing keyOrPointerActive and
	 * the index; the current day stays where the press moved it.
	 */
	@Override
	public boolean widgetPointerDragged(int x, int y)
	{
		boolean pointerConsumed = dragged(x, y);

		x = x + scrollX;
		y = y + scrollY;

		if (keyOrPointerActive && dateBoxSelected != null
				&& (x <= dateBoxSelected.getX() || x >= dateBoxSelected.getX() + dateBoxSelected.getWidth()
						|| y <= dateBoxSelected.getY() || y >= dateBoxSelected.getY() + dateBoxSelected.getHeight()))
		{
			keyOrPointerActive = false;
			dateBoxSelectedIndex = -1;
			pointerConsumed = true;
		}

		if (pointerConsumed)
		{
			Application.repaint();
		}

		return pointerConsumed;
	}
	/**
	 * Tests every date box against the scrolled point, excluding its edges. On a hit, it moves the
	 * current day straight to that box by the difference in days, which stays inside the shown
	 * month. For example, day 10 and a hit on index 14 give dateBoxSelectedIndex 15 and an offset
	 * of +5.
	 */
	@Override
	public boolean widgetPointerPressed(int x, int y)
	{
		boolean pointerConsumed = false;

		dateBoxSelected = null;
		dateBoxSelectedIndex = -1;

		x = x + scrollX;
		y = y + scrollY;

		if (dateBoxes != null && dateBoxes.length > 0)
		{
			for (int index = 0; index < dateBoxes.length; index++)
			{
				if (dateBoxes[index] != null && x > dateBoxes[index].getX()
						&& x < dateBoxes[index].getX() + dateBoxes[index].getWidth()
						&& y > dateBoxes[index].getY()
						&& y < dateBoxes[index].getY() + dateBoxes[index].getHeight())
				{

					keyOrPointerActive = true;

					dateBoxSelected = dateBoxes[index];
					dateBoxSelectedIndex = index + 1;

					pointerConsumed = true;

					reinitializeLayout(dateBoxSelectedIndex - day, false);
					break;
				}
			}
		}

		return pointerConsumed;
	}

	/**
	 * A release inside the pressed box only clears the pressed highlight; the date is confirmed in
	 * widgetPointerActivated, not here.
	 */
	@Override
	public boolean widgetPointerReleased(int x, int y)
	{
		boolean pointerConsumed = false;

		x = x + scrollX;
		y = y + scrollY;

		isDragging = false;

		if (keyOrPointerActive && dateBoxSelected != null && x > dateBoxSelected.getX()
				&& x < dateBoxSelected.getX() + dateBoxSelected.getWidth() && y > dateBoxSelected.getY()
				&& y < dateBoxSelected.getY() + dateBoxSelected.getHeight())
		{
			dateBoxSelectedIndex = -1;

			pointerConsumed = true;

			Application.repaint();
		}

		keyOrPointerActive = false;

		return pointerConsumed;
	}

	private boolean active;
	private boolean pureTouchScreenHandset;
	/**
	 * Set by reinitializeLayout when the month or year changed; while it is true, paint recomputes
	 * the layout.
	 */
	private boolean monthOrYearChange;

	private int dateBoxSelectedIndex;
	/**
	 * 0 for portrait and 1 for landscape, as seen by the last paint.
	 */
	private int previousScreenOrientation;

	private long timestamp;

	private String selectedDate;

	private final int COLOR_DATE_RECTANGLE;
	private final int COLOR_INNER_RECTANGLE;
	private final int COLOR_OUTER_RECTANGLE;

	private Calendar calendar;

	private Box dateBoxSelected;

	private ActionTask actionTask;
	/**
	 * Indexed by day - 1 and rebuilt by each scrollPaint.
	 */
	private Box[] dateBoxes;

	/**
	 * Selects one of the two region-filling layouts or the compact, font-sized layout in
	 * calculateDimensions.
	 */
	private boolean fullScreen;
    /**
     * Forces one layout pass on the next paint; paint then clears it.
     */
    private boolean initialized;
    /**
     * Set by a key press or a box hit, and cleared on release or on dragging out; key releases act
     * only while it is set.
     */
    private boolean keyOrPointerActive;
    
	private Timer actionTimer;

	private DateTime dateTime;

	private PrimaryWidget back;
	private WidgetHandler widgetHandler;
	private YearMonthWidget yearMonthWidget;

	/**
	 * month is 0-based like Calendar.MONTH; day is the 1-based day of the month.
	 */
	private int month, day, year;
	private int dateBoxHeight, dateBoxWidth;
	private int outerRectangleHeight, outerRectangleLeft, outerRectangleTop, outerRectangleWidth;
	private int innerRectangleHeight, innerRectangleLeft, innerRectangleTop, innerRectangleWidth;
	/**
	 * baseFactor multiplies the padding in the compact box size; it starts at 10 and
	 * calculateDimensions lowers it by 2 per step.
	 */
	private int numberOfWeeks, fontHeight, baseFactor;
	private int widgetHeight, widgetTop;
	private CustomFont headerFont, dateFont;
	private boolean showGrid;
	private boolean showDaySelected;

	/**
	 * Evaluated once from the manufacturer name; on this branch the widget waits longer before
	 * closing.
	 */
	private static final boolean RIM_DEVICE = Application.getPlatformProvider().getManufacturerName()
			.equals("Research In Motion");

	/**
	 * Container height at construction; the picker uses it to choose the drop-down length.
	 */
	private final int SCREEN_HEIGHT;
	private final String LABEL_CHANGE;
	private final String LABEL_MONTH;
	private final String LABEL_YEAR;
	private final String LABEL_SELECT;
	private final String LABEL_CHANGE_MONTH_YEAR;//CHANGE MONTH/YEAR

	private int minimumCalendarWidth;
	/**
	 * A value of 0 means calculateDimensions must recompute the minimum size.
	 */
	private int minimumCalendarHeight;

	/**
	 * One grid cell. It records where it was last painted so the pointer handlers can test it, and
	 * draws its text centred, with an outline when active or a fill when active and selected.
	 */
	private class Box
	{
		private boolean active;
		private boolean hasBorder;
		private boolean selected;

		private int height, width;
		private int left, top;

		private CustomFont boxFont;
		private String text = "";

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}

		public int getX()
		{
			return left;
		}

		public int getY()
		{
			return top;
		}

		public LayoutInfo paint(GraphicsWrapper graphics, int left, int top, int width, int height)
		{
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;

			// Writes the outer widget's fontHeight field, so after a paint that field holds the
			// even height of the last box's font.
			fontHeight = (boxFont.getHeight() % 2 == 0) ? boxFont.getHeight() : boxFont.getHeight() + 1;

			// Centres the text horizontally and adds one pixel; a box 30 wide with text 14 wide
			// puts the text at left + 8 + 1.
			int textLeft = ((width - boxFont.stringWidth(text)) / 2) + left + 1;
			int textTop = top + (height - fontHeight) / 2;

			graphics.setColor(StyleSheet.ColorBackground);

			if (hasBorder)
			{
				graphics.drawRect(left, top, width, height);
			}

			boxFont.drawString(graphics, text, textLeft, textTop, 20);

			graphics.setColor(StyleSheet.ColorMenuBackgroundActive);

			// Draws two nested outlines for the current day; the filled selected state is drawn
			// after the text.
			if (active && !selected)
			{
				graphics.drawRoundRect(left + 1, top + 1, width - 2, height - 2, 10, 10);
				graphics.drawRoundRect(left + 2, top + 2, width - 4, height - 4, 10, 10);
			}
			else if (active && selected)
			{
				graphics.fillRoundRect(left + 1, top + 1, width - 2, height - 2, 10, 10);
			}

			return new LayoutInfo(left, top, width, height);
		}

		public void setActive(boolean active)
		{
			this.active = active;
		}

		public void setBorder(boolean hasBorder)
		{
			this.hasBorder = hasBorder;
		}

		public void setFont(CustomFont boxFont)
		{
			this.boxFont = boxFont;
		}

		public void setSelected(boolean selected)
		{
			this.selected = selected;
		}

		public void setText(String text)
		{
			this.text = text;
		}
	}

	/**
	 * Modal picker with a month drop-down and a year drop-down. OK writes the chosen year and
	 * month into calendar, limits the day to the month's length, jumps the calendar to that date
	 * and returns to the calendar dialog. Its menuItemSelected flag tells the outer key handlers
	 * to consume the keys that confirmed it.
	 */
	private class YearMonthWidget extends MultiWidget implements PopupMenu, PrimaryWidget
	{
		private boolean allowPointerActivation;
		private boolean menuItemSelected;

		/**
		 * These fields hide the outer widget's fields of the same names; inside this class they
		 * hold the picker's own frame.
		 */
		private int innerRectangleHeight;
		private int innerRectangleLeft;
		private int innerRectangleTop;
		private int innerRectangleWidth;
		private int outerRectangleHeight;
		private int outerRectangleLeft;
		private int pointerPressY;
		private int outerRectangleTop;
		private int outerRectangleWidth;

		private DropDownWindow monthDropDown;
		private DropDownWindow yearDropDown;

		private final CustomFont font;
		private final int DROP_DOWN_WINDOWS_MAXIMUM_ELEMENTS_DISPLAYED;
		private final int DROP_DOWN_WINDOWS_MINIMUM_ELEMENTS_DISPLAYED;
		private final int YEAR_MAXIMUM;
		private final int YEAR_MINIMUM;
		private final String LABEL_OKAY;
		private CalendarWidget calendarWidget;

		public YearMonthWidget(CalendarWidget calendarWidget)
		{
			font = StyleSheet.SmallBoldBlackFont;
			DROP_DOWN_WINDOWS_MAXIMUM_ELEMENTS_DISPLAYED = 6;
			DROP_DOWN_WINDOWS_MINIMUM_ELEMENTS_DISPLAYED = 2;
			// The year list runs from 1970 to 2038 inclusive, which is 69 entries.
			YEAR_MAXIMUM = 2038;
			YEAR_MINIMUM = 1970;
			LABEL_OKAY = ResourceManager.getString("okayLabel");

			this.calendarWidget = calendarWidget;
			initialize(dateTime.getMonth(false, true), dateTime.getYear(false));
		}

		/**
		 * Linear search with equals that returns -1 when nothing matches; elementToFind must not
		 * be null.
		 */
		private int getElementNumberToSelect(String[] elementsToSearch, String elementToFind)
		{
			int index = -1;
			for (int i = 0; i < elementsToSearch.length; i++)
			{
				if (elementToFind.equals(elementsToSearch[i]))
				{
					index = i;
					break;
				}
			}

			return index;
		}

		private String[] getListOfYears()
		{
			String[] list = new String[(YEAR_MAXIMUM - YEAR_MINIMUM) + 1];

			int year = YEAR_MINIMUM;
			for (int i = 0; i < list.length; i++)
			{
				list[i] = year + "";
				year++;
			}

			return list;
		}

		@Override
		public void addMenuItems(ListWidget listWidget)
		{
			listWidget.append(new Object[] { LABEL_OKAY }, LABEL_OKAY);
		}

		/**
		 * Accepts a touch when nothing is focused, or when the focused DropDownWindow is closed,
		 * or when it is open and y lies strictly inside its list span. A focused widget of any
		 * other type blocks every touch.
		 */
		public boolean allowTouchEventAtYCoordinate(int y)
		{
			return getFocusedWidget() == null
					|| (getFocusedWidget() != null
							&& getFocusedWidget() instanceof DropDownWindow
							&& (!((DropDownWindow) getFocusedWidget()).isExpanded() 
								|| (((DropDownWindow) getFocusedWidget()).isExpanded() 
										&& (y > ((DropDownWindow) getFocusedWidget()).getDropDownTop() 
												&& y < ((DropDownWindow) getFocusedWidget()).getDropDownTop()
												+ ((DropDownWindow) getFocusedWidget()).getDropDownHeight()))));
		}

		/**
		 * Swaps the picker for the calendar dialog and refreshes the menu.
		 */
		@Override
		public void back()
		{
			Application.getApplicationContainer().closeModalDialog(this);
			Application.getApplicationContainer().displayModalDialog(calendarWidget);
			Application.getApplicationContainer().refreshMenu();
		}

		@Override
		public String getBackText()
		{
			return MenuListener.DEFAULT_BACK_LABEL;
		}

		@Override
		public String getCenterSoftkeyText()
		{
			return "";
		}

		@Override
		public ContextMenu getContextMenu()
		{
			return null;
		}

		@Override
		public PopupMenu getMenu()
		{
			return this;
		}

		public boolean getMenuItemSelected()
		{
			return menuItemSelected;
		}

		@Override
		public String getMenuLabel()
		{
			return MenuListener.DEFAULT_MENU_LABEL;
		}

		@Override
		public String getTitle()
		{
			return "";
		}

		/**
		 * Rebuilds both drop-downs from scratch each time. The selected element number is the list
		 * index plus one, so year 2024 (index 54) is selected as 55. A month string that does not
		 * exactly match dateTime.getMonths(true) leaves no month preselected.
		 */
		public void initialize(String month, String year)
		{
			removeAllWidgets();

			menuItemSelected = false;

			String[] monthList = dateTime.getMonths(true);
			monthDropDown = new DropDownWindow(LABEL_MONTH, month, monthList);
			monthDropDown.setActive(true);
			addWidget(monthDropDown);

			int elementNumberToSelect = getElementNumberToSelect(monthList, month);

			if (elementNumberToSelect != -1)
			{
				monthDropDown.setSelectedDropDownElement(elementNumberToSelect + 1);
			}

			String[] yearList = getListOfYears();
			yearDropDown = new DropDownWindow(LABEL_YEAR, year, yearList);
			addWidget(yearDropDown);

			elementNumberToSelect = getElementNumberToSelect(yearList, year);

			if (elementNumberToSelect != -1)
			{
				yearDropDown.setSelectedDropDownElement(elementNumberToSelect + 1);
			}

			// On touch platforms without auto select or a built-in keypad, focus the month drop down
			if (Application.getPlatformProvider().supportsTouchEvents())
			{
				if(!ConfigurationManager.autoSelect.get() && !ConfigurationManager.keypadBuiltIn.get()) {
	                setFocusedWidget(monthDropDown);
				}
			}
		}

		@Override
		public int menuItemSelected(int index, Object o)
		{
			// The calendar's timers are stopped first, so a pending close cannot run while the
			// picker handles the item.
			calendarWidget.cancelTimerAndTask();

			int response = 0;

			if (index == 1 && LABEL_OKAY.equals(o))
			{
				menuItemSelected = true;

				int yearValue = Integer.parseInt(yearDropDown.getText());

				// The year is set before the month, and the day of month is limited to the
				// chosen month's length, so Calendar's default leniency does not roll it into
				// the next month.
				calendar.set(Calendar.YEAR, yearValue);

				long timestamp = 0;

				// If no month name matches, timestamp keeps 0.
				String monthToFind = monthDropDown.getText();
				String[] monthList = dateTime.getMonths(true);

				for (int i = 0; i < monthList.length; i++)
				{
					if (monthToFind.equals(monthList[i]))
					{
						calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, dateTime.getNumberOfDaysForMonth(i, yearValue)));
						calendar.set(Calendar.MONTH, i);
						timestamp = calendar.getTime().getTime();
						break;
					}
				}

				// Reads day, month and year back from the new time and sets monthOrYearChange, so
				// the next calendar paint redoes the layout; OK returns 3 and any other item
				// returns 0.
				reinitializeLayout(timestamp);

				back();

				response = 2;
				response |= 1;
			}

			return response;
		}

		@Override
		public final LayoutInfo paint(GraphicsWrapper graphics, int x, int y, int width, int height)
		{
			return super.paint(graphics, x, y, width, height);
		}

		@Override
		public final LayoutInfo scrollPaint(GraphicsWrapper graphics, int left, int top, int width, int height)
		{
			// Estimated height of six drop-down rows plus the heading line and margins.
			int estimatedMenuHeight = (monthDropDown.getElementHeight() * DROP_DOWN_WINDOWS_MAXIMUM_ELEMENTS_DISPLAYED)
					+ font.getHeight() + (StyleSheet.MarginMenuItem * 3) + (StyleSheet.PaddingCalendar * 2);

			monthDropDown.setNumberOfElementsToDropDown(DROP_DOWN_WINDOWS_MINIMUM_ELEMENTS_DISPLAYED);
			yearDropDown.setNumberOfElementsToDropDown(DROP_DOWN_WINDOWS_MINIMUM_ELEMENTS_DISPLAYED);

			// The condition does not depend on i, so the loop either sets six rows on its first
			// pass or leaves two.
			for (int i = DROP_DOWN_WINDOWS_MAXIMUM_ELEMENTS_DISPLAYED; i > DROP_DOWN_WINDOWS_MINIMUM_ELEMENTS_DISPLAYED; i--)
			{
				if (SCREEN_HEIGHT > estimatedMenuHeight)
				{
					monthDropDown.setNumberOfElementsToDropDown(i);
					yearDropDown.setNumberOfElementsToDropDown(i);
					break;
				}
			}

			int widestSoFar = 0;
			int valueToCompare;

			String heading = LABEL_CHANGE_MONTH_YEAR;

			valueToCompare = font.stringWidth(heading);
			if (valueToCompare > widestSoFar)
			{
				widestSoFar = valueToCompare;
			}

			// The width of four digits stands for the widest year entry.
			valueToCompare = font.stringWidth("9999");
			if (valueToCompare > widestSoFar)
			{
				widestSoFar = valueToCompare;
			}

			// With widest text 100 and margin 4, the widest value becomes 108, the outer width 124
			// and the inner width 116.
			widestSoFar = widestSoFar + (StyleSheet.MarginMenuItem * 2);

			outerRectangleWidth = widestSoFar + (StyleSheet.MarginMenuItem * 4);
			innerRectangleWidth = widestSoFar + (StyleSheet.MarginMenuItem * 2);

			outerRectangleLeft = (Application.getApplicationContainer().getWidth() - outerRectangleWidth) / 2;
			innerRectangleLeft = outerRectangleLeft + StyleSheet.MarginMenuItem;

			int elementHeight = (monthDropDown.getBoxHeight() * 2);

			// The inner height is two box heights, plus the list height of whichever drop-down is
			// open.
			innerRectangleHeight = (monthDropDown.isExpanded()) ? elementHeight + monthDropDown.getDropDownHeight()
					: (yearDropDown.isExpanded()) ? elementHeight + yearDropDown.getDropDownHeight() : elementHeight;

			outerRectangleHeight = innerRectangleHeight + font.getHeight() + (StyleSheet.MarginMenuItem * 3);

			// Center the menu window
			outerRectangleTop = ((Application.getApplicationContainer().getHeight() - outerRectangleHeight) / 2 > top) ? (((Application
					.getApplicationContainer().getHeight() - outerRectangleHeight) / 2) + StyleSheet.PaddingCalendar)
					: StyleSheet.PaddingCalendar + top;

			innerRectangleTop = outerRectangleTop + font.getHeight() + (StyleSheet.MarginMenuItem * 2);

			graphics.setColor(COLOR_OUTER_RECTANGLE);
			graphics.fillRoundRect(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight, 15,
					15);

			font.drawString(graphics, heading, outerRectangleLeft + StyleSheet.MarginMenuItem * 2, outerRectangleTop
					+ StyleSheet.MarginMenuItem, 20);

			graphics.setColor(COLOR_INNER_RECTANGLE);
			graphics.fillRoundRect(innerRectangleLeft, innerRectangleTop, innerRectangleWidth, innerRectangleHeight, 15,
					15);

			// The drop-downs are drawn inside the inner rectangle, inset by one margin on each
			// side.
			super.scrollPaint(graphics, innerRectangleLeft + StyleSheet.MarginMenuItem, innerRectangleTop,
					innerRectangleWidth - (StyleSheet.MarginMenuItem * 2), innerRectangleHeight);

			// The touch region is the frame plus two margins; the pointer handlers set it again
			// before passing events on.
			setTouchRegion(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
					+ StyleSheet.MarginMenuItem * 2);

			return new LayoutInfo(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
					+ StyleSheet.MarginMenuItem * 2);
		}

		@Override
		public boolean scrollPointerPressed(int x, int y)
		{
			boolean pointerConsumed = false;

			// While a list is open, only the focused drop-down receives the press.
			if (!monthDropDown.isExpanded() && !yearDropDown.isExpanded())
			{
				pointerConsumed = super.scrollPointerPressed(x, y);
			}
			else if (getFocusedWidget() != null && getFocusedWidget() instanceof DropDownWindow)
			{
				pointerConsumed = ((DropDownWindow) getFocusedWidget()).widgetPointerPressed(x, y);
			}

			return pointerConsumed;
		}

		public void setMenuItemSelected(boolean menuItemSelected)
		{
			this.menuItemSelected = menuItemSelected;
		}

		@Override
		public boolean showMenuBar()
		{
			return true;
		}

		@Override
		public boolean showTitle()
		{
			return true;
		}

		@Override
		public boolean widgetKeyPressed(int keyCode)
		{
			boolean keyConsumed = false;

			// The right soft key is passed over and not consumed.
			if (!(keyCode == Keys.KEY_CODE_SOFT_RIGHT.keyCode))
			{
				// Taken before the key is passed on, so it reflects whether a list was open when
				// the key arrived.
				boolean onDropDown = ((monthDropDown.isExpanded() || yearDropDown.isExpanded()) && keyCode == Keys.KEY_CODE_SELECT
						.keyCode);

				keyConsumed = super.widgetKeyPressed(keyCode);

				// Other consumed keys centre the view at outerRectangleHeight; select on an open
				// list scrolls to the top.
				if (keyConsumed && !onDropDown)
				{
					centerAtYPosition(outerRectangleHeight);
					Application.repaint();
				}
				else if (keyConsumed && onDropDown)
				{
					scrollToTop();
					Application.repaint();
				}
			}

			return keyConsumed;
		}

		@Override
		public boolean widgetPointerActivated(int x, int y)
		{
			boolean pointerActivated = false;

			// Acts only when the last press was accepted and no drag since has cancelled it.
			if (allowPointerActivation && allowTouchEventAtYCoordinate(y))
			{
				boolean selected = getFocusedWidget() != null && getFocusedWidget() instanceof DropDownWindow
						&& ((DropDownWindow) getFocusedWidget()).isExpanded();

				setTouchRegion(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
						+ StyleSheet.MarginMenuItem * 2);

				pointerActivated = super.widgetPointerActivated(x, y);

				scrollToTop();

				// If this activation closed a list that was open before, that drop-down is
				// re-centred on its selected element.
				if (getFocusedWidget() != null && getFocusedWidget() instanceof DropDownWindow && selected
						&& !((DropDownWindow) getFocusedWidget()).isExpanded())
				{
					((DropDownWindow) getFocusedWidget()).centerDropDownOnSelectedElement();
				}
			}

			return pointerActivated;
		}

		@Override
		public boolean widgetPointerDragged(int x, int y)
		{
			setTouchRegion(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
					+ StyleSheet.MarginMenuItem * 2);

			// Disallow activation after a drag, except for small moves inside an expanded drop down
			if ((getFocusedWidget() == null)
					|| (getFocusedWidget() != null
							&& getFocusedWidget() instanceof DropDownWindow && (!((DropDownWindow) getFocusedWidget())
							.isExpanded() || (((DropDownWindow) getFocusedWidget()).isExpanded() && Math.abs
							(y - pointerPressY) >= ((DropDownWindow) getFocusedWidget()).getBoxHeight()))))
			{
				allowPointerActivation = false;
			}

			return super.widgetPointerDragged(x, y);
		}

		@Override
		public boolean widgetPointerPressed(int x, int y)
		{
			boolean pointerPressed = false;

			// The Y position is recorded even when the press is refused, because
			// widgetPointerDragged measures from it.
			pointerPressY = y;

			if (allowTouchEventAtYCoordinate(y))
			{
				setTouchRegion(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
						+ StyleSheet.MarginMenuItem * 2);

				pointerPressed = super.widgetPointerPressed(x, y);

				// Activation is allowed only after an accepted press.
				allowPointerActivation = true;
			}

			return pointerPressed;
		}

		@Override
		public boolean widgetPointerReleased(int x, int y)
		{
			boolean pointerReleased = false;

			if (allowTouchEventAtYCoordinate(y))
			{
				setTouchRegion(outerRectangleLeft, outerRectangleTop, outerRectangleWidth, outerRectangleHeight
						+ StyleSheet.MarginMenuItem * 2);

				pointerReleased = super.widgetPointerReleased(x, y);
			}

			return pointerReleased;
		}
	}

	/**
	 * Runs on the Timer's background thread and closes the calendar.
	 */
	private class ActionTask extends TimerTask
	{
		private CalendarWidget calendarWidget;

		public ActionTask(CalendarWidget calendarWidget)
		{
			this.calendarWidget = calendarWidget;
		}

		@Override
		public void run()
		{
			calendarWidget.close();
		}
	}

	/**
	 * fullScreen follows the platform's touch support. initialize runs last, because it needs the
	 * fonts and dateTime assigned here.
	 */
	public CalendarWidget(PrimaryWidget back)
	{
		super(false, true);

		// On devices that support touch this widget will use the full screen
		// else it will use only the inner region of the screen
		fullScreen = Application.getPlatformProvider().supportsTouchEvents();

		COLOR_DATE_RECTANGLE = StyleSheet.ColorCalendarDateBackground;
		COLOR_INNER_RECTANGLE = StyleSheet.ColorCalendarHeaderBackground;
		COLOR_OUTER_RECTANGLE = StyleSheet.ColorCalendarBackground;

		headerFont = StyleSheet.MediumBoldWhiteFont;
		dateFont = StyleSheet.MediumBoldBlackFont;

		dateTime = new DateTime();

		SCREEN_HEIGHT = Application.getApplicationContainer().getHeight();
		LABEL_CHANGE = ResourceManager.getString("change");
		LABEL_MONTH = ResourceManager.getString("month");
		LABEL_YEAR = ResourceManager.getString("year");
		LABEL_SELECT = ResourceManager.getString("selectLabel");
		// Built from the change, month and year strings as "change month/year".
		LABEL_CHANGE_MONTH_YEAR = (ResourceManager.getString("change") + " " + LABEL_MONTH + "/" + LABEL_YEAR);

		this.back = back;
		initialize();
	}

	/**
	 * Same as the constructor above, except that the caller chooses fullScreen instead of touch
	 * support deciding it.
	 */
	public CalendarWidget(PrimaryWidget back, boolean fullscreen)
	{
		super(false, true);

		COLOR_DATE_RECTANGLE = StyleSheet.ColorCalendarDateBackground;
		COLOR_INNER_RECTANGLE = StyleSheet.ColorCalendarHeaderBackground;
		COLOR_OUTER_RECTANGLE = StyleSheet.ColorCalendarBackground;

		headerFont = StyleSheet.MediumBoldWhiteFont;
		dateFont = StyleSheet.MediumBoldBlackFont;

		dateTime = new DateTime();

		SCREEN_HEIGHT = Application.getApplicationContainer().getHeight();
		LABEL_CHANGE = ResourceManager.getString("change");
		LABEL_MONTH = ResourceManager.getString("month");
		LABEL_YEAR = ResourceManager.getString("year");
		LABEL_SELECT = ResourceManager.getString("selectLabel");
		LABEL_CHANGE_MONTH_YEAR = (ResourceManager.getString("change") + " " + LABEL_MONTH + "/" + LABEL_YEAR);

		this.fullScreen = fullscreen;

		this.back = back;
		initialize();
	}
}
