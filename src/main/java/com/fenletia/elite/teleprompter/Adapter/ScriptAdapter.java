/*
 * Binds each ScriptModel to a row and keeps its selection in the model's flag, reporting every
 * change to the Script_content listener. Each row action hands the listener the script id as a
 * string, except the floating prompter, which gets the text itself. Whether check boxes show
 * depends on showCheck and on whether any row is selected, so a change to one row's selection
 * redraws all rows. deselectScripts and showCheckBox let outside code change that state.
 */
package com.fenletia.elite.teleprompter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Interface.Script_content;
import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.R;

import java.util.ArrayList;

/**
 * Rows of the script list. A tap opens the script in the editor, a long press or the check box
 * selects it, and the three buttons record a video, record audio or open the floating prompter.
 */
public class ScriptAdapter extends RecyclerView.Adapter<ScriptAdapter.ScriptHolder> {

    Context context;
    ArrayList<ScriptModel> scriptList;
    Script_content listener;
    /**
     * Set by showCheckBox and reset by deselectScripts.
     */
    boolean showCheck = false;

    public ScriptAdapter(Context context, ArrayList<ScriptModel> scriptList, Script_content listener) {
        this.context = context;
        this.scriptList = scriptList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ScriptHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_script_row, parent, false);
        return new ScriptHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScriptHolder holder, int position) {
        ScriptModel model = scriptList.get(position);
        holder.heading.setText(model.getTextHeading());
        holder.content.setText(model.getTextContent());
        // The check boxes show while the export action asks for them or while any row is selected.
        holder.checkBox.setVisibility(showCheck || isAnySelected() ? View.VISIBLE : View.GONE);
        // Taken from the model on every bind, so a recycled row, or a box that was just tapped,
        // matches the flag after the redraw.
        holder.checkBox.setChecked(model.isSelecteted());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.script_data(String.valueOf(model.getScriptId()));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click that would open the editor
                // follows.
                toggleSelection(model);
                return true;
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(model);
            }
        });
        holder.videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.scriptId(String.valueOf(model.getScriptId()));
            }
        });
        holder.audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.audioRecord(String.valueOf(model.getScriptId()));
            }
        });
        holder.floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDialog(model.getTextContent());
            }
        });
    }

    private void toggleSelection(ScriptModel model) {
        model.setSelecteted(!model.isSelecteted());
        // Every row is redrawn, not only this one, since the first selection shows and the last
        // deselection hides every row's check box.
        notifyDataSetChanged();
        // Reports whether any row is still selected: deselecting the only selected row sends
        // false.
        listener.multiSelect(isAnySelected());
    }

    private boolean isAnySelected() {
        // Scans the whole list; an empty list gives false.
        for (ScriptModel model : scriptList) {
            if (model.isSelecteted()) {
                return true;
            }
        }
        return false;
    }

    public void deselectScripts() {
        for (ScriptModel model : scriptList) {
            model.setSelecteted(false);
        }
        showCheck = false;
        notifyDataSetChanged();
        listener.multiSelect(false);
    }

    public void showCheckBox(boolean show) {
        // Only stores the flag; rows show the change when they are next bound, since nothing is
        // redrawn here.
        showCheck = show;
    }

    @Override
    public int getItemCount() {
        return scriptList.size();
    }

    static class ScriptHolder extends RecyclerView.ViewHolder {
        TextView heading, content, videoBtn, audioBtn, floatingBtn;
        CheckBox checkBox;

        ScriptHolder(@NonNull View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.main_script_heading);
            content = itemView.findViewById(R.id.main_script_text);
            checkBox = itemView.findViewById(R.id.main_script_check);
            videoBtn = itemView.findViewById(R.id.main_script_video);
            audioBtn = itemView.findViewById(R.id.main_script_audio);
            floatingBtn = itemView.findViewById(R.id.main_script_floating);
        }
    }
}
