/*
 * Holds one question, its answer text and a selected flag behind plain getters and setters;
 * selected starts false until set.
 */
package com.fenletia.elite.teleprompter.Model;

public class QuestionModel {
    String Question;
    String Ansers;
    boolean selected;

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnsers() {
        return Ansers;
    }

    public void setAnsers(String ansers) {
        Ansers = ansers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
