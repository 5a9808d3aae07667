package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's understanding result (outside SDK): the result text. */
public class UnderstanderResult {

    private final String resultString;

    public UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
