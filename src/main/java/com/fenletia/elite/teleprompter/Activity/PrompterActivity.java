/*
 * Builds the scrolling prompter once a subclass calls setUpPrompter from its onCreate, which has
 * to happen before the subclass uses prefManager, scrollText or recordButton. Saved preferences
 * are applied at start, and the settings panel then changes the same views live through the
 * SettingsCallback methods. The panel's colour is split over two views: panel holds the current
 * alpha and panelColor the opaque base colour, and each change reads the part it does not set back
 * from the other view. Scrolling goes through setScrolling, which keeps isScrolling, the text view
 * and the play/pause label in step; subclasses call it to start and stop the script with a
 * recording.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenletia.elite.teleprompter.Fragment.SettingsFragment;
import com.fenletia.elite.teleprompter.Interface.SettingsCallback;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.Util.CameraUtil;
import com.fenletia.elite.teleprompter.Util.Utils;
import com.fenletia.elite.teleprompter.View.AutoScrollingText_2;

import java.io.File;

/**
 * The prompter shared by the recording screens: the script scrolling in its panel, play/pause,
 * speed, and the settings panel with its callbacks. The screen's layout holds the views transText,
 * colortext, scrollText, recordButton, playPause, speedUp, speedDown, settingsButton and
 * settingsContainer; the subclass hooks up the record control.
 */
public abstract class PrompterActivity extends AppCompatActivity implements SettingsCallback {

    /**
     * Speed is the scroll time per pixel, so "faster" lowers it by this step.
     */
    private static final float SPEED_STEP = 5f;

    /**
     * Set in setUpPrompter; null before it.
     */
    protected PrefManager prefManager;
    protected AutoScrollingText_2 scrollText;
    protected Button recordButton;
    /**
     * Assigned only in setScrolling, so it matches what the text view is doing.
     */
    protected boolean isScrolling = false;

    private View panel, panelColor;
    private Button playPause, speedUp, speedDown, settingsButton;
    private View settingsContainer;
    private SettingsFragment settingsFragment;
    /**
     * Tells onBackPressed and the settings button whether the panel is showing.
     */
    private boolean isSettingOpen = false;

    /**
     * The body of the feedback mail, telling which screen it came from.
     */
    protected abstract String feedbackBody();

    /**
     * Shows the layout with the script from the intent and the saved settings applied.
     */
    protected void setUpPrompter(int layout) {
        setContentView(layout);
        prefManager = new PrefManager(this);

        panel = findViewById(R.id.transText);
        panelColor = findViewById(R.id.colortext);
        scrollText = findViewById(R.id.scrollText);
        recordButton = findViewById(R.id.recordButton);
        playPause = findViewById(R.id.playPause);
        speedUp = findViewById(R.id.speedUp);
        speedDown = findViewById(R.id.speedDown);
        settingsButton = findViewById(R.id.settingsButton);
        settingsContainer = findViewById(R.id.settingsContainer);

        // The script text comes from the launching intent; the margin follows the orientation at
        // the time the screen is created.
        scrollText.setText(getIntent().getStringExtra(CameraUtil.KEY_SCRIPT_NAME));
        scrollText.setTextMargin(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Runs after all views are found, since each setting writes into them.
        applySavedSettings();

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScrolling(!isScrolling);
            }
        });
        speedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lower value is faster: at a speed of 20 this asks for 20 − 5 = 15. The result
                // is stored each time, so the next screen starts at the new speed.
                scrollText.increaseSpeed(scrollText.getSpeed() - SPEED_STEP);
                prefManager.setLastTextspeed(scrollText.getSpeed());
            }
        });
        speedDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse step: at 20 this asks for 25, which scrolls slower.
                scrollText.reduceSpeed(scrollText.getSpeed() + SPEED_STEP);
                prefManager.setLastTextspeed(scrollText.getSpeed());
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSettingOpen) {
                    onCloseSettings();
                } else {
                    openSettings();
                }
            }
        });
    }

    /**
     * Applies what the settings panel stored: background (position 0 dark), transparency (the
     * alpha; the stored opacity until one is chosen), text size, colour, mirror (position 0
     * mirrored), text area and speed.
     */
    private void applySavedSettings() {
        // -1 means no transparency has been chosen yet.
        int alpha = prefManager.getTransparency() == -1 ? prefManager.getLastOpacity() : prefManager.getTransparency();
        paintBackground(prefManager.getBackgroundwhite() == 0 ? Color.BLACK : Color.WHITE, alpha);
        scrollText.setTextSize(prefManager.getFontSize());
        onChangeTextColor(prefManager.getLastColor());
        onSetMirror(prefManager.getMirrorpos() == 0);
        // -1 keeps the size the layout gives the panel.
        if (prefManager.getTextArea() != -1) {
            onChangeTextArea(prefManager.getTextArea());
        }
        scrollText.setSpeed(prefManager.getLastTextSpeed());
    }

    protected void setScrolling(boolean scroll) {
        isScrolling = scroll;
        scrollText.playpause(scroll);
        playPause.setText(scroll ? "Pause" : "Play");
    }

    /**
     * The app's folder: Movies/<Utils.FilePath> from Android 11, else <external storage>/<Utils.FilePath>.
     */
    protected File getRecordingFolder() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Utils.FilePath);
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + Utils.FilePath);
        }
        // Created when missing, so callers can write a new file straight into it.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void openSettings() {
        // A new fragment each time, replacing whatever was in the container.
        settingsFragment = new SettingsFragment(this, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, settingsFragment).commit();
        settingsContainer.setVisibility(View.VISIBLE);
        isSettingOpen = true;
        // Informs the scrolling view that the panel is open.
        scrollText.isSettingOpen(true);
    }

    private void paintBackground(int rgb, int alpha) {
        // The alpha, 0 to 255, goes in the top byte: white with alpha 128 gives 0x80FFFFFF.
        // panelColor keeps the opaque base colour for onChangeTransparency to read.
        panel.setBackgroundColor((alpha << 24) | (rgb & 0x00FFFFFF));
        panelColor.setBackgroundColor(rgb);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        scrollText.setTextSize(fontSize);
    }

    @Override
    public void onToggleBackground(boolean isChecked) {
        // Keeps the current alpha by reading it from the panel's background; isChecked picks
        // black.
        paintBackground(isChecked ? Color.BLACK : Color.WHITE, panel.getBackground().getAlpha());
    }

    @Override
    public void onChangeTransparency(int transparency) {
        // Reads the base colour back from panelColor, whose background is the ColorDrawable that
        // setBackgroundColor gives it.
        paintBackground(((ColorDrawable) panelColor.getBackground()).getColor(), transparency);
    }

    @Override
    public void onSetMirror(boolean checked) {
        // A scaleX of -1 mirrors the text left to right around the view's pivot.
        scrollText.setScaleX(checked ? -1f : 1f);
    }

    /**
     * The inverse of the settings panel's derivation: landscape width = value * 10 px, portrait
     * height = value * 10 / 2 px.
     */
    @Override
    public void onChangeTextArea(int textArea) {
        // Only one dimension changes: 50 gives a width of 500 px in landscape or a height of 250
        // px in portrait.
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = textArea * 10;
        } else {
            params.height = textArea * 10 / 2;
        }
        panel.setLayoutParams(params);
    }

    @Override
    public void onChangeTextColor(int rgb) {
        // Forces full alpha so a stored 0xRRGGBB shows opaque: 0x00FF00 becomes 0xFF00FF00.
        scrollText.setTextColor(0xFF000000 | rgb);
    }

    @Override
    public void onContactUSClick() {
        // The subject carries the app name and the purchase state; the body names the screen
        // through feedbackBody.
        String uriText = "mailto:feedback@app-support.example?&subject=" + Uri.encode(getResources().getString(R.string.app_name)) + " " + prefManager.getIsPurchase() + "&body=" + Uri.encode(feedbackBody());
        // SENDTO with a mailto URI is handled only by mail apps; when there is none, the exception
        // is caught and nothing opens.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));
        try {
            startActivityForResult(sendIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgradeClick() {
        startActivity(new Intent(this, UpgradeActivity.class));
    }

    @Override
    public void onCloseSettings() {
        // Also works when no fragment was added: then only the visibility and the flags are reset.
        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
            settingsFragment = null;
        }
        settingsContainer.setVisibility(View.GONE);
        isSettingOpen = false;
        scrollText.isSettingOpen(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings panel first; the next back leaves the screen.
        if (isSettingOpen) {
            onCloseSettings();
        } else {
            super.onBackPressed();
        }
    }
}
