/*
 * Holds one stored script: heading, body text and the numeric id. ScriptDatabase writes the
 * heading and body into the SCHEADING and SCRIPT_CONTENT columns and uses the id in its SCRIPTID
 * where clause.
 */
package com.fenletia.elite.teleprompter.Model;

public class ScriptModel {
    String textHeading;
    String textContent;
    int  scriptId;
    /**
     * Starts false for every new model; only setSelecteted changes it.
     */
    boolean isSelecteted=false;

    /**
     * Leaves heading and content null and the id 0 until the setters fill them.
     */
    public ScriptModel(){

    }

    public ScriptModel(String textHeading, String textContent, int scriptID) {
        this.textHeading = textHeading;
        this.textContent = textContent;
        this.scriptId = scriptID;
    }

    public boolean isSelecteted() {
        return isSelecteted;
    }

    public void setSelecteted(boolean selecteted) {
        isSelecteted = selecteted;
    }

    public int getScriptId() {
        return scriptId;
    }

    public void setScriptId(int scriptId) {
        this.scriptId = scriptId;
    }

    public String getTextHeading() {
        return textHeading;
    }

    public void setTextHeading(String textHeading) {
        this.textHeading = textHeading;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
