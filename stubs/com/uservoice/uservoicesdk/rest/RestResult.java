/* Stand-in for the UserVoice feedback SDK's failed-request result: what went wrong. */
package com.uservoice.uservoicesdk.rest;

public class RestResult {
    private final String message;

    public RestResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
