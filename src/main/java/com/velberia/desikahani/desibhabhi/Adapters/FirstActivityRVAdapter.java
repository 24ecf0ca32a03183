/*
 * Shows each Question's text in an item_question row and, on a tap, hands the row's adapter
 * position to the OnItemClickInterface set through setOnCategoryClickListener. The caller then
 * looks that position up in its own list. The adapter keeps the list it was given, not a copy, and
 * reads it on every bind and on every count.
 */
package com.velberia.desikahani.desibhabhi.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.model.Question;

import java.util.ArrayList;

/**
 * Question rows; a tap reports the row's position.
 */
public class FirstActivityRVAdapter extends RecyclerView.Adapter<FirstActivityRVAdapter.QuestionHolder> {

    /**
     * Receives the tapped row's position, which is an index into the list the adapter was built
     * with, so the receiver must look it up in that same list.
     */
    public interface OnItemClickInterface {
        void onItemClick(int position);
    }

    private final ArrayList<Question> questionList;
    private final Context context;
    /**
     * Stays null until setOnCategoryClickListener is called; taps on rows before then do nothing.
     */
    private OnItemClickInterface onItemClickInterface;

    public FirstActivityRVAdapter(ArrayList<Question> questionList, Context context) {
        this.questionList = questionList;
        this.context = context;
    }

    public void setOnCategoryClickListener(OnItemClickInterface onItemClickInterface) {
        this.onItemClickInterface = onItemClickInterface;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, final int position) {
        holder.question_text.setText(questionList.get(position).getQuestion());
        // A new click listener is set on every bind, so a recycled row view reports the position
        // it was last bound to rather than the one it had before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after rows were bound still
                // receives their taps.
                if (onItemClickInterface != null) {
                    onItemClickInterface.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Finds the text view once when the row is created, so binding does no lookup.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView question_text;

        QuestionHolder(View itemView) {
            super(itemView);
            question_text = itemView.findViewById(R.id.question_text);
        }
    }
}
