/*
 * Stand-in for the speech SDK's SpeechError. The stand-in synthesizer never fails, so none is made.
 */
package com.iflytek.cloud;

/**
 * getPlainDescription always gives an empty string here, not the SDK's error text.
 */
public class SpeechError {

    public String getPlainDescription(boolean withCode) {
        return "";
    }
}
