/*
 * Lists the saved scripts from ScriptDatabase's TEXTSCRIPT table and routes actions on them to
 * MainActivity. Each onResume rereads every row into ScriptModel objects and installs a new
 * ScriptAdapter with a Script_content callback. The callback opens the editor, toggles the delete
 * icon, requests storage permission, or looks up one script by id to start the audio recorder or
 * the camera. MainActivity drives selection through removeSelection, deleteSeleted and openExport,
 * which work on the adapter built by the last load; the context must be a MainActivity because
 * every callback casts it.
 */
package com.fenletia.elite.teleprompter.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Adapter.ScriptAdapter;
import com.fenletia.elite.teleprompter.Interface.Script_content;
import com.fenletia.elite.teleprompter.Model.ScriptModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.ScriptDatabase;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<ScriptModel> scriptList;
    ScriptAdapter adapter;
    ScriptDatabase scriptDatabase;
    RelativeLayout emptyView;
    /**
     * Shared between the full load and the per-id lookups in the callbacks; each use closes it
     * when done.
     */
    private Cursor cursor;
    Context context;
    LinearLayout adView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = root.findViewById(R.id.scriptList);
        scriptDatabase = ScriptDatabase.getInstance(getContext());
        emptyView = root.findViewById(R.id.empty_script_layout);
        adView = root.findViewById(R.id.adView);
        return root;
    }

    /**
     * Reads every row, taking the heading, content and SCRIPTID columns. The id is parsed with
     * Integer.parseInt, so a non-numeric SCRIPTID throws NumberFormatException. If QueryData
     * returns null, scriptList keeps whatever it held before.
     */
    private void getScriptData() {
        cursor = scriptDatabase.QueryData("SELECT * FROM TEXTSCRIPT");
        if (cursor != null) {
            scriptList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ScriptModel model = new ScriptModel();
                    String text_heading = cursor.getString(cursor.getColumnIndex("SCHEADING"));

                    model.setTextHeading(text_heading);
                    String textContents = cursor.getString(cursor.getColumnIndex("SCRIPT_CONTENT"));
                    model.setTextContent(textContents);
                    String keyscriptid = cursor.getString(cursor.getColumnIndex("SCRIPTID"));
                    model.setScriptId(Integer.parseInt(keyscriptid));
                    scriptList.add(model);
                } while (cursor.moveToNext());
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }
        Script_content listener = new Script_content() {
            @Override
            public void script_data(String scriptContent) {
                ((MainActivity) context).editScript(scriptContent);
            }

            @Override
            public void multiSelect(boolean val) {
                Log.e("TAG", "val home " + val);
                    ((MainActivity) context).showDeleteIcon(val);
            }

            @Override
            public void showDialog(String scriptContent) {
                ((MainActivity) context).checkStoragePermission(scriptContent);
            }

            @Override
            public void audioRecord(String scriptId) {
                // Looks up the row whose SCRIPTID equals the given text and starts the recorder
                // with that row's content and heading. The string id is parsed to an int, so "7"
                // becomes 7. Every matching row triggers one call.
                cursor = scriptDatabase.QueryData("SELECT * FROM TEXTSCRIPT WHERE SCRIPTID = '" + scriptId + "'");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String textContents = cursor.getString(cursor.getColumnIndex("SCRIPT_CONTENT"));
                            String textHead = cursor.getString(cursor.getColumnIndex("SCHEADING"));
                            int id = Integer.parseInt(scriptId);
                            Log.e("TAG"," data "+textContents);
                            ((MainActivity) context).startAudioRecorder(textContents, id, textHead);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            @Override
            public void scriptId(String scriptId) {
                // Same lookup as audioRecord, but each matching row opens the camera with its
                // content, id and heading.
                cursor = scriptDatabase.QueryData("SELECT * FROM TEXTSCRIPT WHERE SCRIPTID = '" + scriptId + "'");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String textContents = cursor.getString(cursor.getColumnIndex("SCRIPT_CONTENT"));
                            String textHead = cursor.getString(cursor.getColumnIndex("SCHEADING"));

                            int id = Integer.parseInt(scriptId);
                            Log.e("TAG"," dat "+textContents);
                            ((MainActivity) context).startCamera(textContents, id, textHead);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        };
        // Only a non-empty list gets a new adapter; otherwise the adapter field keeps the previous
        // one and the empty view is shown.
        if (scriptList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new ScriptAdapter(getContext(), scriptList, listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.item_decoration));
            // getScriptData runs on every resume, so the divider is only added while none is
            // present; otherwise each reload would stack another one.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MainActivity.toolbarHeading.setText(R.string.home);
        getScriptData();
    }

    /**
     * Works on the adapter from the last load that found scripts, so it needs at least one such
     * load first.
     */
    public void removeSelection() {
        adapter.deselectScripts();
    }

    /**
     * Deletes each selected row by its script id, then reloads. The reload replaces the adapter
     * when rows remain, so the notify afterward acts on the new adapter; when none remain, it acts
     * on the old one.
     */
    public void deleteSeleted() {
        ((MainActivity) context).showDeleteIcon(false);
        for (ScriptModel model : scriptList) {
            if (model.isSelecteted()) {
                scriptDatabase.deleteRow(model.getScriptId());
            }
        }
        getScriptData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Tells MainActivity to hide the export icon once this list is no longer shown.
        super.onDestroyView();
        ((MainActivity) context).hideExportIcon(true);
    }

    /**
     * Does nothing until an adapter exists; otherwise it shows or hides the checkboxes and redraws
     * the rows.
     */
    public void openExport(boolean show) {
        if (adapter != null){
            adapter.showCheckBox(show);
            adapter.notifyDataSetChanged();
        }
    }
}
