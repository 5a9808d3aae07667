package com.garrira.android.entity;

/**
 * Reply to a security answer sent with an OTP: the next step id, or a new question, or the lock
 * details, read as the question step's reply is.
 */
public class OtpAnswerResponse extends PwdResetStepResponse {
}
