/*
 * Wraps a failed sign-in response as a checked exception whose message reads type(code): message.
 */
package com.milefen.gaming.toolbox.signin;

import app.reward.signin.SigninResponse;

public class SigninException extends Exception {
    public SigninException(SigninResponse exception) {
        super(String.format("%s(%s): %s", exception.getType(), exception.getCode(),
                exception.getMessage()));
    }
}
