/*
 * Shows a list of FAQ entries read from a JSON asset bundled with the app. Each time the fragment
 * resumes, it sets the shared MainActivity toolbar heading, hides the activity's fab and rebuilds
 * the list, and onDestroyView puts both back. loadJSONFromAsset supplies the raw text, GetFaqData
 * parses its "FAQ" array into QuestionModel objects, and an adapter is attached only when at least
 * one entry was parsed.
 */
package com.fenletia.elite.teleprompter.ui.slideshow;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Adapter.QuestionAdapter;
import com.fenletia.elite.teleprompter.Model.QuestionModel;
import com.fenletia.elite.teleprompter.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowFragment extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    private QuestionAdapter questionAdapter;
    private ArrayList<QuestionModel> QuestionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        recyclerView = root.findViewById(R.id.questionList);

        progressBar = root.findViewById(R.id.prograssbar);
        progressBar.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.toolbarHeading.setText(getString(R.string.faq));
        MainActivity.fab.setVisibility(View.GONE);
        // Runs on every resume, so the list is reloaded from the asset whenever the fragment
        // returns to the foreground.
        GetFaqData();
    }

    private void GetFaqData() {
        // A fresh list on each call keeps repeated resumes from piling up duplicate entries.
        QuestionList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("FAQ");
            // Each element needs string fields "question" and "answer". getString throws
            // JSONException when one is missing, which ends the loop but keeps earlier entries: if
            // the third element lacks "answer", only the first two are shown.
            for (int i = 0; i < m_jArry.length(); i++) {
                Log.e("TAG", "quwes " + i);
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String que = jo_inside.getString("question");
                String anse = jo_inside.getString("answer");

                QuestionModel questionModel = new QuestionModel();
                questionModel.setQuestion(que);

                // Every entry starts out unselected.
                questionModel.setSelected(false);
                questionModel.setAnsers(anse);
                QuestionList.add(questionModel);
                Log.e("TAG", "quwes " + que);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When nothing was parsed, this call leaves the RecyclerView without a layout manager or
        // adapter.
        if (QuestionList.size() > 0) {
            questionAdapter = new QuestionAdapter(getContext(), QuestionList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(questionAdapter);
        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getContext().getAssets().open("demo.json");
            // The buffer is sized from available(), and its bytes are decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read failure the method returns null, and GetFaqData passes that straight to
            // the JSONObject constructor.
            return null;
        }
        return json;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onResume did to the activity's static toolbar heading and fab.
        MainActivity.toolbarHeading.setText(getString(R.string.home));
        MainActivity.fab.setVisibility(View.VISIBLE);
    }
}
