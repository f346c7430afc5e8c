/*
 * Stand-in for the speech SDK's InitListener: told the result of creating a synthesizer (0 = ok).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
