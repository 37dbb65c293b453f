/*
 * Scrolls a TextView's text upward at a constant rate for a teleprompter, using an Android
 * Scroller with a linear interpolator that the TextView applies while drawing. scroll() measures
 * the text height and starts the Scroller from lastPos over that height. computeScroll() and
 * onDraw() call scroll() again whenever the Scroller finishes while continuousScrolling is set, so
 * the text loops. Callers steer it through playpause(), pauseScroll(), the speed methods and
 * resetTextView(), which share lastPos, lastTextPos and the scrollEnable and onlyTextScroll flags.
 * In landscape the start position is pushed down by about half the height of the third ancestor,
 * which must be a LinearLayout.
 */
package com.fenletia.elite.teleprompter.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenletia.elite.teleprompter.R;

public class AutoScrollingText_2 extends AppCompatTextView {

    /**
     * Milliseconds per pixel of text height: a larger value gives a longer duration and so a
     * slower scroll.
     */
    private static final float DEFAULT_SPEED = 65;
    public boolean continuousScrolling = true;
    public float speed = DEFAULT_SPEED;
    public Scroller scroller;
    public boolean settingOpen = false;
    Context context;
    private int lineHeight;
    private int distance;
    private int offset;
    private int visibleHeight;
    private int viewHeight;
    private int duration;
    private boolean scrollEnable = false;
    private boolean onlyTextScroll = false;
    /**
     * Y scroll position the next scroll() starts from; zero is the top of the text, and the
     * negative landscape offset shows the text lower in the view.
     */
    private int lastPos = 0;
    /**
     * Start position for playpause() and the onlyTextScroll path, kept apart from lastPos so a
     * stopped text scroll can resume where it stopped.
     */
    private int lastTextPos = 0;
    /**
     * When set, the next scroll() takes the one-shot layout path and clears the flag.
     */
    private boolean islayoutChanged;
    private boolean stopScrollAtbegining;
    private boolean isLandscape = false;

    public AutoScrollingText_2(Context context) {
        super(context);
        init(null, 0);
        scrollerInstance(context);
    }

    public AutoScrollingText_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
        scrollerInstance(context);

    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.VerticalMarqueeTextView, defStyle, 0);

        initAttributes(typedArray);
        typedArray.recycle();

    }

    protected void initAttributes(TypedArray typedArray) {
        // vmtTypeface holds the asset path of the typeface
        String typeface = typedArray.getString(R.styleable.VerticalMarqueeTextView_vmtTypeface);
        // A missing or empty attribute keeps the default typeface; any other value must name a
        // font file under assets.
        if (typeface != null && !typeface.equals(null) && !typeface.equals("")) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), typeface));
        }
    }

    public void scrollerInstance(Context context) {

        scroller = new Scroller(context, new LinearInterpolator());
        this.context = context;
        // Installs the Scroller on the TextView, whose own computeScroll moves the text to the
        // Scroller's current position on each frame.
        setScroller(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        initHeightparam();
        // A running scroll is left alone on relayout; only a finished one is restarted from the
        // recomputed start position.
        if (scroller.isFinished()) {
            if (isLandscape) {
                islayoutChanged = true;
                Log.e("TAG", " scroll lastpos " + lastPos + " is open " + settingOpen);

                if (!settingOpen) {
                    // Example: a 1000 px ancestor gives -(500 - 90) = -410, so scrolling starts
                    // with the text 410 px below the top. While settings are open, the previous
                    // lastPos is kept.
                    lastPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
                    invalidate();

                }
            } else {
                lastPos = 0;
            }
            scroll();
        }
    }

    private void initHeightparam() {
        viewHeight = getHeight();
        visibleHeight = viewHeight - getPaddingBottom() - getPaddingTop();
        lineHeight = getLineHeight();
        // Full text height; for example, 20 lines of 50 px give 1000 px.
        distance = getLineCount() * lineHeight;
    }

    public void scroll() {
        initHeightparam();
        offset = -1 * visibleHeight;
        // Example: 1000 px at the default speed of 65 gives 65000 ms, so the text moves about 15
        // px per second.
        duration = (int) (speed * distance);
        if (islayoutChanged) {
            islayoutChanged = false;
            setContinuousScrolling(true);
            // The layout path starts with a very long duration and sets stopScrollAtbegining. The
            // next computeScroll() then calls scroll() again, and that call takes the scrollEnable
            // branch: it either restarts from lastPos at the normal duration or aborts.
            scroller.startScroll(0, lastPos, 0, distance, 1000000);
            stopScrollAtbegining = true;

        } else {
            if (scrollEnable) {
                setContinuousScrolling(true);
                scroller.startScroll(0, lastPos, 0, distance, duration);

            } else {
                // Clearing continuousScrolling stops computeScroll() and onDraw() from restarting
                // the scroll.
                setContinuousScrolling(false);
                scroller.abortAnimation();

            }
        }
        Log.e("TAG", "called scroll " + lastPos);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null) {
            return;
        }
        // When an onlyTextScroll run ends, the next pass starts over from the top, or from the
        // landscape offset.
        if (scroller.isFinished()) {
            Log.e("TAG", "Scroller is finished");
            if (onlyTextScroll) {
                lastTextPos = 0;
                stopScrollAtbegining = true;
            }
        }
        if (scroller.isFinished() && continuousScrolling) {
            Log.e("TAG", "compute scroll 1 onlyTextScroll " + onlyTextScroll);
            if (onlyTextScroll) {
                lastTextPos = 0;
                lastPos = 0;
                if (isLandscape) {
                    lastPos = lastTextPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
                }
            }
            scroll();
        }
        // Second half of the layout path begun in scroll(): one more scroll() runs, then the flag
        // is cleared so this happens once.
        if (continuousScrolling && stopScrollAtbegining) {
            scroll();
            stopScrollAtbegining = false;
        }
    }

    public void pauseScroll(boolean isScroll) {
        Log.e("TAG", "pauseScroll IsScrollEnabale " + isScroll);
        scrollEnable = isScroll;
        // Disabling resets the start to the top; enabling keeps lastPos, so scroll() resumes from
        // it.
        if (!isScroll) {
            lastPos = 0;
        }
        lastTextPos = 0;
        if (isLandscape && onlyTextScroll) {
            lastTextPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
        }
        scroll();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scroller == null) {
            return;
        }
        // Restarts a finished scroll while continuousScrolling is set, as computeScroll() does.
        if (scroller.isFinished() && continuousScrolling) {
            scroll();
        }
    }

    public void isSettingOpen(boolean open) {
        this.settingOpen = open;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setContinuousScrolling(boolean continuousScrolling) {
        this.continuousScrolling = continuousScrolling;
    }

    public boolean isContinuousScrolling() {
        return this.continuousScrolling;
    }


    public void increaseSpeed(float speed) {
        // While scrolling, the current Y is kept so the restarted scroll continues from the same
        // place at the new rate; otherwise it restarts from the top or the landscape offset.
        if (scrollEnable) {
            lastPos = scroller.getCurrY();
        } else {
            if (isLandscape) {
                lastPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
            } else {
                lastPos = 0;
            }
        }

        scroller.abortAnimation();

        // The new value is taken only while the current speed is above 5; at 5 or below the speed
        // stays unchanged.
        if (this.speed>5){
            this.speed = speed;
        }
        scroll();
    }


    public void reduceSpeed(float speed) {
        if (scrollEnable) {
            lastPos = scroller.getCurrY();
        } else {
            if (isLandscape) {
                lastPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
            } else {
                lastPos = 0;
            }
        }

        scroller.abortAnimation();
        // Any value is taken here; zero gives a zero duration.
        this.speed = speed;
        scroll();
    }

    public void resetTextView() {
        if (isLandscape) {
            lastPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
            lastTextPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
        } else {
            lastPos = 0;
            lastTextPos = 0;
        }
        if (scrollEnable) {
            scrollEnable = false;
        }

        // Starting a zero-length scroll at 0 and aborting it leaves the Scroller finished at Y 0,
        // since abortAnimation moves it to its final position.
        scroller.startScroll(0, 0, 0, 0, duration);
        scroller.abortAnimation();
    }

    public void setTextMargin(boolean status) {
        this.isLandscape = status;
    }

    public void setSrollerStart() {
        initHeightparam();
        scroller.abortAnimation();
        // The next scroll(), for example from onLayout(), takes the layout path.
        islayoutChanged = true;
    }

    public void setCameraCahnged(boolean status) {
        if (status) {
            islayoutChanged = true;
        }
    }

    public void playpause(boolean isPaused) {
        // True starts the text scroll and false stops it; both flags follow the argument.
        scrollEnable = isPaused;
        onlyTextScroll = isPaused;
        if (isPaused) {
            // Zero means there is no saved position, so landscape begins at the offset instead.
            if (isLandscape && lastTextPos == 0) {
                lastTextPos = -(((LinearLayout) getParent().getParent().getParent()).getMeasuredHeight() / 2 - 90);
            }
            offset = -1 * visibleHeight;
            duration = (int) (speed * distance);
            scroller.startScroll(0, lastTextPos, 0, distance, duration);

        } else {
            // A finished run is reset to the top; a running one saves its current Y so the next
            // call with true resumes from there.
            if (scroller.isFinished()) {
                scrollTo(0, 0);
                lastTextPos = 0;
                scroller.abortAnimation();
            } else {
                lastTextPos = scroller.getCurrY();
                scroller.abortAnimation();
            }
        }
    }
}
