/*
 * Converts between millisecond timestamps and display strings, mostly in Chinese units, using
 * shared static SimpleDateFormat instances in the device's default time zone. Formatting methods
 * turn a null timestamp into 0, which prints the epoch instant. Parsing methods return null for
 * null, empty or unparsable input. The duration methods split a millisecond count with integer
 * division and remainders into days, hours, minutes and seconds.
 */
package net.zennoria.tv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Each pattern is held in one static instance that every caller shares.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateFormat6 = new SimpleDateFormat("HH小时mm分钟ss");
    private static SimpleDateFormat dateFormatHHMM = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateFormat3 = new SimpleDateFormat("MM月dd日");
    private static SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat dateFormat5 = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Null becomes 0, the epoch, shown in local time; the same fallback applies to each toString
     * variant below.
     */
    public static String timeToStringHHMM(Long time){
        if(time == null){
            time = 0l;
        }
        Date date = new Date(time);
        return dateFormatHHMM.format(date);
    }
    public static String toString(Long time) {
        if(time == null){
            time = 0l;
        }
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    public static String toString2(Long time) {
        if(time == null){
            time = 0l;
        }
        Date date = new Date(time);
        return dateFormat4.format(date);
    }
    public static String toString3(Long time) {
        if(time == null){
            time = 0l;
        }
        Date date = new Date(time);
        return dateFormat5.format(date);
    }


    public static String toString4(Long time) {
        if(time == null){
            time = 0l;
        }
        Date date = new Date(time);
        return dateFormat6.format(date);
    }

    public static String toCountdown(Long timeStamp) {
        // Example: 90061000 ms gives 1 day, 1 h, 1 m and 1 s. Days are dropped from the output, so
        // it prints "1小时1分钟1".
        long days = timeStamp / (1000 * 60 * 60 * 24);
        long hours = (timeStamp - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        long minutes = (timeStamp - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
        long seconds = (timeStamp - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)) - (minutes * (1000 * 60))) / (1000);
        // Integer division truncates toward zero, so -5000 gives seconds -5 and returns the zero
        // text.
        if (days < 0 || hours < 0 || minutes < 0 || seconds < 0) {
            return "0小时0分钟00";
        } else {
            return hours + "小时" + minutes + "分钟" + seconds;
        }
    }
    public static Date toDate(String dateStr){
        Date date = null;
        // Null or empty input leaves date null and returns null; a parse failure also returns null
        // after printing the trace.
        if(dateStr == null || dateStr.length() == 0){

        }else{
            try {
                date = dateFormat5.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static  Date toDate2(String dateStr){
        Date date = null;
        if(dateStr == null || dateStr.length() == 0){

        }else{
            try {
                // Only hours and minutes are parsed, so the result falls on the epoch day.
                date = dateFormatHHMM.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String fromatDurationWithoutS(long duration) {
        Long withinDay = duration % (1000 * 60 * 60 * 24);
        // hours is the total count and is not reduced by days, while minutes below is taken within
        // the hour. Example: 3720000 ms gives "01小时02分钟".
        Long hours = duration / (1000 * 60 * 60);
        Long minutes = withinDay % (1000 * 60 * 60);
        Long seconds = (minutes % (1000 * 60))/(1000);
        minutes = minutes/(1000 * 60);

        // Under one hour, only minutes are shown.
        if(hours < 1){
            return String.format("%02d分钟" ,minutes);
        }else {
            return String.format("%02d小时%02d分钟" , hours,minutes);
        }
    }


    public static String fromatYue(long lastTimeStamp) {
        long now =  new Date().getTime();
        // A month is counted as 30 days. Example: 45 days ago gives month 1, so "1个月前". A future
        // timestamp gives month 0 or less, so "1个月内".
        long days = (now-lastTimeStamp)/(1000 * 60 * 60 * 24);
        long month = days/30;
        if(month >= 12)
            return "1年前";

        if(month <1)
            return "1个月内";
        return month+"个月前";
    }
    public static String fromatDuration(long duration) {
        Long withinDay = duration % (1000 * 60 * 60 * 24);
        // Hours are not capped at 24. Example: 3723000 ms gives "01:02:03", and 90000000 ms gives
        // "25:00:00".
        Long hours = duration / (1000 * 60 * 60);
        Long minutes = withinDay % (1000 * 60 * 60);
        Long seconds = (minutes % (1000 * 60))/(1000);
        minutes = minutes/(1000 * 60);

        return String.format("%02d:%02d:%02d" , hours,minutes,seconds);
    }

    public static String getBetweenDates( Date bdate,  Date edate){

        // The result is bdate minus edate, so edate should be the earlier date. Example: a
        // difference of 93784000 ms gives "01天 02时 03分 04秒".
        Long diff= bdate.getTime() - edate.getTime();

        Long days = diff / (1000 * 60 * 60 * 24);
        Long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        Long minutes = (diff % (1000 * 60 * 60)) /(1000* 60);
        Long seconds = (diff % (1000 * 60)) /(1000);
        String timeCost = String.format("%02d天 %02d时 %02d分 %02d秒" ,days, hours, minutes,seconds);
        return timeCost;
    }

    public static String timeToString(int time) {
        Date date =  new Date();
        String str =  dateFormat1.format(date);
        try {
            // Formatting and then parsing with yyyy-MM-dd gives today's local midnight. Adding
            // time in milliseconds then gives a clock time, for example 3661000 gives "01:01:01",
            // and values past a day wrap around.
            Date date1 = dateFormat1.parse(str);
            Date date2 = new Date(date1.getTime()+time);
            return dateFormat2.format(date2);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDayTime(long time) {
        // The long is boxed and formatted as milliseconds since the epoch.
        return dateFormat3.format(time);
    }
}
