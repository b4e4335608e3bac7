/*
 * Static helpers used across the app: date arithmetic and formatting on Calendar and
 * SimpleDateFormat, day-of-week labels, elapsed-time strings, dp/px conversion, and a few Android
 * view and system queries. Date text uses the yyyy-MM-dd pattern throughout, so getDateStr,
 * textToDate, getDowNumFromText and isToday all agree on one format. Each formatter is created per
 * call in the default locale and time zone. The day-of-week methods go through getDowNumFromDate
 * or getDowNumFromText and map Calendar's 1 (Sunday) through 7 (Saturday) onto labels.
 */
package dev.alvilix.kirox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import dev.alvilix.kirox.compo.Compo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Util {

    /**
     * Days in the month containing date: 29 for any day of February in a leap year, 30 for any day
     * of April.
     */
    public static int getDays(Date date){
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes a 1-based month and shifts it to Calendar's 0-based month, so getDays(y, 12) measures
     * December; the day is pinned to 1 so the month cannot overflow into the next.
     */
    public static int getDays(int year, int month){
        Calendar cal = new GregorianCalendar(year, month - 1, 1);       //MonthはAndroidでは0を含む
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps the Calendar day-of-week number to a one-character label; a number outside 1..7 leaves
     * the empty string.
     */
    public static String getDayOfWeek(Date date){

        String dowText ="";

        switch (Util.getDowNumFromDate(date)){
            case 1 : dowText="日"; break;
            case 2 : dowText="月"; break;
            case 3 : dowText="火"; break;
            case 4 : dowText="水"; break;
            case 5 : dowText="木"; break;
            case 6 : dowText="金"; break;
            case 7 : dowText="土"; break;
        }

        return dowText;
    }

    /**
     * Same mapping as getDayOfWeek, but the number comes from the caller, 1 being Sunday; 0 or 8
     * gives the empty string.
     */
    public static String getDowText(int dow){

        String dowText ="";

        switch (dow){
            case 1 : dowText="日"; break;
            case 2 : dowText="月"; break;
            case 3 : dowText="火"; break;
            case 4 : dowText="水"; break;
            case 5 : dowText="木"; break;
            case 6 : dowText="金"; break;
            case 7 : dowText="土"; break;
        }

        return dowText;
    }

    public static String getDayOfWeekFullWords(Date date){

        String dowText ="";

        switch (Util.getDowNumFromDate(date)){
            case 1 : dowText="日曜日"; break;
            case 2 : dowText="月曜日"; break;
            case 3 : dowText="火曜日"; break;
            case 4 : dowText="水曜日"; break;
            case 5 : dowText="木曜日"; break;
            case 6 : dowText="金曜日"; break;
            case 7 : dowText="土曜日"; break;
        }

        return dowText;
    }

    /**
     * Parses a yyyy-MM-dd string and returns a three-letter English abbreviation, SUN for 1
     * through SAT for 7.
     */
    public static String getDayOfWeekFromText(String date){

        String dowText ="";

        switch (Util.getDowNumFromText(date)){
            case 1 : dowText="SUN"; break;
            case 2 : dowText="MON"; break;
            case 3 : dowText="TUE"; break;
            case 4 : dowText="WED"; break;
            case 5 : dowText="THU"; break;
            case 6 : dowText="FRI"; break;
            case 7 : dowText="SAT"; break;
        }

        return dowText;
    }

    public static int getDowNumFromDate(Date date){

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Input must be yyyy-MM-dd text; parse errors are caught and only printed.
     */
    public static int getDowNumFromText(String date){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Date textToDate = null;

        try{
            textToDate = df.parse(date);
        }catch (Exception e){
            e.printStackTrace();
        }

        Calendar cal = new GregorianCalendar();
        cal.setTime(textToDate);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDateStr (Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * Day and month use unpadded patterns ("d", "M") and print 5 rather than 05; hour and minute
     * below are zero-padded.
     */
    public static String getDayStr (Date date) {
        DateFormat df = new SimpleDateFormat("d");
        return df.format(date);
    }

    public static String getMonthStr (Date date) {
        DateFormat df = new SimpleDateFormat("M");
        return df.format(date);
    }

    public static String getYearStr (Date date) {
        DateFormat df = new SimpleDateFormat("yyyy");
        return df.format(date);
    }

    public static String getHourStr (Date date) {
        DateFormat df = new SimpleDateFormat("HH");
        return df.format(date);
    }

    public static String getMinuteStr (Date date) {
        DateFormat df = new SimpleDateFormat("mm");
        return df.format(date);
    }

    public static String getYearMonthStr (Date date) {
        // Keeps the trailing hyphen so the result is a prefix of getDateStr's output; isThisMonth
        // compares these prefixes.
        DateFormat df = new SimpleDateFormat("yyyy-MM-");
        return df.format(date);
    }

    /**
     * Returns null when text isn't yyyy-MM-dd, because the exception is caught and only printed,
     * so callers must check for null.
     */
    public static Date textToDate (String text) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Date textToDate = null;

        try{
            textToDate = df.parse(text);
        }catch (Exception e){
            e.printStackTrace();
        }

        return textToDate;
    }

    /**
     * Compares calendar days, not instants: both sides are formatted to yyyy-MM-dd in the default
     * time zone, so any two times on the same local day match.
     */
    public static boolean isToday (Date date) {

        return getDateStr(date).equals(getDateStr(new Date()));
    }

    /**
     * The string must already be zero-padded yyyy-MM-dd; a day written as 2 instead of 02 never
     * matches.
     */
    public static boolean isToday (String date) {

        return date.equals(getDateStr(new Date()));
    }

    public static boolean isThisMonth (Date date) {
        return getYearMonthStr(date).equals(getYearMonthStr(new Date()));
    }

    public static Date moveDay(Date date,int days){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * When the target month is shorter, Calendar.add clamps the day, so a 31st moved one month
     * into a 30-day month lands on the 30th; the time of day is kept.
     */
    public static Date moveMonth(Date date,int months){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date moveYear(Date date,int years){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    public static String long2TimeString (long ms) {
        // Splits ms into whole days, then hours mod 24, minutes mod 60 and seconds mod 60. For
        // example, 90061000 ms is 1 day, 1 h, 1 min and 1 s, and prints 01'01:01.01. Leftover
        // milliseconds are dropped.
        return String.format("%02d\'%02d:%02d.%02d", ms / 86400000, ms / 3600000 % 24, ms / 60000 % 60, ms / 1000 % 60);
    }

    public static String long2TimeStringHMS (long ms) {
        // Same as long2TimeString without the day field, so hours wrap at 24: 90061000 ms prints
        // 01:01.01.
        return String.format("%02d:%02d.%02d", ms / 3600000 % 24, ms / 60000 % 60, ms / 1000 % 60);
    }

    public static int dpToPx(Context context , int dp){

        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5, giving 5 px.
        int px = (int)(dp * scale + 0.5f);

        return px;
    }

    public static float pxToDp(Context context , int px){

        float density = context.getResources().getDisplayMetrics().density;
        float dp = px / density;

        return dp;
    }

    public static boolean isTop(Context cont,String clas){

        boolean ret = false;

        ActivityManager am = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);

        // clas must be a fully qualified class name, because getClassName returns one for each
        // task's top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);

        for ( int i=0; i<tasks.size(); i++ ) {

            if(tasks.get(i).topActivity.getClassName().equals(clas)){
                ret = true;
                break;
            }
        }

        return ret;

    }

    public static boolean needsTimer(ArrayList<Compo> compoAry ){

        boolean needsTimer = false;

        // Stops at the first component that needs a timer; an empty list yields false.
        for (Compo compo : compoAry) {

            if(compo.needsTimer()){
                needsTimer = true;
                break;
            }
        }

        return needsTimer;
    }


    public static void setAlpha ( View view, float alpha ) {

        // A fade from alpha to the same alpha, with setFillAfter, keeps the view drawn at that
        // alpha; clearing the view's animation restores full opacity.
        AlphaAnimation a = new AlphaAnimation(alpha, alpha);

        a.setFillAfter(true);
        view.startAnimation(a);
    }

    public static boolean isInstalled (Context context , String packageName){

        boolean packageHit = false;
        ArrayList<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        // Only apps with a MAIN/LAUNCHER activity are found, so a package installed without one
        // reports false.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : list ) {

            ActivityInfo actInfo = info.activityInfo;

            if( actInfo.packageName.equals(packageName)){
                packageHit = true;
                break;
            }
        }
        return packageHit;
    }

    // 押している間だけImageButtonに色フィルタをかける
    public static void setImageBtnColor(View view , final	int color ) {

        view.setOnTouchListener ( new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageButton btn;

                try {
                    btn = (ImageButton)v;
                }catch (ClassCastException ee){
                    ee.printStackTrace();
                    return false;
                }

                // Tint on press and clear it on release or cancel, so a cancelled gesture doesn't
                // leave the button tinted.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    btn.setColorFilter(color);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    btn.setColorFilter(null);
                }

                // Returning false lets the button's own touch handling, including clicks, still
                // run.
                return false;
            }});
    }

}
