/*
 * A plain holder for a question's id and text. SecondActivity fills it from each server result
 * entry, and FirstActivityRVAdapter shows its text.
 */
package com.velberia.desikahani.desibhabhi.model;

public class Question {
    private String id;
    private String question;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
