/*
 * Shows a teleprompter settings panel over its host screen. A row of icon buttons opens one
 * settings group at a time, and the seek bars and toggle switches inside each group report every
 * change to the host through SettingsCallback and save it through PrefManager. onAttach must run
 * before onCreateView, because view setup reads prefManager and reads static views of
 * CameraActivity_2 or AudioRecorderActivity to seed the controls. onClick routes each tap by view
 * id to a view* method, which hides the menu and shows one group. backFromSettings returns to the
 * menu.
 */
package com.fenletia.elite.teleprompter.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.otaliastudios.cameraview.controls.Facing;
import com.fenletia.elite.teleprompter.Activity.AudioRecorderActivity;
import com.fenletia.elite.teleprompter.Activity.CameraActivity_2;
import com.fenletia.elite.teleprompter.Interface.SettingsCallback;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.bounceview.BounceView;

import java.util.ArrayList;

/**
 * The fragment is its own click listener, so the close layout and every menu icon share one
 * onClick that dispatches on view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * The host screen: set by the two-argument constructor, and again by onAttach, so a fragment
     * that the system rebuilt through the no-argument constructor still knows its host.
     */
    private Activity activity;
    private LinearLayout camera;
    /**
     * These are the group panels the view* methods switch between; showEditSettings(true) hides
     * every one of them at once.
     */
    private LinearLayout area, text, color, timer;
    /**
     * These labels show each seek bar's value as "= N%" and are rewritten by the seek bar
     * listeners and the seeding code in onCreateView.
     */
    private TextView valueFontSize;
    private TextView valueTextArea;
    private TextView valueTransparancy;
    private RelativeLayout close_button;
    private ImageView help_button, camera_button, text_area_button, text_button, mirror, settextarea, opacity, textColor, counter_button, ivBack;
    private SeekBar seekbarFontSize;
    private SeekBar seekbarTransparancy;
    private SeekBar seekbarTextArea;
    private ColorSeekBar colorSeekbar;
    /**
     * settingHeading holds the menu and backSetting the back row; showEditSettings always gives
     * the two opposite visibilities.
     */
    private LinearLayout settingHeading, mirrorSettings, backgroundSettings, transSettings, backSetting;
    /**
     * The host listener comes from the constructor or from the cast in onAttach; only the camera
     * switch listener checks it for null before use.
     */
    private SettingsCallback settingsEvent;


    /**
     * This is created only in onAttach, and onCreateView dereferences it straight away, so the
     * fragment must be attached to an Activity before its view is built.
     */
    PrefManager prefManager;

    private ToggleSwitch preTimerSwitch, afterTimerSwitch;

    /**
     * The pre-timer options are four string resources and the after-timer options are the first
     * three of the same strings. The switches store the label text itself, and setDefaultValue
     * matches that text back to a position.
     */
    ArrayList<String> labels;
    ArrayList<String> afterLables;
    /**
     * These two rows are hidden in onCreateView when the host is AudioRecorderActivity.
     */
    private RelativeLayout rlcamera_settings, rlcountDown;
    private LinearLayout llcamera_settings, lltext_area_settings, llfontSettings, llcountDown;

    /**
     * Each switch position becomes a boolean, colour or stored integer in its listener, with
     * position 0 as the first choice.
     */
    private ToggleSwitch cameraSwitch, mirrorSwitch, backgrorundSwitch, colorSwitch;
    private ToggleSwitch CountDownSwitch;

    /**
     * With false, the back row appears and the menu heading is hidden, but group panels are left
     * as they are so the caller can show exactly one. With true, the heading returns and all eight
     * group panels plus the back row are hidden.
     */
    public void showEditSettings(boolean isEnable) {
        if (!isEnable) {
            settingHeading.setVisibility(View.GONE);
            backSetting.setVisibility(View.VISIBLE);
        } else {
            settingHeading.setVisibility(View.VISIBLE);
            camera.setVisibility(View.GONE);
            area.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            color.setVisibility(View.GONE);
            mirrorSettings.setVisibility(View.GONE);
            backgroundSettings.setVisibility(View.GONE);
            transSettings.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            backSetting.setVisibility(View.GONE);
        }
    }

    /**
     * The cast to SettingsCallback throws ClassCastException if the host Activity does not
     * implement it, and a successful attach replaces whatever the two-argument constructor stored.
     * A non-Activity context leaves every field unchanged, including a null prefManager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            settingsEvent = (SettingsCallback) context;
            prefManager = new PrefManager(context);
            activity = (Activity) context;
        }
    }

    /**
     * Stores the callback and host directly; prefManager is still created only in onAttach.
     */
    public SettingsFragment(SettingsCallback settingsEvent, Activity activity) {
        this.settingsEvent = settingsEvent;
        this.activity = activity;
    }

    /**
     * When the system rebuilds the fragment it uses this constructor, so callback, host and
     * prefManager then come from onAttach alone.
     */
    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        settingHeading = view.findViewById(R.id.setting_heading);
        mirrorSettings = view.findViewById(R.id.mirrorSettings);
        backgroundSettings = view.findViewById(R.id.backgroundSettings);
        transSettings = view.findViewById(R.id.transSettings);
        backSetting = view.findViewById(R.id.back);
        colorSeekbar = view.findViewById(R.id.color_seek_bar);
        camera = view.findViewById(R.id.camera);
        area = view.findViewById(R.id.areaSettings);
        text = view.findViewById(R.id.textSettings);
        color = view.findViewById(R.id.colorsetting);
        timer = view.findViewById(R.id.CountdownSetting);
        close_button = view.findViewById(R.id.close_setting_layout);
        camera_button = view.findViewById(R.id.camera_settings);
        rlcamera_settings = view.findViewById(R.id.rlcamera_settings);
        rlcountDown = view.findViewById(R.id.rlcountDown);

        llcamera_settings = view.findViewById(R.id.ll_camera_settings);
        lltext_area_settings = view.findViewById(R.id.ll_text_area_settings);
        llfontSettings = view.findViewById(R.id.ll_fontSettings);
        llcountDown = view.findViewById(R.id.ll_countDown);

        // INVISIBLE rather than GONE keeps the camera and countdown rows' space in the layout for
        // an audio-only host, while hiding them.
        if (activity instanceof AudioRecorderActivity) {
            rlcamera_settings.setVisibility(View.INVISIBLE);
            rlcountDown.setVisibility(View.INVISIBLE);

        }
        help_button = view.findViewById(R.id.help_settings);
        text_area_button = view.findViewById(R.id.text_area_settings);
        mirror = view.findViewById(R.id.mirror);
        settextarea = view.findViewById(R.id.text_area);
        opacity = view.findViewById(R.id.transpar);
        textColor = view.findViewById(R.id.textcolor);
        text_button = view.findViewById(R.id.fontSettings);
        ivBack = view.findViewById(R.id.ivBack);
        counter_button = view.findViewById(R.id.countDown);
        preTimerSwitch = view.findViewById(R.id.pre_timer);
        afterTimerSwitch = view.findViewById(R.id.after_timer);
        CountDownSwitch = view.findViewById(R.id.timer_switch);
        // Only the group icons and the back arrow get the press bounce; the close layout,
        // camera_button and help_button are registered for clicks without it.
        BounceView.addAnimTo(mirror);
        BounceView.addAnimTo(settextarea);
        BounceView.addAnimTo(opacity);
        BounceView.addAnimTo(textColor);
        BounceView.addAnimTo(text_button);
        BounceView.addAnimTo(counter_button);
        BounceView.addAnimTo(text_area_button);
        BounceView.addAnimTo(ivBack);

        // The list order must match the switch's positions, because the listener below picks the
        // label by the reported position.
        labels = new ArrayList<String>();
        labels.add(getContext().getString(R.string.firstPre));
        labels.add(getContext().getString(R.string.secondPre));
        labels.add(getContext().getString(R.string.thirdPre));
        labels.add(getContext().getString(R.string.fourthPre));
        preTimerSwitch.setLabels(labels);

        // This list reuses the first three pre-timer strings, so a stored after-time value is
        // always one of the pre-timer labels as well.
        afterLables = new ArrayList<String>();
        afterLables.add(getContext().getString(R.string.firstPre));
        afterLables.add(getContext().getString(R.string.secondPre));
        afterLables.add(getContext().getString(R.string.thirdPre));
        afterTimerSwitch.setLabels(afterLables);


        // Every button reports to onClick, which switches on the view id.
        close_button.setOnClickListener(this);
        camera_button.setOnClickListener(this);
        help_button.setOnClickListener(this);
        text_area_button.setOnClickListener(this);
        text_button.setOnClickListener(this);
        counter_button.setOnClickListener(this);
        mirror.setOnClickListener(this);
        settextarea.setOnClickListener(this);
        opacity.setOnClickListener(this);
        textColor.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The panel opens on the menu with every group hidden.
        showEditSettings(true);
        valueTransparancy = view.findViewById(R.id.v_transparancy);
        // A stored -1 means no transparency was saved, and the label then keeps its layout text.
        if (prefManager.getTransparency() != -1) {
            valueTransparancy.setText("= " + prefManager.getTransparency() + "%");

        }
        valueTextArea = view.findViewById(R.id.v_textarea);
        valueFontSize = view.findViewById(R.id.v_fontsize);

        seekbarTransparancy = view.findViewById(R.id.seekBar_transparency);
        // In the camera host, the current background alpha of the shared transText view replaces
        // any saved value: an alpha of 128 sets progress 128 and the label "= 128%".
        if (activity instanceof CameraActivity_2) {
            seekbarTransparancy.setProgress(CameraActivity_2.transText.getBackground().getAlpha());
            valueTransparancy.setText("= " + CameraActivity_2.transText.getBackground().getAlpha() + "%");
        }

        seekbarTransparancy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard keeps the setProgress calls in onCreateView from echoing back
                // to the host or overwriting saved preferences.
                if (fromUser) {
                    valueTransparancy.setText("= " + progress + "%");
                    settingsEvent.onChangeTransparency(progress);
                    prefManager.setTransparency(progress);
                }
            }
        });

        seekbarFontSize = view.findViewById(R.id.seekBar_size);
        // Font size has no -1 check; whatever PrefManager returns is applied to the bar and label
        // as is.
        seekbarFontSize.setProgress(prefManager.getFontSize());
        valueFontSize.setText("= " + prefManager.getFontSize() + "%");
        seekbarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    valueFontSize.setText("= " + progress + "%");
                    settingsEvent.onFontSizeChanged(progress);
                    prefManager.setFontSize(progress);
                }
            }
        });

        seekbarTextArea = view.findViewById(R.id.seekBar_textarea);
        // The orientation decides which dimension of transText seeds the text-area bar when
        // nothing is saved.
        int orientation = getContext().getResources().getConfiguration().orientation;
        // With no saved text area, the camera host derives a value from transText. In landscape a
        // width of 700 px gives 700/10 = 70. In portrait a height of 405 px gives 405/10 = 40,
        // times 2 = 80. Before layout, both dimensions are 0. An audio host with nothing saved
        // keeps the bar's layout default.
        if (prefManager.getTextArea() == -1) {
            if (activity instanceof CameraActivity_2) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    seekbarTextArea.setProgress(CameraActivity_2.transText.getWidth() / 10);
                    valueTextArea.setText("= " + CameraActivity_2.transText.getWidth() / 10 + "%");
                } else {
                    seekbarTextArea.setProgress((CameraActivity_2.transText.getHeight() / 10) * 2);
                    valueTextArea.setText("= " + (CameraActivity_2.transText.getHeight() / 10) * 2 + "%");
                }
            }
        } else {
            seekbarTextArea.setProgress(prefManager.getTextArea());
            valueTextArea.setText("= " + prefManager.getTextArea() + "%");
        }

        seekbarTextArea.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // At touch start the current value is sent to the host without being saved; it is
                // saved only by onProgressChanged once the user drags.
                valueTextArea.setText("= " + seekBar.getProgress() + "%");
                settingsEvent.onChangeTextArea(seekBar.getProgress());

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    valueTextArea.setText("= " + progress + "%");
                    settingsEvent.onChangeTextArea(progress);
                    prefManager.setTextArea(progress);
                }
            }
        });

        // The label text at the chosen position is saved rather than the index, so setDefaultValue
        // can restore it by string comparison.
        preTimerSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                prefManager.setPreTimerTime(labels.get(position));
            }
        });

        afterTimerSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                prefManager.setAfterTimerTime(afterLables.get(position));
            }
        });
        // Position 0 turns the countdown on and any other position turns it off, matching
        // setDefaultValue's restore.
        CountDownSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                if (position == 0)
                    prefManager.setTimerOn(true);
                else
                    prefManager.setTimerOn(false);

            }
        });
        cameraSwitch = view.findViewById(R.id.camera_switch);
        mirrorSwitch = view.findViewById(R.id.mirror_switch);
        backgrorundSwitch = view.findViewById(R.id.background_switch);
        colorSwitch = view.findViewById(R.id.color_switch);

        // Position 0 tells the host to use the front camera, and the raw position is saved. With a
        // null callback, neither the notification nor the save happens.
        cameraSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.e("Settings", "position " + position + " isChecked");
                if (settingsEvent != null) {
                    settingsEvent.onChangeCamera(position == 0 ? true : false);
                    prefManager.setCamerafacingFront(position);

                }

            }
        });

        // Position 0 sends true to onToggleBackground, and the raw position is saved through
        // setBackgroundwhite.
        backgrorundSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.e("Settings", "position color " + position);
                settingsEvent.onToggleBackground(position == 0 ? true : false);
                prefManager.setBackgroundwhite(position);

            }
        });

        // Position 0 gives white and any other position black. The same colour int goes to the
        // host and to setLastColor, which colorSeekbar also writes, so the last control used wins.
        colorSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.e("Settings", "colorSwitch position color " + position);
                settingsEvent.onChangeTextColor(position == 0 ? Color.WHITE : Color.BLACK);
                prefManager.setLastColor(position == 0 ? Color.WHITE : Color.BLACK);

            }
        });

        // The position is saved before the host is notified, and setDefaultValue later restores it
        // straight from getMirrorpos.
        mirrorSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.e("Settings", "position " + position + " isChecked");
                prefManager.setMirrorPos(position);
                settingsEvent.onSetMirror(position == 0 ? true : false);
            }
        });


        // The colour bar saves its value first, then notifies the host, writing the same
        // preference as colorSwitch.
        colorSeekbar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarValue) {
                Log.e("TAG", "color " + colorBarValue);
                prefManager.setLastColor(colorBarValue);
                settingsEvent.onChangeTextColor(colorBarValue);
            }
        });


        // This runs after the label lists exist and every listener is attached, because it matches
        // saved strings against those lists.
        setDefaultValue();


        return view;
    }

    /**
     * Restores switch positions from saved preferences and from the host's current views. The
     * loops call equals on the stored strings, so those must not be null. A stored value matching
     * no label leaves that switch at its layout default.
     */
    private void setDefaultValue() {
        for (int i = 0; i < afterLables.size(); i++) {
            if (prefManager.getAfterTime().equals(afterLables.get(i))) {
                afterTimerSwitch.setCheckedTogglePosition(i);
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            if (prefManager.getPreTime().equals(labels.get(i))) {
                preTimerSwitch.setCheckedTogglePosition(i);
            }
        }
        // On maps to position 0, the same mapping the CountDownSwitch listener uses when saving.
        if (prefManager.isTimerOn())
            CountDownSwitch.setCheckedTogglePosition(0);
        else
            CountDownSwitch.setCheckedTogglePosition(1);

        // The camera switch is restored only when the host is CameraActivity_2 with a non-null
        // cameraView, and it is read through getContext(), which must be that same activity. FRONT
        // gives position 0 and any other facing gives 1.
        if (activity instanceof CameraActivity_2 && ((CameraActivity_2) getContext()).cameraView != null) {
            if (((CameraActivity_2) getContext()).cameraView.getFacing() == Facing.FRONT) {
                cameraSwitch.setCheckedTogglePosition(0);
            } else
                cameraSwitch.setCheckedTogglePosition(1);
        }

        // The saved mirror value is used directly as a switch index, so it must be a valid
        // position.
        mirrorSwitch.setCheckedTogglePosition(prefManager.getMirrorpos());


        // The text colour comes from the background of the host's static colortext view, and the
        // cast requires that background to be a ColorDrawable. Any host other than
        // CameraActivity_2 is read as AudioRecorderActivity.
        int textColor = 0;
        if (activity instanceof CameraActivity_2)
            textColor = ((ColorDrawable) CameraActivity_2.colortext.getBackground()).getColor();
        else
            textColor = ((ColorDrawable) AudioRecorderActivity.colortext.getBackground()).getColor();


        // "#ffffff" parses to opaque white (0xFFFFFFFF), so a white with any other alpha is
        // treated as not white. White selects position 1 and anything else position 0.
        if (textColor == Color.parseColor("#ffffff")) {
            Log.e("TAG", "background color white");
            backgrorundSwitch.setCheckedTogglePosition(1, true);
        } else {
            backgrorundSwitch.setCheckedTogglePosition(0, true);
            Log.e("TAG", "background color black");

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Ids with no case here, such as the help button, fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_setting_layout:
                Log.e("TAG", "Close setting called");
                // Closing is left entirely to the host; the fragment does not remove or hide
                // itself.
                settingsEvent.onCloseSettings();
                break;

            case R.id.fontSettings:
                viewFontSettings();
                break;

            case R.id.camera_settings:
                viewCameraSettings();
                break;

            case R.id.ivBack:
                backFromSettings();
                break;

            case R.id.transpar:
                viewtransSettings();
                break;

            case R.id.mirror:
                viewMirrorSettings();
                break;

            case R.id.textcolor:
                viewColorSettings();
                // The colour group is still shown before the toast appears.
                Toast.makeText(getActivity(), "This feature is disable", Toast.LENGTH_SHORT).show();
                break;

            case R.id.text_area_settings:
                viewBGSettings();
                break;

            case R.id.text_area:
                viewTextAreaSettings();
                break;

            case R.id.countDown:
                viewCounterSetting();
                break;

        }
    }

    /**
     * Each view* method hides the menu first and then leaves exactly one group panel visible among
     * the ones it touches; this one shows the countdown group.
     */
    private void viewCounterSetting() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
        timer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the font-size group.
     */
    public void viewFontSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        timer.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Shows only the text-area group.
     */
    public void viewTextAreaSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Shows only the camera group and leaves the colour panel's visibility as it was.
     */
    public void viewCameraSettings() {
        showEditSettings(false);
        camera.setVisibility(View.VISIBLE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Shows only the transparency group and leaves the colour panel's visibility as it was.
     */
    public void viewtransSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the background group.
     */
    public void viewBGSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.VISIBLE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Shows only the mirror group.
     */
    public void viewMirrorSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.VISIBLE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Shows only the colour group.
     */
    public void viewColorSettings() {
        showEditSettings(false);
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        color.setVisibility(View.VISIBLE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }

    /**
     * Returns to the menu: the heading is shown and every group panel and the back row are hidden.
     */
    public void backFromSettings() {
        showEditSettings(true);
    }

    /**
     * Hides every group panel without calling showEditSettings, so the heading and back row keep
     * whatever visibility they had.
     */
    public void viewHelp() {
        camera.setVisibility(View.GONE);
        area.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        color.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        mirrorSettings.setVisibility(View.GONE);
        backgroundSettings.setVisibility(View.GONE);
        transSettings.setVisibility(View.GONE);
    }


}
