/*
 * Scrolls its text vertically and continuously for a teleprompter, driving the view's scroll
 * position with a linear-interpolated Scroller attached through setScroller. Motion is started in
 * scroll(), which runs from lastPos over the computed distance when scrollEnable is set and
 * otherwise aborts. Each time the scroller finishes while continuousScrolling is true, onLayout,
 * computeScroll and onDraw call scroll() again, forming a loop. The play, pause, speed and reset
 * methods adjust the shared lastPos, lastTextPos and flag fields before restarting or stopping
 * that loop. A layout or camera change sets a flag that makes the next scroll() hold position with
 * a very long scroll before resuming.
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

public class AutoScrollingText extends AppCompatTextView {

    private static final float DEFAULT_SPEED = 25f;

    /**
     * Milliseconds per pixel of travel, so a larger value scrolls more slowly.
     */
    public float speed = DEFAULT_SPEED;
    public boolean continuousScrolling = true;
    public Scroller scroller;

    private int offset;
    private int distance;
    private int duration;
    private int viewHeight;
    private int visibleHeight;
    private int lineHeight;
    private boolean scrollEnable=false;
    private boolean onlyTextScroll=false;
    private int lastPos=0;
    private int lastTextPos=0;
    private boolean islayoutChanged;
    private boolean stopScrollAtbegining;


    public AutoScrollingText(Context context) {
        super(context);
        // The scroller must be created before the first onLayout, because onLayout dereferences
        // it.
        init(null, 0);

        scrollerInstance(context);

    }

    public AutoScrollingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);

        scrollerInstance(context);


    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.VerticalMarqueeTextView, defStyle, 0);

        initAttributes(a);
        a.recycle();

    }

    protected void initAttributes(TypedArray a) {
        // font asset path attribute, default value = null
        String name = a.getString(R.styleable.VerticalMarqueeTextView_vmtTypeface);
        // vmtTypeface is read as a font asset path; a null or empty value keeps the default
        // typeface.
        if (name != null && !name.equals(null) && !name.equals("")) {
            Typeface myFont = Typeface.createFromAsset(getContext().getAssets(), name);
            setTypeface(myFont);
        }
    }

    public void scrollerInstance(Context context){

        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        initHeightparam();

        // Only restarts when no scroll is running, so a relayout in the middle of a scroll does
        // not jump the text back to the top.
        if (scroller.isFinished()) {
           lastPos=0;
            scroll();
        }

    }


    private void initHeightparam(){
        viewHeight = getHeight();
        visibleHeight = viewHeight - getPaddingBottom() - getPaddingTop();
        lineHeight = getLineHeight();

        //init distance
        distance = visibleHeight + getLineCount()*lineHeight;


        // Long scripts lose 200 px of travel, so 6000 becomes 5800.
        if(distance>5000){
            distance-=200;
        }


        Log.e("Scroll","initheight linecount "+getLineCount()+" distance "+distance+"visibleHeight "+visibleHeight);
    }

    public void scroll() {

        initHeightparam();

        offset = visibleHeight * -1;

        // For example, 2800 px at speed 25 gives 28000 ms.
        duration = (int) (distance * speed);

        if(islayoutChanged){
            islayoutChanged=false;
            continuousScrolling=true;
            // A 1,000,000 ms run barely moves (2800 px works out to about 0.003 px per ms), which
            // holds the text near lastPos until computeScroll sees stopScrollAtbegining and calls
            // scroll() again through the normal branch.
            scroller.startScroll(0, lastPos, 0, distance, 1_000_000);
            stopScrollAtbegining=true;

        }

        else {
            Log.e("TAG","scroll "+scrollEnable);
            if(scrollEnable){
                setContinuousScrolling(true);
                invalidate();
                scroller.startScroll(0, lastPos, 0, distance, duration);
            }
            else
            {
                setContinuousScrolling(false);
                scroller.abortAnimation();

            }
        }

        Log.e("TAG","called scroll "+lastPos);

    }

    private boolean isLandscape=false;

    @Override
    public void computeScroll() {
       // The superclass advances the attached Scroller and applies its current Y to the view.
       super.computeScroll();

        if( scroller == null ) {
            return;
        }

        // Once a pass finishes, text-only mode restarts from the top, or in landscape from
        // -(height/2 - 90); a height of 1000 gives -410, so the text begins lower in the view.
        if(scroller.isFinished() && continuousScrolling) {
            if (onlyTextScroll) {
                lastPos = lastTextPos = 0;
                if(isLandscape) {
                        lastPos = lastTextPos = -((getHeight() / 2) - 90);
                    }
                }


            scroll();//continue it
        } else if(continuousScrolling) {
            // The flag is cleared only after scroll() returns; scroll() does not read it, so the
            // replacement run from the layout-change path starts exactly once.
            if(stopScrollAtbegining) {
                scroll();
                stopScrollAtbegining=false;
            }
        }

    }

    public void pauseScroll(boolean playpuse) {

        // A false value resets lastPos to 0 and makes scroll() abort; a true value restarts from
        // lastPos.
        this.scrollEnable=playpuse;

        if(!playpuse) {
            lastPos = 0;
        }
            lastTextPos = 0;
            if (isLandscape && onlyTextScroll) {
                lastTextPos = -((getHeight() / 2) - 90);
            }
            scroll();

    }


    public void playpause(boolean playpuse){
        this.scrollEnable=playpuse;
        this.onlyTextScroll=playpuse;

        // Resuming starts from the Y position saved at the last pause, so the text continues where
        // it stopped; distance is reused from the last height calculation.
        if(playpuse) {
            if(isLandscape && lastTextPos==0){
                lastTextPos = -((getHeight() / 2) - 90);
            }
            offset = visibleHeight * -1;
            duration = (int) (distance * speed);
            scroller.startScroll(0, lastTextPos, 0, distance, duration);
        }else{

            // The position is saved before aborting, because abortAnimation moves the scroller to
            // its final position.
            lastTextPos=scroller.getCurrY();
            scroller.abortAnimation();
        }

    }

    @Override
    protected  void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( scroller == null ) {
            return;
        }
        if(scroller.isFinished() && continuousScrolling) {
            scroll();//continue it
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setContinuousScrolling(boolean continuous) {
        this.continuousScrolling = continuous;
    }

    public boolean isContinuousScrolling() {
        return this.continuousScrolling;
    }


    public void increaseSpeed(float speed){

        Log.e("SCRO","scroller incre "+scroller.getCurrX()+" y "+scroller.getCurrY()+" pos "+scroller.computeScrollOffset());

        // While scrolling, the current Y is kept so that the new speed takes effect without a
        // jump.
        if(scrollEnable) {
            lastPos = scroller.getCurrY();
        }else{
            lastPos=0;
            if(isLandscape){
                // Requires a LinearLayout three parents up; the offset is half of its measured
                // height minus 90.
                LinearLayout linearLayout=(LinearLayout) getParent().getParent().getParent();
                lastPos=-(linearLayout.getMeasuredHeight()/2-90);
            }
        }

        scroller.abortAnimation();
        this.speed=speed;

        scroll();
    }

    public void reduceSpeed(float speed){
        if(scrollEnable) {
            lastPos = scroller.getCurrY();
        }else{lastPos=0;
            if(isLandscape){
               // For example, a distance of 2800 starts the text at -233.
               lastPos-=distance/12;
            }
        }

        scroller.abortAnimation();

        this.speed=speed;
        scroll();

    }


    public void resetTextView(){
        lastPos=0;
        if(isLandscape){
           lastPos=0-distance/12;
        }

        if(scrollEnable) {
            scrollEnable = false;
        }

        // A zero-length scroll followed by abortAnimation leaves the scroller finished at Y 0; no
        // new scroll is started here.
        scroller.startScroll(0, 0, 0, 0, duration);
        scroller.abortAnimation();
    }


    public void setTextMargin(boolean isLandscape){
        this.isLandscape=isLandscape;
    }

    public void setSrollerStart(){

        initHeightparam();
        scroller.abortAnimation();
        // Aborting marks the scroller finished, so the next restart check runs scroll(), which
        // then takes the hold branch.
        islayoutChanged=true;

    }

    public void setCameraCahnged(boolean isCameraChanged){

        // A false value leaves any pending layout-change flag as it is.
        if(isCameraChanged){
            islayoutChanged=true;
        }

    }

}
