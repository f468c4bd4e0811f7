package com.welvavex.mobile.util;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.resources.ResourceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class encapsulating time and date information.  This class will work with
 * time in milliseconds once instantiated.
 */

public class DateTime {

    public final static int DAYS_PER_WEEK = 7;
    /**
     * The int product 86,400,000 fits before widening to long. Any product with this constant is
     * done in long arithmetic.
     */
    public final static long MILLIS_PER_DAY = (1000 * 60 * 60 * 24);
    
    /**
     * Kept int because the largest use, 23 * 3,600,000 = 82,800,000, still fits in an int.
     */
    public final static int MILLIS_PER_HR = (1000 * 60 * 60);
    public final static int MILLIS_PER_MIN = (1000 * 60);

    /**
     * Every instance getter reads this calendar, so its time zone decides which hour, day and
     * month they report.
     */
    private Calendar calendar;

    /**
     * Constructs a new DateTime object for the current time.
     */
    public DateTime(){
        // This uses the default zone, unlike the long constructor, which uses GMT.
        calendar = Calendar.getInstance();
    }

    /**
     * Constructs a new DateTime object for the given time.  Default is
     * UTC time.
     *
     * @param pTimeValue //
     */
    public DateTime(long pTimeValue){
        // A value taken from getTime() of a default-zone instance already includes the local
        // offset. Read in GMT, it therefore yields that instance's local wall-clock fields, and
        // the week, month and string helpers rely on this.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(pTimeValue));
    }


    /**
     * Pads only single characters, so 7 becomes "07" and 12 stays "12".
     */
    private String convertToTwoDigits(int w) {
        String str = "" + w;
        if ( str.length() == 1 )
            str = "0"+str;
        return str;
    }

    /**
     * A static method to convert a number of days to milliseconds
     * 
     * @param numberOfDays The number of days to convert into milliseconds
     * @return long The given number of days, in milliseconds
     */
    public static long daysToMilliseconds(int numberOfDays) {

        // The 24L forces long arithmetic; 30 days is 2,592,000,000 ms, which is above the int
        // maximum.
        return(numberOfDays * 24L * 60L * 60L * 1000L);
    }

    /**
     * Get the current System time in the local time zone
     * @return
     */
    public static long getCurrentTimeInLocalTimeZone() {

        //first we need to get localTimeOffset from GMT Time
        TimeZone localTimeZone = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(localTimeZone);
        // Era 1 is AD. getOffset includes daylight saving for the given date.
        int localTimeOffset = localTimeZone.getOffset(1,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK),
                (c.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HR) + (c.get(Calendar.MINUTE) * MILLIS_PER_MIN)
                + (c.get(Calendar.SECOND) * 1000) + c.get(Calendar.MILLISECOND));

        //get current system clock time
        long sysTime = System.currentTimeMillis();

        //both the offset and sysTime are in milliseconds
        long localSysTime = sysTime + localTimeOffset;

        // This is not epoch time. It is shifted so that reading it as UTC gives local wall-clock
        // time; for example, a zone at UTC+2 adds 7,200,000.
        return localSysTime;
    }


    /**
     * Get the time of day of the given calendar in 12-based format
     * Example : 1:00AM
     * @return String the time of day in 12 hour based format
     */
    public static String getTimeOfDay(Calendar currCal, boolean displayAmPm) {

        // Get the minute for display in String format , add the leading zero if the number is less than 10.
        String min = currCal.get(Calendar.MINUTE) < 10 ? "0" + currCal.get(Calendar.MINUTE) : Integer.toString(currCal.get(Calendar.MINUTE)); // minute

        // Get the hour based on 12-hours format, where 0 should be printed as 12
        int hour = currCal.get(Calendar.HOUR);
        // HOUR runs 0-11, so both midnight and noon land here, and AM_PM tells them apart.
        if (hour == 0) hour = 12;

        String timeAsString = (hour + ":" + min);
        if (displayAmPm) {
            timeAsString += (currCal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
        }
        return timeAsString;
    }

    /**
     * Get the current time of day in 12-based format
     * Example : 1:00AM
     * @return String the current time of day in 12 hour based format
     */
    public static String getTimeOfDay(boolean displayAmPm) {

        //Get a new calendar for the current date.
        Calendar cldTimeOfDay = Calendar.getInstance();
        // Get the minute for display in String format , add the leading zero if the number is less than 10.
        String min = cldTimeOfDay.get(Calendar.MINUTE) < 10 ? "0" + cldTimeOfDay.get(Calendar.MINUTE) : Integer.toString(cldTimeOfDay.get(Calendar.MINUTE)); // minute

        // Get the hour based on 12-hours format, where 0 should be printed as 12
        int hour = cldTimeOfDay.get(Calendar.HOUR);
        if (hour == 0) hour = 12;

        String timeAsString = (hour + ":" + min);
        if (displayAmPm) {
            timeAsString += (cldTimeOfDay.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
        }
        return timeAsString;
    }

    /**
     * Generate a string from numeric time with format hh:mm:ss
     * @param p the time to be returned
     * @return a time string in the format hh:mm:ss
     */
    public static String getTimeString(long p) {
        // p is in seconds, not milliseconds. 3725 gives "1:02:05". 125 gives "02:05", with the
        // hour omitted. Hours are never padded.
        StringBuffer result = new StringBuffer(10);
        int minutes = (int)(p / 60);
        int seconds = (int)(p % 60);
        int hours = minutes / 60;
        minutes %= 60;
        if (hours > 0) result.append(hours + ":");
        // appends leading 0 in case of single digit
        if (minutes < 10) result.append("0");
        result.append(minutes + ":");
        // appends leading 0 in case of single digit
        if (seconds < 10) result.append("0");
        result.append(seconds);
        return result.toString();
    }
    

    /**
     * A static method to convert a number of milliseconds to a number of days
     * 
     * @param numberOfMilliseconds The number of milliseconds to convert into days
     * @return int The number of milliseconds, in days
     */
    public static int millisecondsToDays(long numberOfMilliseconds) {

        // Integer division drops partial days, so 1.5 days of milliseconds gives 1.
        return((int) (numberOfMilliseconds / 1000 / 60 / 60 / 24));
    }

    
    /**
     * Get calendar date
     */
    public Calendar getCalendar() {

        // Returns the object's own calendar, so changes made through it alter this DateTime.
        return calendar;
    }

    /**
     * Get the current date
     * @param isShortForm is the date returned in short form
     * @return The current date to string
     */
    public String getDate(boolean isShortForm) {

        // Day of month is unpadded, and the month is always given by label, never as a number.
        return getDayOfWeek(isShortForm) + ", " + getDayOfMonth() + " " + getMonth(false, isShortForm) + " " + getYear(isShortForm);
    }

    /**
     * Converts date time to String in the format yyyy-MM-dd'T'HH:mm:ss
     * @return The formatted date
     */
    public String getDateFormatString() {

        return getDateFormatString(false);
    }

    /**
     * Converts date time to String in the format yyyy-MM-dd'T'HH:mm:ss, followed by Z for UTC
     * @param utc Set to true if the date in string format is in UTC
     * @return The formatted date
     */
    public String getDateFormatString(boolean utc) {

        String returnString = "";

        // Both branches read fields in the calendar's own zone. utc only appends "Z" and converts
        // nothing.
        if (utc == false) {
            returnString += "" + calendar.get(Calendar.YEAR) + "-";
            // MONTH is zero-based, hence +1.
            returnString += convertToTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-";
            returnString += convertToTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "T";

            returnString += convertToTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":";
            returnString += convertToTwoDigits(calendar.get(Calendar.MINUTE)) + ":";
            returnString += convertToTwoDigits(calendar.get(Calendar.SECOND));
        }
        else {

            returnString += "" + calendar.get(Calendar.YEAR) + "-";
            returnString += convertToTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-";
            returnString += convertToTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "T";

            returnString += convertToTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":";
            returnString += convertToTwoDigits(calendar.get(Calendar.MINUTE)) + ":";
            returnString += convertToTwoDigits(calendar.get(Calendar.SECOND));
            returnString += "Z";
        }
        return returnString;
    }

    /**
     * Converts the date to String in the format MM/dd/yyyy
     * @return The formatted date
     */
    public String getDateOnlyString() {

        String returnString = "";
        returnString += convertToTwoDigits(calendar.get(Calendar.MONTH) + 1) + "/";
        returnString += convertToTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "/";
        returnString += "" + calendar.get(Calendar.YEAR);
        return returnString;
    }

    /**
     * Get the days of week as characters
     * @return day of week as characters
     */
    public char[] getDayCharacters()  {

        // Ordered Monday to Sunday, matching getDaysOfWeek and the 0 = Monday result of
        // getFirstWeekdayOfTheMonth. Each resource string must be non-empty or charAt(0) throws.
        return new char[] {
            ResourceManager.getString("mondayFirstCharacter").charAt(0),
            ResourceManager.getString("tuesdayFirstCharacter").charAt(0),
            ResourceManager.getString("wednesdayFirstCharacter").charAt(0),
            ResourceManager.getString("thursdayFirstCharacter").charAt(0),
            ResourceManager.getString("fridayFirstCharacter").charAt(0),
            ResourceManager.getString("saturdayFirstCharacter").charAt(0),
            ResourceManager.getString("sundayFirstCharacter").charAt(0)
        };
    }

    /**
     * Get the day of the month
     * @return The day of the month
     */
    public String getDayOfMonth() {

        // Unpadded. getStartOfMonth and getEndOfMonth parse this string back into a number.
        return ("" + calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Get the day of the week
     * @return The day of the week
     */
    public int getDayOfWeek() {

        // Calendar numbering: 1 is Sunday and 7 is Saturday.
        return (calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Get the current day of the week for the dashboard reporting
     * @param isShortForm - is the string form short or long
     * @return The day of the week
     */
    public String getDayOfWeek(boolean isShortForm) {

        String str = "";
        // A value outside Calendar's weekday constants leaves the empty string.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {

            case Calendar.MONDAY:
                str =  isShortForm ? ResourceManager.getString("mondayShortLabel") :
                    ResourceManager.getString("mondayLongLabel");
                break;
            case Calendar.TUESDAY:

                str =  isShortForm ? ResourceManager.getString("tuesdayShortLabel") :
                    ResourceManager.getString("tuesdayLongLabel");
                break;
            case Calendar.WEDNESDAY:
                str =  isShortForm ? ResourceManager.getString("wednesdayShortLabel") :
                    ResourceManager.getString("wednesdayLongLabel");
                break;
            case Calendar.THURSDAY:
                str =  isShortForm ? ResourceManager.getString("thursdayShortLabel") :
                    ResourceManager.getString("thursdayLongLabel");
                break;
            case Calendar.FRIDAY:
                str =  isShortForm ? ResourceManager.getString("fridayShortLabel") :
                    ResourceManager.getString("fridayLongLabel");
                break;                
            case Calendar.SATURDAY:
                str =  isShortForm ? ResourceManager.getString("saturdayShortLabel") :
                    ResourceManager.getString("saturdayLongLabel");
                break;
            case Calendar.SUNDAY:
                str =  isShortForm ? ResourceManager.getString("sundayShortLabel") :
                    ResourceManager.getString("sundayLongLabel");
                break;
        }
        
        return str;
    }

    /**
     * Get the days of week for the dashboard reporting
     * @param isShortForm - is the string form short or long
     * @return The day of the week
     */
    public String[] getDaysOfWeek(boolean isShortForm) {

        // Monday first, unlike Calendar's Sunday-first numbering.
        return(new String[] {isShortForm ? ResourceManager.getString("mondayShortLabel") :
                    ResourceManager.getString("mondayLongLabel"),
                isShortForm ? ResourceManager.getString("tuesdayShortLabel") :
                    ResourceManager.getString("tuesdayLongLabel"),
                isShortForm ? ResourceManager.getString("wednesdayShortLabel") :
                    ResourceManager.getString("wednesdayLongLabel"),
                isShortForm ? ResourceManager.getString("thursdayShortLabel") :
                    ResourceManager.getString("thursdayLongLabel"),
                isShortForm ? ResourceManager.getString("fridayShortLabel") :
                    ResourceManager.getString("fridayLongLabel"),
                isShortForm ? ResourceManager.getString("saturdayShortLabel") :
                    ResourceManager.getString("saturdayLongLabel"),
                isShortForm ? ResourceManager.getString("sundayShortLabel") :
                    ResourceManager.getString("sundayLongLabel")});
    }

    
    /**
     * Get the end of the current day
     * @return long The end of this day, in milliseconds
     */
    public final long getEndOfDay() {

        //Set hour, minute, second, millisecond to their last counts
        long timeValue = getTime();

        // 86,399,000 is 23:59:59.000 in milliseconds from midnight. Subtracting the elapsed time
        // of day lands on that moment; at 10:00:00.000 this adds 50,399,000.
        timeValue += (86399000 - ((getHrOfDay() * MILLIS_PER_HR) + (getMinute() * MILLIS_PER_MIN) +
                (getSecond() * 1000) + getMilliSecond()));

        return(timeValue);
    }

    /**
     * Get the end of the current day, based on what the week is to start on
     * @param startingAtDay one of the day of week constants found in: java.util.Calendar
     * @return long The end of this day, in milliseconds
     */
    public final long getEndOfDay(int startingAtDay) {

        //first, get the current day of the week
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        //now, we can calculate the difference between the current day and the
        //day that is to start the week
        int differenceFromWeekStart = currentDayOfWeek - startingAtDay;

        //if the difference is negative, and the current day is Sunday,
        //shift our value ahead one week
        if ((currentDayOfWeek == Calendar.SUNDAY) && (differenceFromWeekStart != 0)) {

            // With a Monday (2) start on a Sunday (1), -1 + 7 = 6, so the result steps back six
            // days to the Monday before.
            differenceFromWeekStart += DAYS_PER_WEEK;
        }
        //if the week is to start on Sunday, we need to handle return the date of the last
        //Saturday, rather than the following one.
        else if((startingAtDay == Calendar.SUNDAY) && (differenceFromWeekStart != 0)) {

            // With a Sunday (1) start on a Wednesday (4), 3 - 7 = -4. The subtraction below then
            // moves forward four days to the following Sunday. Other negative differences are left
            // unchanged and also move forward.
            differenceFromWeekStart = differenceFromWeekStart - DAYS_PER_WEEK;
        }

        //Set hour, minute, second, millisecond to their last counts
        long timeValue = getTime() -(MILLIS_PER_DAY * differenceFromWeekStart);

        // Whole-day shifts leave the time-of-day fields unchanged, so the same 23:59:59 adjustment
        // applies to the shifted date.
        timeValue += (86399000 - ((getHrOfDay() * MILLIS_PER_HR) + (getMinute() * MILLIS_PER_MIN) +
                (getSecond() * 1000) + getMilliSecond()));

        return(timeValue);
    }

    /**
     * Get the end of the current month
     * @return long The end of this month, in milliseconds
     */
    public final long getEndOfMonth() {

        //Set day, hours, minute, second, millisecond to their last counts/days
        DateTime newDT = new DateTime((getTime() + ((getNumberOfDaysForCurrentMonth() - Integer.parseInt(getDayOfMonth().trim())) * MILLIS_PER_DAY)));
        // newDT is built in GMT from the shifted value, so its fields show this object's wall
        // clock. For example, the 10th of a 31-day month steps forward 21 days to the 31st.
        return(newDT.getEndOfDay());
    }

    /**
     * Get the end of the current week
     * @return long The end of this week, in milliseconds
     */
    public final long getEndOfWeek() {

        //Calendar.SUNDAY almost invariably will equal 1.
        //However, assuming it may eventually roll over, just in case, in order to set the modulus value...
        int endDay = (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 0 :
           ((Calendar.SATURDAY + 1) - calendar.get(Calendar.DAY_OF_WEEK)) % (Calendar.SATURDAY + 1);

        //Set hour, minute, second, millisecond to their last counts
        long timeValue = getTime() + (MILLIS_PER_DAY * endDay);

        // endDay counts the days up to Sunday: Wednesday (4) gives (8 - 4) % 8 = 4, Saturday gives
        // 1, and Sunday gives 0. The week therefore ends on Sunday.
        timeValue += (86399000 - ((getHrOfDay() * MILLIS_PER_HR) + (getMinute() * MILLIS_PER_MIN) +
                (getSecond() * 1000) + getMilliSecond()));

        return(timeValue);
    }

    /**
     * Get the end of the current week in string display form
     * @param isShortForm - is the string form short or long
     * @return The end of the current week for display purposes
     */
    public String getEndOfWeekInString(boolean isShortForm) {
        // Re-reading getEndOfWeek() through a GMT DateTime turns the offset-shifted value back
        // into wall-clock fields.
        DateTime endOfWeek = new DateTime(getEndOfWeek());
        return endOfWeek.getDayOfWeek(isShortForm) + ", " + endOfWeek.getDayOfMonth() + " " + endOfWeek.getMonth(false, isShortForm) + " " + endOfWeek.getYear(isShortForm);
    }



    /**
     * Find out where the given month starts on the calendar and returns the integer representation
     * Mon Tue Wed Thu Fri Sat Sun - Standard US Week days
     * 0   1   2   3   4   5   6
     * @param month - Month eg January is 0, February is 1, March is 2, etc.
     * @param year - integer representation of the year eg 1996
     * @return the number representation of week day 0 is Monday - 6 is Sunday
     */
    public int getFirstWeekdayOfTheMonth(int month, int year) {

        // Starts from the current moment in the default zone; only year, month and day are changed
        // below.
        Calendar cal = Calendar.getInstance();
        try {
            // An invalid month is only logged. cal then keeps today's date, so the result is
            // today's weekday.
            if (month > 11 || month < 0) {

                throw new IllegalArgumentException("DT::GST you've passed in incorrect parameters!");
            }

            // Reset calendar to for what the calendar needs - firstDayOfMonth
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR,year);
            // The day is set to 1 before any get, so a current day of 31 cannot roll a shorter
            // month over into the next.
            cal.set(Calendar.DAY_OF_MONTH,1);


        } catch (IllegalArgumentException iae) {

            Debug.debugWrite("DT::GST IllegalArgumentException: " + iae);
        }

        // JAVA is 1 = Sunday to 7 = Saturday.
        int javaRepresentation =  cal.get(Calendar.DAY_OF_WEEK);

        /* Java represents day of the month in the following
         * SUN MON TUE WED THU FRI SAT
         * 1   2   3   4   5   6   7 */
        javaRepresentation += 5;

        // Adding 5 and taking mod 7 maps Sunday 1 to 6, Monday 2 to 0, and Saturday 7 to 5.
        int getStartDay = javaRepresentation % DAYS_PER_WEEK;

        return getStartDay;
    }

    /**
     * Get the current time in the hour of the day
     * @return The current hour
     */
    public int getHrOfDay() {

        // 24-hour value, 0-23.
        return (calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Gets the day of the week with Monday being 1 and Sunday being 7
     * @return int
     */
    public int getMappedDayOfWeek() {

        // Stays -1 only if DAY_OF_WEEK is outside Calendar's weekday constants.
        int dayOfWeek = -1;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {

            case Calendar.MONDAY:
                dayOfWeek = 1;
                break;
            case Calendar.TUESDAY:
                dayOfWeek = 2;
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = 3;
                break;
            case Calendar.THURSDAY:
                dayOfWeek = 4;
                break;
            case Calendar.FRIDAY:
                dayOfWeek = 5;
                break;
            case Calendar.SATURDAY:
                dayOfWeek = 6;
                break;
            case Calendar.SUNDAY:
                dayOfWeek = 7;
                break;
        }

        return dayOfWeek;
    }

    /**
     * Gets the milliseconds of the field
     * @return Calendar.MILLISECOND
     */
    public int getMilliSecond() {

        return (calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Get the current minute of the hour
     * @return The current minute
     */
    public int getMinute() {

        return (calendar.get(Calendar.MINUTE));
    }

    /**
     * Get the month string for use on Dashboard, Resource Manager
     * @param isNumeric - is the string returned numeric
     * @param isShortForm - is the string form short or long
     * @return The current month
     */
    public String getMonth(boolean isNumeric, boolean isShortForm) {

        String str = "";
        // MONTH is zero-based, while the numeric form is one-based and unpadded. Any other value
        // gives an empty string.
        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                str =  (isNumeric ? "1" : (isShortForm ? ResourceManager.getString("januaryShortLabel") :
                    ResourceManager.getString("januaryLongLabel")));

                break;
            case Calendar.FEBRUARY:
                str =  (isNumeric ? "2" : (isShortForm ? ResourceManager.getString("februaryShortLabel") :
                    ResourceManager.getString("februaryLongLabel")));
                break;
            case Calendar.MARCH:
                str =  (isNumeric ? "3" : (isShortForm ? ResourceManager.getString("marchShortLabel") :
                    ResourceManager.getString("marchLongLabel")));
                break;
            case Calendar.APRIL:
                str =  (isNumeric ? "4" : (isShortForm ? ResourceManager.getString("aprilShortLabel") :
                    ResourceManager.getString("aprilLongLabel")));
                break;
            case Calendar.MAY:
                str =  (isNumeric ? "5" : (isShortForm ? ResourceManager.getString("mayShortLabel") :
                    ResourceManager.getString("mayLongLabel")));
                break;
            case Calendar.JUNE:
                str =  (isNumeric ? "6" : (isShortForm ? ResourceManager.getString("juneShortLabel") :
                    ResourceManager.getString("juneLongLabel")));
                break;
            case Calendar.JULY:
                str =  (isNumeric ? "7" : (isShortForm ? ResourceManager.getString("julyShortLabel") :
                    ResourceManager.getString("julyLongLabel")));
                break;
            case Calendar.AUGUST:
                str =  (isNumeric ? "8" : (isShortForm ? ResourceManager.getString("augustShortLabel") :
                    ResourceManager.getString("augustLongLabel")));
                break;
            case Calendar.SEPTEMBER:
                str =  (isNumeric ? "9" : (isShortForm ? ResourceManager.getString("septemberShortLabel") :
                    ResourceManager.getString("septemberLongLabel")));
                break;
            case Calendar.OCTOBER:
                str =  (isNumeric ? "10" : (isShortForm ? ResourceManager.getString("octoberShortLabel") :
                    ResourceManager.getString("octoberLongLabel")));
                break;
            case Calendar.NOVEMBER:
                str =  (isNumeric ? "11" : (isShortForm ? ResourceManager.getString("novemberShortLabel") :
                    ResourceManager.getString("novemberLongLabel")));
                break;
            case Calendar.DECEMBER:
                str =  (isNumeric ? "12" : (isShortForm ? ResourceManager.getString("decemberShortLabel") :
                    ResourceManager.getString("decemberLongLabel")));
                break;
        }

        return str;
    }

    /**
      * Get the months
      * @param isShortForm - is the string form short or long
      * @return The month
      */
    public String[] getMonths(boolean isShortForm) {

        // January first, so each index equals the matching Calendar.MONTH value.
        return new String[] { isShortForm ? ResourceManager.getString("januaryShortLabel") :
                    ResourceManager.getString("januaryLongLabel"),
                isShortForm ? ResourceManager.getString("februaryShortLabel") :
                    ResourceManager.getString("februaryLongLabel"),
                isShortForm ? ResourceManager.getString("marchShortLabel") :
                    ResourceManager.getString("marchLongLabel"),
                isShortForm ? ResourceManager.getString("aprilShortLabel") :
                    ResourceManager.getString("aprilLongLabel"),
                isShortForm ? ResourceManager.getString("mayShortLabel") :
                    ResourceManager.getString("mayLongLabel"),
                isShortForm ? ResourceManager.getString("juneShortLabel") :
                    ResourceManager.getString("juneLongLabel"),
                isShortForm ? ResourceManager.getString("julyShortLabel") :
                    ResourceManager.getString("julyLongLabel"),
                isShortForm ? ResourceManager.getString("augustShortLabel") :
                    ResourceManager.getString("augustLongLabel"),
                isShortForm ? ResourceManager.getString("septemberShortLabel") :
                    ResourceManager.getString("septemberLongLabel"),
                isShortForm ? ResourceManager.getString("octoberShortLabel") :
                    ResourceManager.getString("octoberLongLabel"),
                isShortForm ? ResourceManager.getString("novemberShortLabel") :
                    ResourceManager.getString("novemberLongLabel"),
                isShortForm ? ResourceManager.getString("decemberShortLabel") :
                    ResourceManager.getString("decemberLongLabel")};
    }

    /**
     * Find out how many days there are in the given month for the working year
     * @return the number of days in the month
     */
    public int getNumberOfDaysForCurrentMonth() {

        return getNumberOfDaysForMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    /**
     * Find out how many days there are in the given month for the year
     * @param month - Month eg January is 0, February is 1, March is 2, etc.
     * @param year - integer representation of the year eg 1996
     * @return the number of days in the month
     */
    public int getNumberOfDaysForMonth(int month, int year) {

        try {
            // An out-of-range month is logged rather than thrown, and the method returns 0.
            if (month > 11 || month < 0) {

                throw new IllegalArgumentException("DT::GNODFM you've passed in incorrect parameters!");
            }

            // month is zero-based, so 1 is February.
            switch (month) {

                //February
                case Calendar.FEBRUARY:

                    //Need three logic checks to determine if we are in a leap year.
                    int fourYearCheck = year % 4;
                    int centuryYearCheck = year % 100;
                    int fourCenturyCheck = year % 400;

                    // Gregorian leap rule: 2008 and 2000 give 29, 1900 gives 28.
                    if ((fourYearCheck == 0 && centuryYearCheck != 0) || fourCenturyCheck == 0) {

                        return 29;
                    }
                    else {

                        return 28;
                    }

                //April, June, September, November.
                case Calendar.APRIL:
                case Calendar.JUNE:
                case Calendar.SEPTEMBER:
                case Calendar.NOVEMBER:

                    return 30;

                // January, March, May, July, August, October, December.
                default:

                    return 31;
            }

        } catch (IllegalArgumentException iae) {

            Debug.debugWrite("DT::GNODFM IllegalArgumentException: " + iae);
        }

        // will only be encountered with exception.
        return 0;
    }

    /**
     * Get the current second of the hour
     * @return The current second
     */
    public int getSecond() {

        return (calendar.get(Calendar.SECOND));
    }

    /**
     * Get the start of the current day
     * @return long The start of this day, in milliseconds
     */
    public final long getStartOfDay() {

        //Set hour, minute, second, millisecond to their first counts which is 0
        return (getTime() - ((getHrOfDay() * MILLIS_PER_HR) + (getMinute() * MILLIS_PER_MIN) +
                (getSecond() * 1000) + getMilliSecond()));
    }

    /**
     * Get the start of the current day, based on what the week is to start on
     * @param startingAtDay one of the day of week constants found in: java.util.Calendar
     * @return long The start of this day, in milliseconds
     */
    public final long getStartOfDay(int startingAtDay) {

        //first, get the current day of the week
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        //now, we can calculate the difference between the current day and the
        //day that is to start the week
        int differenceFromWeekStart = currentDayOfWeek - startingAtDay;

        //if the difference is negative, and the current day is Sunday,
        //shift our value ahead one week
        if ((currentDayOfWeek == Calendar.SUNDAY) && (differenceFromWeekStart != 0)) {

            // Uses the same day shifts as getEndOfDay(int), but the result is that day's midnight
            // instead of 23:59:59.
            differenceFromWeekStart += DAYS_PER_WEEK;
        }
        //if the week is to start on Sunday, we need to handle return the date of the last
        //Saturday, rather than the following one.
        else if((startingAtDay == Calendar.SUNDAY) && (differenceFromWeekStart != 0)) {

            differenceFromWeekStart = differenceFromWeekStart - DAYS_PER_WEEK;
        }

        //Set hour, minute, second, millisecond to their first counts which is 0
        return (getTime() - (MILLIS_PER_DAY * differenceFromWeekStart) - ((getHrOfDay() * MILLIS_PER_HR)
            + (getMinute() * MILLIS_PER_MIN) + (getSecond() * 1000) + getMilliSecond()));
    }

    /**
     * Get the start of the current month
     * @return long The start of this month, in milliseconds
     */
    public final long getStartOfMonth() {

        //create a new date using the result of the earlier method as a base
        DateTime newDT = new DateTime((getTime() - ((Integer.parseInt(getDayOfMonth().trim()) - 1) * MILLIS_PER_DAY)));
        // Steps back (day of month - 1) days, so the 15th goes back 14 days to the 1st before
        // truncating to midnight.
        return(newDT.getStartOfDay());
    }

    /**
     * Get the start of the current week
     * @return long The start of this week, in milliseconds
     */
    public final long getStartOfWeek() {

        //Calendar.MONDAY equals 2
        //Results range from -1 (Sunday) to +5 (Saturday); Sunday is shifted to the end of the week
        int start = calendar.get(Calendar.DAY_OF_WEEK);
        // Java's % keeps the dividend's sign, so Sunday gives (1 - 2) % 7 = -1. That is why the
        // next line must add 7.
        start = (start - Calendar.MONDAY) % DAYS_PER_WEEK;
        start = (start < 0) ? (start + DAYS_PER_WEEK) : start;

        //Set hour, minute, second, millisecond to their first counts which is 0
        return (getTime() - (MILLIS_PER_DAY * start) - ((getHrOfDay() * MILLIS_PER_HR)
            + (getMinute() * MILLIS_PER_MIN) + (getSecond() * 1000) + getMilliSecond()));
    }

    /**
     * Get the start of the current week in string display form
     * @param isShortForm - is the string form short or long
     * @return The start of the current week for display purposes
     */
    public String getStartOfWeekInString(boolean isShortForm) {
        // Same GMT round-trip as getEndOfWeekInString, so the day shown is in this object's
        // wall-clock time.
        DateTime startOfWeek = new DateTime(getStartOfWeek());
        return startOfWeek.getDayOfWeek(isShortForm) + ", " + startOfWeek.getDayOfMonth() + " " + startOfWeek.getMonth(false, isShortForm) + " " + startOfWeek.getYear(isShortForm);
    }

    /**
     * Get the time in a 12 hour format
     * Example : 2:15PM
     * @param displayAmPm - whether AM/PM is appended
     * @return String the same time but in 12 hour format example 2:00PM
     */
    public String getThisTimeOfDay(boolean displayAmPm) {

        //Use this object's calendar.
        Calendar currCal = calendar;
        // Get the minute for display in String format , add the leading zero if the number is less than 10.
        String min = currCal.get(Calendar.MINUTE) < 10 ? "0" + currCal.get(Calendar.MINUTE) : Integer.toString(currCal.get(Calendar.MINUTE)); // minute

        // Get the hour based on 12-hours format, where 0 should be printed as 12
        int hour = currCal.get(Calendar.HOUR);
        // HOUR runs 0-11, so midnight and noon both land here.
        if (hour == 0) hour = 12;

        String timeAsString = (hour + ":" + min);
        if (displayAmPm) {
            timeAsString += (currCal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
        }
        return timeAsString;
    }

    /**
     * Get the time in milliseconds
     * @return the time in milliseconds
     */
    public long getTime() {

        // Take the milli-seconds from the calendar, then add the offset
        return (getCalendar().getTime().getTime() + getTimeZoneRawOffset());
    }

    /**
     * Get the current timeZone ID
     * @return The current timeZone ID
     */
    public String getTimeZoneID() {

        return (calendar.getTimeZone().getID());
    }

    /**
     * Get the current time zone offset for the calendar's date
     * @return The time zone offset, in milliseconds
     */
    public long getTimeZoneRawOffset() {

        // getTime() adds this to the epoch value. It is 0 for GMT instances. For default-zone
        // instances it includes daylight saving for the calendar's date, despite the name.
        long timezoneRawOffset =
        calendar.getTimeZone().getOffset(1,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.DAY_OF_WEEK),
                    (calendar.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HR) + (calendar.get(Calendar.MINUTE) * MILLIS_PER_MIN)
                    + (calendar.get(Calendar.SECOND) * 1000) + calendar.get(Calendar.MILLISECOND));
        return (timezoneRawOffset);
    }

    /**
     * Get the year
     * @param isShortForm - is the string form short or long
     * @return The last two digits of the year for short form, the whole year for long form
     */
    public String getYear(boolean isShortForm) {

        String wholeYear = "" + calendar.get(Calendar.YEAR);

        if (isShortForm)
            return wholeYear.substring(wholeYear.length() - 2, wholeYear.length()); // last two digits (ex, 2007 -> 07).
        else
            return wholeYear;
    }
    
    /**
     * Set the calender with milli seconds.
     * @param pValue
     */
    public void setTime(long pValue)
    {
        /* Use Java's Calendar implementation of the time value */
        setTime(new Date(pValue));
    }

    /**
     * Set the calendar with date/time
     * @param d
     */
    public void setTime(Date d) {

        // Treated as epoch time. A value from getTime() on a default-zone instance already
        // contains the zone offset, so passing it back shifts the time by that offset.
        calendar.setTime(d);
    }
}
