// Stand-in for the Millennial Media ad SDK, which no registry serves: only what PlayActivity calls.
package com.millennialmedia.android;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
