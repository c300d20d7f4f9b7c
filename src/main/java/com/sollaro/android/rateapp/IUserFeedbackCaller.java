/*
 * Callback for UserFeedbackBAT: feedbackSent on HTTP 200, feedbackError on any other result.
 */
package com.sollaro.android.rateapp;

public interface IUserFeedbackCaller {
    void feedbackSent();
    void feedbackError();
}
