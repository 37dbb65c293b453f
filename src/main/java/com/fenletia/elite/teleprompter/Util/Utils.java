/*
 * Collects app-wide settings as public static fields: ad unit identifiers, a FAQ address, script
 * table names, a 700-character text limit, a default heading, a splash delay and a folder name.
 * The getter methods return the current field values, so reassigning a field changes what they
 * return. Two formatting helpers turn the current time into a date-time string and a millisecond
 * count into minutes and seconds.
 */
package com.fenletia.elite.teleprompter.Util;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * These fields are mutable statics, so every caller shares whatever value was last assigned.
     */
    public static String FBInterstitial = "YOUR_FB_INTERSTITIAL_ID";
    public static String FBBanner = "YOUR_FB_BANNER_ID";
    public static String FBNative = "YOUR_FB_NATIVE_ID";
    public static String FBInterstitial2 = "YOUR_FB_INTERSTITIAL_ID_2";

    public static String ANInterstitial="YOUR_AN_PLACEMENT_ID";
    public static String ANBanner="YOUR_AN_PLACEMENT_ID";

    public static String AMBanner="YOUR_ADMOB_BANNER_ID";
    public static String AMInterstitial="YOUR_ADMOB_INTERSTITIAL_ID";
    public static String AMappOpen="YOUR_ADMOB_APP_OPEN_ID";
    public static String AMNative="NA";



    public static String fAQUrl="https://faq-data.example/.json";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME_SC = "Script_database";
    public static final String KEY_ID = "SCRIPTID";
    public static final String KEY_SCRIPT_NAME="SCRIPT_CONTENT";
    public static final String SCRIPT_HEADNIG="SCHEADING";
    public static final String SCRIPT_TABLE="TEXTSCRIPT";

    /**
     * Matches the 700-character limit quoted in CameraUtil.DEFAULT_SCRIPT_TEXT.
     */
    public static int FixedTextLength=700;
    public static String DeafultHeading="Default Script";

    public static int adcount=0;

    public static long splashTime=3000;

    public static String FilePath="Elite Teleprompter";

    public static String getAdmobNativeID(){
        return AMNative;
    }
    public static String getAdmobInterstitialID(){
        return AMInterstitial;
    }

    public static String getAdmobAPPOPENID(){
        return AMappOpen;
    }
    public static String getAdmobBannerID(){
        return AMBanner;
    }

    public static String getFBInterstitialID(){
        return FBInterstitial;
    }
    public static String getFBInterstitialID2(){
        return FBInterstitial2;
    }
    public static String getFBBannerID(){
        return FBBanner;
    }
    public static String getFBNativeBannerID(){
        return FBNative;
    }

    public static String getCurrentDateTime(){
        String pattern = "dd/MM/yyyy HH:mm:ss";
        // SimpleDateFormat and Calendar.getInstance() use the device's default locale and time
        // zone, so the string reflects local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        String date = simpleDateFormat.format(calendar.getTime());

    return date;
    }


    public static String formatTimeUnit(long millis) throws ParseException {



        // Seconds are the total seconds minus the whole minutes; for example, 125000 ms gives 2
        // minutes and 125-120=5 seconds, which is "02:05".
        String s = String.format("%02d:%02d",

                TimeUnit.MILLISECONDS.toMinutes(millis),

                TimeUnit.MILLISECONDS.toSeconds(millis) -

                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));


        return s;
    }

}
