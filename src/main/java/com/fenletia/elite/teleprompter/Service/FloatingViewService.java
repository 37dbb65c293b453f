/*
 * Shows script text in a floating overlay window that stays above other apps, and lets the user
 * drag it, resize it from a corner and start or stop the scrolling. onCreate inflates the layout,
 * and setupFloatingView adds it to the WindowManager and then looks up the views, so every later
 * call relies on those view fields being set. onStartCommand then puts the text from the
 * SCRIPT_CONTENT extra into the scrolling view. The move and resize touch handlers share one
 * LayoutParams object, so a drag keeps the current size and a resize keeps the current position. A
 * single seek bar edits either text speed or text size, chosen by two flags that the set button
 * clears, and destroying the service removes the window.
 */
package com.fenletia.elite.teleprompter.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.View.AutoScrollingText;

public class FloatingViewService extends Service implements View.OnClickListener{
    private WindowManager mWindowManager;
    private View mFloatingView;
    AutoScrollingText scrollTextview;
    ImageButton moveBtn;
    ImageButton resizeBtn;
    RelativeLayout moveLayout;
    RelativeLayout resizeLayout;
    ImageButton scrollTextPlay;
    ImageButton SpeedText;
    ImageButton TextSize;
    ImageButton Setvalue;
    SeekBar valueSeekbar;
    RelativeLayout Text_tool;
    ImageButton CloseView;
    ImageButton  SettingBtn;
    ImageButton ChangeCamera;
    /**
     * Flips on each play-button press; it is true after an odd number of presses, which is when
     * the square icon shows.
     */
    boolean isTextScroll = false;
    /**
     * These two flags choose what the seek bar edits. The size or speed button sets one of them,
     * and only the set button clears both.
     */
    boolean changeTextsize=false;
    boolean changetextspeed=false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system restart the service with a null intent, so the text is only
        // replaced when an intent arrives. Android runs onCreate first, so scrollTextview already
        // exists here.
        if (intent!=null){
            String content=intent.getStringExtra("SCRIPT_CONTENT");
            Log.e("TAG", " service data " +content);
            scrollTextview.setText(content);
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent because the view becomes the root of its own overlay window.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        setupFloatingView();

    }

    private void setupFloatingView() {

        int LAYOUT_FLAG;

        // TYPE_APPLICATION_OVERLAY exists from API 26; older releases use TYPE_PHONE. Either way
        // addView needs the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Set the layout parameters for the floating view
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Get the WindowManager to add the floating view
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Add the floating view to the window
        mWindowManager.addView(mFloatingView, params);
        // These lookups search the current mFloatingView, so after rotateView swaps in a new
        // layout they have to run again, which calling setupFloatingView does.
        moveLayout=mFloatingView.findViewById(R.id.Floatview);
        moveBtn = mFloatingView.findViewById(R.id.movView);
        resizeBtn=mFloatingView.findViewById(R.id.resizeView);
        scrollTextview = mFloatingView.findViewById(R.id.scrollText);
        scrollTextPlay = mFloatingView.findViewById(R.id.scrollPlay);
        SpeedText=mFloatingView.findViewById(R.id.speedText);
        TextSize=mFloatingView.findViewById(R.id.textSize);
        Setvalue=mFloatingView.findViewById(R.id.setValue);
        valueSeekbar=mFloatingView.findViewById(R.id.seekValue);
        resizeLayout=mFloatingView.findViewById(R.id.resizeLayView);
        Text_tool=mFloatingView.findViewById(R.id.text_tool_ctrl);
        CloseView=mFloatingView.findViewById(R.id.closeFloat);
        CloseView.setOnClickListener(this);
        scrollTextPlay.setOnClickListener(this);
        TextSize.setOnClickListener(this);
        SpeedText.setOnClickListener(this);
        Setvalue.setOnClickListener(this);
        // The starting speed comes from the stored last speed, 20 when none is saved, while the
        // text size is fixed at 30 each time and no stored size is read.
        PrefManager manager=new PrefManager(FloatingViewService.this);
        scrollTextview.setSpeed(manager.getLastTextSpeed());
        scrollTextview.setTextSize(30f);
        valueSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Log.e("TAG", "size rp " +progress);
                // Speed mode is checked first. In size mode, progress of 12 or less is ignored, so
                // the smallest size the bar applies is 13.
                if (changetextspeed)
                    setTextSpeed(progress);
                else if (changeTextsize && progress>12)
                    increaseTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        resizeBtn.setOnTouchListener(new View.OnTouchListener() {
            float width, height;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            private float _xDelta;
            private float _yDelta;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The drag starts from the window's real size; each move event sets the size to that
                // start size plus the finger's travel since the press, so the corner follows the
                // finger.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        _xDelta = mFloatingView.getX() - x;
                        _yDelta = mFloatingView.getY() - y;
                        // The params were built with WRAP_CONTENT, a negative constant rather than
                        // a pixel count, so the measured size gives the drag a real starting width
                        // and height.
                        params.width = mFloatingView.getMeasuredWidth();
                        params.height = mFloatingView.getMeasuredHeight();
                        width = params.width;
                        height = params.height;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("TAG", "width " + params.width + " x point " + event.getRawX() + " Y " + event.getRawY() + " height " + params.height);

                        // Example: a press on a 600x400 window followed by a move 50 px right and
                        // 30 px down sets the size to 650x430.
                        params.width = (int) (width + event.getRawX() - initialTouchX);
                        params.height = (int) (height + event.getRawY() - initialTouchY);
                        Log.e("TAG", "width " + params.width + " x point " + event.getX() + " Y " + event.getY() + " height " + params.height);

                        mWindowManager.updateViewLayout(mFloatingView, params);

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    // Returning false for any other action leaves that event unconsumed.
                    default:
                        return false;
                }
                return true;
            }
        });

        // Set the touch listener for the move button
        moveBtn.setOnTouchListener(new View.OnTouchListener() {
            float height;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            private float _xDelta;
            private float _yDelta;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // The window's offset at the press plus the finger's travel gives the new
                        // offset. Example: with params.x at 100, a move 40 px right sets x to 140.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, params);

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the view here keeps the overlay from outliving the service; stopSelf on the
        // close button leads to this call.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.closeFloat:
                stopSelf();
                break;
            case R.id.scrollPlay:
                // The play button toggles between pauseScroll(true) with the square icon and
                // pauseScroll(false) with the play icon.
                if (!isTextScroll) {
                    scrollTextview.pauseScroll(true);
                    scrollTextPlay.setBackground(getDrawable(R.drawable.ic_square));
                    isTextScroll = true;


                } else {
                    scrollTextview.pauseScroll(false);
                    scrollTextPlay.setBackground(getDrawable(R.drawable.ic_play));
                    isTextScroll = false;

                }
                break;
            case  R.id.textSize:
                changeTextsize=true;
                Log.e("TAG", "size " +scrollTextview.getTextSize());
                // showSeekbar sets the maximum to 100 and the current size as progress, then
                // setMax(50) narrows the range. Example: a 30 sp text gives progress 30 out of 50,
                // and a size above 50 is clamped to 50.
                valueSeekbar.invalidate();
                showSeekbar((int) getTextSizeValue());
                valueSeekbar.setMax(50);
                break;
            case R.id.speedText:
                changetextspeed=true;
                // Speed uses the full 0 to 100 range that showSeekbar sets.
                showSeekbar((int) getTextSpeedValue());
                break;
            case R.id.setValue:
                changeTextsize = false;
                changetextspeed=false;
                hideSeekbar();
                break;
        }
    }
    /**
     * Removes the current window, inflates the landscape layout and rebuilds it through
     * setupFloatingView, which also resets the listeners and the text size.
     */
    private void rotateView() {
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget_land, null);
        setupFloatingView();
    }
    public void setText(String text)
    {
        scrollTextview.setText(text);
    }
    private void showSeekbar(int size)
    {
        Log.e("TSG ", "service speed " +size);

        // setProgress can fire onProgressChanged, which then applies the same value again through
        // setTextSpeed or increaseTextSize.
        valueSeekbar.setMax(100);
        valueSeekbar.setProgress(size);
        // Hiding the other mode button keeps the user from setting both flags at once.
        if (changeTextsize)
        SpeedText.setVisibility(View.GONE);
        else if (changetextspeed)
        TextSize.setVisibility(View.GONE);
        valueSeekbar.setVisibility(View.VISIBLE);
        Setvalue.setVisibility(View.VISIBLE);
        // Play and resize stay hidden until hideSeekbar restores them.
        scrollTextPlay.setVisibility(View.GONE);
        resizeBtn.setVisibility(View.GONE);


    }
    public float getTextSpeedValue()
    {
        // The result is 100 minus four times the speed. Example: speed 20 gives progress 20 and
        // speed 5 gives 80; speeds above 25 give a negative value, which setProgress clamps to 0.
        float value=(100-((scrollTextview.getSpeed()))*4);
        return value;
    }
    public void setTextSpeed(int value)
    {

        valueSeekbar.setProgress(value);
        // This is the inverse of getTextSpeedValue using integer division. Progress 20 gives
        // (100-20)/4 = 20, and progress 22 gives 78/4 = 19, so every 4 steps of the bar change the
        // speed by one.
        scrollTextview.increaseSpeed(((100-value)/4));
    }
    public float getTextSizeValue()
    {
        // In sp, the unit that increaseTextSize applies.
        return Math.round(scrollTextview.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
    }
    public void increaseTextSize(int value)
    {
        scrollTextview.setTextSize(value);
        valueSeekbar.setProgress(value);
    }
    /**
     * Restores both mode buttons, play and resize.
     */
    private void hideSeekbar()
    {
        SpeedText.setVisibility(View.VISIBLE);
        TextSize.setVisibility(View.VISIBLE);
        // Hides the value bar and set button that showSeekbar exposed.
        valueSeekbar.setVisibility(View.GONE);
        Setvalue.setVisibility(View.GONE);
        scrollTextPlay.setVisibility(View.VISIBLE);
        resizeBtn.setVisibility(View.VISIBLE);

    }




}
