/*
 * Stores app settings and counters in the private SharedPreferences file SCRIPTDATA. The
 * constructor opens the file and keeps one Editor. Every setter puts a single value and commits it
 * synchronously before returning, and every getter reads the file with a fixed default, so a value
 * written through any instance is seen by later reads from any other. Several settings live under
 * two separate keys with their own types and defaults, so a reader has to use the getter that
 * pairs with the setter that wrote the value.
 */
package com.fenletia.elite.teleprompter.Storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

public class PrefManager {

    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * 0 is the value of Context.MODE_PRIVATE, which keeps the file private to this app.
     */
    int PRIVATE_MODE=0;
    private static final String PREF_NAME = "SCRIPTDATA";
    private static final String ScriptID="SC_ID";
    private static final String IS_PURCHASE="IsPurchase";
    private static final String IntroDone="IntroDuction";
    private static final String TextRotationOFF="TextRotationOFF";
    /**
     * Front camera is stored twice: here as a boolean defaulting to true, and under ISCAMERAFRONT
     * as an int defaulting to 0.
     */
    private static final String IsFrontCamera="ISFRONTCAMERA";
    /**
     * Preference keys are case-sensitive, so "TEXTSPEED" here and "TextSpeed" below are separate
     * values, read with defaults 20 and 14.
     */
    private static final String LastTextSpeed="TEXTSPEED";
    private static final String LastOpacity="OPACITY";
    /**
     * "TEXTSIZE" is a float defaulting to 32, separate from the int "FONTSIZE" that also defaults
     * to 32.
     */
    private static final String LastTextSize="TEXTSIZE";
    private static final String LastTextColor="TEXTCOLOR";
    private static final String LastFontStyle="FONTSTYLE";
    private static final String LastDropboxToken="DROPTOKEN";
    private String videoCountID="VIDEO_COUNT";
    private String IsRateDialogCancel="RATEDIALOGVIEW";
    private int defaultTransparency=-1;
    private int defaultFontSize=32;
    private int defaultTextArea=-1;
    private int defaultBackground=0;
    private int defaultCameraFace=0;

    //Preference const

    private String FONTSIZE="FONTSIZE";
    private String TEXTAREA="TEXTAREA";
    private String CAMERAFRONT="ISCAMERAFRONT";
    private String TEXTSPEED="TextSpeed";
    private String TRANSPARANCY="TRANSPARANCY";
    private String BACKGROUNDCOLOR="BACKGROUNDCOLOR";
    private String TimerAfterTime="AfterTime";
    private String TimerBeforeTime="PreTime";
    private String TimerValue="IsTimer";
    private String Mirrortext="TextMirror";
    public PrefManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setIsPurchase(boolean isPurchase)
    {
        editor.putBoolean(IS_PURCHASE,isPurchase);
        editor.commit();
    }
    public boolean getIsPurchase()
    {
        return pref.getBoolean(IS_PURCHASE,false);
    }
    public void setIntroDone(boolean isIntroDone)
    {
        editor.putBoolean(IntroDone,isIntroDone);
        editor.commit();
    }
    public boolean getIntroDoneValue()
    {
        return pref.getBoolean(IntroDone,false);
    }
    public void setTextRotationOFF(boolean isTextRotationOFF)
    {
        editor.putBoolean(TextRotationOFF,isTextRotationOFF);
        editor.commit();
    }
    public boolean getTextRotationOFF()
    {
        // Defaults to true, so text rotation counts as off until false is stored.
        return pref.getBoolean(TextRotationOFF,true);
    }
    public void setIsFrontCamera(boolean value)
    {
        editor.putBoolean(IsFrontCamera,value);
        editor.commit();
    }
    public boolean getIsFrontCamera()
    {
        return pref.getBoolean(IsFrontCamera,true);
    }
    public void setLastTextspeed(float value)
    {
        editor.putFloat(LastTextSpeed,value);
        editor.commit();
    }
    public float getLastTextSpeed()
    {
        return pref.getFloat(LastTextSpeed,20);
    }
    public void setLastOpacity(int value)
    {
        editor.putInt(LastOpacity,value);
        editor.commit();
    }
    public int getLastOpacity()
    {
        // With nothing stored, the opacity is 180.
        return pref.getInt(LastOpacity,180);
    }
    public void setLastTextSize(float value)
    {
        editor.putFloat(LastTextSize,value);
        editor.commit();
    }
    public float getLastTextSize()
    {
        return pref.getFloat(LastTextSize,32);
    }
    public void setLastColor(int value)
    {
        editor.putInt(LastTextColor,value);
        editor.commit();
    }
    public int getLastColor()
    {
        String color="#ffffff";
        // Defaults to opaque white.
        return pref.getInt(LastTextColor, Color.parseColor(color));
    }
    public void setFontStyle(String value)
    {
        editor.putString(LastFontStyle,value);
        editor.commit();
    }
    public String getLastFontStyle()
    {
        // "n" is what callers get before any font style is saved.
        return pref.getString(LastFontStyle,"n");
    }
    public void setAccessToken(String value)
    {
        editor.putString(LastDropboxToken,value);
        editor.commit();
    }
    public String getAccessToken()
    {
        // Null until a Dropbox token has been stored.
        return pref.getString(LastDropboxToken,null);
    }
    /**
     * Increments the stored count and returns true on every third call. Example: a stored 2
     * becomes 3 and returns true, while 3 becomes 4 and returns false. The new count is saved in
     * both cases.
     */
    public boolean addVideoCounter()
    {
        boolean isShow=false;

        int count=pref.getInt(videoCountID,0);
        Log.e("TAG", "video count " +count);
        count++;
        if (count % 3 == 0 && count>0) {
            editor.putInt(videoCountID,count);
            Log.e("TAG", "video count " +count);
            editor.commit();
            isShow=true;
        }
        else {
            editor.putInt(videoCountID,count);
            Log.e("TAG", "video count " +count);
            editor.commit();
        }

        return isShow;
    }
    public void setCancel(boolean value)
    {
        editor.putBoolean(IsRateDialogCancel,value);
        editor.commit();
    }
    /**
     * Stays true until setCancel(false) is stored.
     */
    public boolean getRateDialog()
    {
        return pref.getBoolean(IsRateDialogCancel,true);
    }
    public void setTransparency(int value)
    {
        editor.putInt(TRANSPARANCY,value);
        editor.commit();
    }
    public int getTransparency()
    {
        // -1 is returned until a transparency is saved.
        return pref.getInt(TRANSPARANCY,defaultTransparency);
    }
    public void setFontSize(int value)
    {
        editor.putInt(FONTSIZE,value);
        editor.commit();
    }
    public int getFontSize()
    {
        return pref.getInt(FONTSIZE,defaultFontSize);
    }
    public void setTextArea(int value)
    {
        editor.putInt(TEXTAREA,value);
        editor.commit();
    }
    public int getTextArea()
    {
        return pref.getInt(TEXTAREA,defaultTextArea);
    }
    public void setCamerafacingFront(int value)
    {
        editor.putInt(CAMERAFRONT,value);
        editor.commit();
    }
    public int getCamerafacingFront()
    {
        return pref.getInt(CAMERAFRONT,defaultCameraFace);
    }
    public void setAfterTimerTime(String value)
    {
        editor.putString(TimerAfterTime,value);
        editor.commit();
    }
    public String getAfterTime()
    {
        // The timer values are strings, defaulting to "-" for the after time and "0" for the pre
        // time.
        return pref.getString(TimerAfterTime,"-");
    }
    public void setPreTimerTime(String value)
    {
        editor.putString(TimerBeforeTime,value);
        editor.commit();
    }
    public String getPreTime()
    {


        return pref.getString(TimerBeforeTime,"0");
    }
    public void setTimerOn(boolean value)
    {
        editor.putBoolean(TimerValue,value);
        editor.commit();
    }
    public boolean isTimerOn()
    {
        return pref.getBoolean(TimerValue,false);
    }
    public void setMirrorPos(int value)
    {
        editor.putInt(Mirrortext,value);
        editor.commit();
    }
    public int getMirrorpos()
    {
        // The mirror position defaults to 1.
        return pref.getInt(Mirrortext,1);
    }
    public void setBackgroundwhite(int value)
    {
        editor.putInt(BACKGROUNDCOLOR,value);
        editor.commit();
    }

    public int getBackgroundwhite()
    {
        return pref.getInt(BACKGROUNDCOLOR,defaultBackground);
    }
    public void setTextSped(float value)
    {
        editor.putFloat(TEXTSPEED,value);
        editor.commit();
    }
    public float getTextSpeed()
    {
        // This second speed key defaults to 14f, unlike getLastTextSpeed's 20.
        return pref.getFloat(TEXTSPEED,14f);
    }
    public void setId(int id)
    {
        editor.putInt(ScriptID,id);
        editor.commit();
    }
    public int getID()
    {
        // Script id 1 is returned when no id has been stored.
        return pref.getInt(ScriptID,1);
    }
}
