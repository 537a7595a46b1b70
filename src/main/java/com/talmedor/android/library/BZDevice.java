/*
 * Static helpers that report device, locale, OS and app-package details, format and parse the
 * current time, and convert dp to pixels. Each method reads system services or the package manager
 * through the supplied Context and keeps no state. Failures give a fallback value (null, "" or -1)
 * with a printed stack trace rather than an exception.
 */
package com.talmedor.android.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BZDevice{

    // Return a timestamp of the instant when this method is called. The timestamp support milliseconds.
    public static long getCurrentTimeStamp(){
        Date date = new Date();
        // Milliseconds since the Unix epoch, the same value System.currentTimeMillis() gives.
        return date.getTime();
    }
    
    // Return a date string of the instant when this method is called. The format uses standard format specifiers of SimpleDateFormat
    public static String getCurrentTimeStringWithFormat(String format){
        Date date = new Date();
        // Formats in the default locale and default time zone; a malformed pattern throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String dateString = dateFormat.format(date);
        return dateString;
    }

    public static Date convertDateStringToDate(String dateString, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat( format);
        Date date =null;
        try {
             // On ParseException the method returns null; text after a parsable prefix is ignored
             // rather than rejected.
             date = dateFormat.parse(dateString );
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The ID depends only on the hash codes of the three values, so repeated calls give the
        // same string while those values stay unchanged.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceLanguage(){
        Locale local = Locale.getDefault();
        // Only the lowercase language code, such as "en", with no country part.
        String languageCode = local.getLanguage();
        return languageCode;
    }

    public static String getOSVersionString() {
        return "Android " + Build.VERSION.RELEASE;
    }

    // Return the app's version name. If "format" is not null or empty, will insert the version string into the "format" string. (refer to String.format())
    public static String getAppVersionString(Context context, String format){
        String versionString="";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            // If the lookup throws, versionString stays empty; versionName itself may be null,
            // which is returned as is when no format is given.
            versionString = pkgInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(format!=null&&format.length()!=0){
            // With format "v%s" and version name "1.2" the result is "v1.2"; a null version name
            // is inserted as the text "null".
            versionString = String.format(format, versionString);
        }

        return versionString;
    }

    public static int getAppVersionCode(Context context){
        // Returned unchanged as -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Chooses which axis's physical dpi convertDpToPx scales by.
     */
    public static enum DpiType {X,Y};

    public static float convertDpToPx(Context context, int dp, DpiType type){
        float deviceDpi = 0.0f;
        switch (type){
            case X: deviceDpi = context.getResources().getDisplayMetrics().xdpi; break;
            case Y: deviceDpi = context.getResources().getDisplayMetrics().ydpi; break;
        }

        // Uses the screen's measured physical dpi on the chosen axis rather than its density
        // bucket; DENSITY_DEFAULT is 160, so with ydpi 320, 10 dp gives scale 2.0 and 20 px.
        float scale = deviceDpi/DisplayMetrics.DENSITY_DEFAULT;
        float px = dp * scale;
        return px;
    }


}
