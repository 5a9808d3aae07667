/*
 * One questionnaire item: the question text and its answers, each answer a name and value pair.
 * All types here are Serializable, so an item can be passed as a whole.
 */
package com.garrira.android.v2.app.api.entity.other;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 反洗钱调查问卷Item
 */

public class QuestionItem implements Serializable {

    public String questContent;
    public ArrayList<Answer> answersList;

    public static class Answer implements Serializable {
        public String answerName;
        public String answerValue;
    }

}
