/*
 * Declares one callback per settings change (font size, background, transparency, camera, mirror,
 * text area, text colour) plus contact, upgrade and close actions.
 */
package com.fenletia.elite.teleprompter.Interface;

public interface SettingsCallback {
    void onFontSizeChanged(int fontSize);
    void onToggleBackground(boolean isChecked);
    void onChangeTransparency(int transparency);
    void onChangeCamera(boolean checked);
    void onSetMirror(boolean checked);
    void onChangeTextArea(int textArea);
    void onChangeTextColor(int rgb);
    void onContactUSClick();
    void onUpgradeClick();
    void onCloseSettings();
}
