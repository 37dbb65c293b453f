/*
 * Stand-in for ToggleSwitch of the "belka.us.androidtoggleswitch" library, which no registry serves
 * here. It is NOT the real library: a small replacement written for this app from its callers. A
 * switch declared in a layout takes two labels from app:toggleFirstLabel and app:toggleSecondLabel
 * until setLabels replaces them.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenletia.elite.teleprompter.R;

import java.util.ArrayList;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecToggleSwitch);
        String first = typedArray.getString(R.styleable.RecToggleSwitch_toggleFirstLabel);
        String second = typedArray.getString(R.styleable.RecToggleSwitch_toggleSecondLabel);
        typedArray.recycle();
        if (first != null && second != null) {
            ArrayList<String> labels = new ArrayList<String>();
            labels.add(first);
            labels.add(second);
            setLabels(labels);
        }
    }
}
