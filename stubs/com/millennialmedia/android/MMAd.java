// Stand-in for the Millennial Media ad SDK, which no registry serves: only what PlayActivity calls.
package com.millennialmedia.android;

public interface MMAd {
}
