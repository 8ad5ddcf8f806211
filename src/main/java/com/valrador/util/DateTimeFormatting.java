/*
 * Converts between Unix timestamps in seconds and formatted strings in the device's default time
 * zone, and turns a remaining-seconds count into a two-part countdown. Each method is static and
 * standalone, and none keeps state.
 */
package com.valrador.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatting {
    /**
     * Input is whole seconds as a string. Output shows only the two largest units, each padded to
     * two digits: days:hours from one day up, hours:minutes from one hour up, else
     * minutes:seconds. For example, "93784" gives 1 day and 26-24=2 hours, so "01:02"; "5000"
     * gives 1 hour and 83-60=23 minutes, so "01:23"; "125" gives "02:05". A non-numeric string
     * throws NumberFormatException.
     */
    public static String convertLeftOverTime(String timeleft) {
        DecimalFormat df = new DecimalFormat("00"); 
        float day_left1 = (float) Float.parseFloat(timeleft) / 86400;
        double day_left = Math.floor(day_left1);
        String CountdownTime_Left = "";
        if (day_left > 0) {
            float hour_left1 = (float) Float.parseFloat(timeleft) / 3600;
            double before_hour_left = Math.floor(hour_left1);
            double hour_left = before_hour_left - (24 * day_left);

            String StrDay_Left = df.format(day_left);
            String StrHour_Left = df.format(hour_left);

            CountdownTime_Left = StrDay_Left + ":" + StrHour_Left;
        } else {
            float hour_left1 = (float) Float.parseFloat(timeleft) / 3600;

            double hour_left = Math.floor(hour_left1);
            if (hour_left > 0) {
                float minute_left1 = (float) Float.parseFloat(timeleft) / 60 - ((float) (Float.parseFloat(String.valueOf(hour_left))) * 60);
                double minute_left = Math.floor(minute_left1);

                String StrHour_Left = df.format(hour_left);
                String StrMinute_Left = df.format(minute_left);

                CountdownTime_Left = StrHour_Left + ":" + StrMinute_Left;
            } else {
                float minute_left1 = (float) Float.parseFloat(timeleft) / 60 - ((float) (Float.parseFloat(String.valueOf(hour_left))) * 60);
                double minute_left = Math.floor(minute_left1);
                double second_left = Math.floor(Float.parseFloat(timeleft) - (minute_left * 60.0));

                String StrMinute_Left = df.format(minute_left);
                String StrSecond_Left = df.format(second_left);

                CountdownTime_Left = StrMinute_Left + ":" + StrSecond_Left;
            }
        }

        return CountdownTime_Left;
    }

    public static String getDate(long timeStamp){
        // The timestamp is in seconds, so it is scaled to the milliseconds Date expects.
        Date netDate = (new Date(timeStamp * 1000));

        Calendar cal = Calendar.getInstance();
        cal.setTime(netDate);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(netDate);
    }

    public static String getTime(long timeStamp){
        Date netDate = (new Date(timeStamp * 1000));

        // This is a 12-hour clock with no leading zero on the hour, so an afternoon time prints
        // like "3:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(netDate);
    }

    public static String getDateTime(String dateTimeFormat, long timeStamp){
        String pattern;
        if (dateTimeFormat == null || dateTimeFormat.equals("")) {
            pattern = "dd/MM/yyyy, h:mm a";
        } else {
            pattern = dateTimeFormat;
        }

        Date netDate = (new Date(timeStamp * 1000));

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(netDate);
    }

    public static long getTimestamp(String dateTimeFormat, String date){
        try {
            String pattern;
            if (dateTimeFormat == null || dateTimeFormat.equals("")) {
                // This default is 24-hour with seconds, unlike getDateTime's 12-hour default, so
                // text made with getDateTime's default needs an explicit pattern here.
                pattern = "dd/MM/yyyy, HH:mm:ss";
            } else {
                pattern = dateTimeFormat;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getDefault());

            Date toDate = sdf.parse(date);
            return toDate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure returns 0, the same value as the epoch instant.
        return 0;
    }

    public static int getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();

        Calendar calendar = GregorianCalendar.getInstance();
        // Gives the default zone's current offset, daylight saving included, in seconds with the
        // sign flipped: UTC+8 gives 28800, which is returned as -28800.
        return (tz.getOffset(calendar.getTimeInMillis()) / 1000) * -1;
    }
}
