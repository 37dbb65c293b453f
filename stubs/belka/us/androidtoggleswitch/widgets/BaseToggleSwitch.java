/*
 * Stand-in for BaseToggleSwitch of the "belka.us.androidtoggleswitch" library, which no registry
 * serves here. It is NOT the real library: a small replacement written for this app from the calls
 * its screens make (a row of labelled toggles, one of them checked, reporting taps to a listener).
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int ACTIVE_BACKGROUND = 0xFF1E88E5;
    private static final int INACTIVE_BACKGROUND = 0xFFE0E0E0;

    private final List<TextView> toggles = new ArrayList<TextView>();
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the toggles with one per label, none checked.
     */
    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        toggles.clear();
        checkedPosition = -1;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView toggle = new TextView(getContext());
            toggle.setText(labels.get(i));
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(padding, padding, padding, padding);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the toggle already checked changes nothing.
                    if (position != checkedPosition) {
                        setCheckedTogglePosition(position, true);
                    }
                }
            });
            addView(toggle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            toggles.add(toggle);
        }
        paintToggles();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the toggle at position without telling the listener.
     */
    public void setCheckedTogglePosition(int position) {
        setCheckedTogglePosition(position, false);
    }

    /**
     * Checks the toggle at position; the listener hears of it only when notify is true.
     */
    public void setCheckedTogglePosition(int position, boolean notify) {
        checkedPosition = position;
        paintToggles();
        if (notify && listener != null) {
            listener.onToggleSwitchChangeListener(position, true);
        }
    }

    private void paintToggles() {
        for (int i = 0; i < toggles.size(); i++) {
            TextView toggle = toggles.get(i);
            boolean checked = i == checkedPosition;
            toggle.setSelected(checked);
            toggle.setBackgroundColor(checked ? ACTIVE_BACKGROUND : INACTIVE_BACKGROUND);
            toggle.setTextColor(checked ? Color.WHITE : Color.BLACK);
        }
    }
}
