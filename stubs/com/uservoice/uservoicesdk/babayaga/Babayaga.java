/* Stand-in for the UserVoice feedback SDK's usage tracking. Analytics are not rebuilt: track records nothing. */
package com.uservoice.uservoicesdk.babayaga;

public class Babayaga {

    public enum Event {
        SUBMIT_TICKET
    }

    public static void track(Event event) {
    }
}
