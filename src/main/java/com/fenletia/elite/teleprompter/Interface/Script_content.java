/*
 * Declares callbacks that carry script text, a script id, a selection flag and dialog text.
 */
package com.fenletia.elite.teleprompter.Interface;

public interface Script_content  {
    void script_data(String content);
    void scriptId(String id);
    void multiSelect(boolean click);
    void showDialog(String content);
    void audioRecord(String scriptContent);
}
