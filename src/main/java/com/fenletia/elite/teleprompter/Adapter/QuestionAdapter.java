/*
 * Binds each QuestionModel to a row and keeps whether its answer is open in the model itself, not
 * in the view, so the state survives recycling.
 */
package com.fenletia.elite.teleprompter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.elite.teleprompter.Model.QuestionModel;
import com.fenletia.elite.teleprompter.R;

import java.util.ArrayList;

/**
 * FAQ rows: the question is always shown; a tap on it opens or closes its answer.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

    Context context;
    ArrayList<QuestionModel> questionList;

    public QuestionAdapter(Context context, ArrayList<QuestionModel> questionList) {
        this.context = context;
        this.questionList = questionList;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_question_row, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        QuestionModel model = questionList.get(position);
        holder.question.setText(model.getQuestion());
        holder.answer.setText(model.getAnsers());
        // Set in both directions because a recycled holder keeps the visibility of the row it
        // showed before.
        holder.answer.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives in the model, so an opened answer stays open after scrolling;
                // rebinding the row shows or hides it.
                model.setSelected(!model.isSelected());
                // Uses the holder's current position, since the position captured at bind time may
                // be stale after the list changes.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        TextView question, answer;

        QuestionHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.main_question);
            answer = itemView.findViewById(R.id.main_answer);
        }
    }
}
