// Stand-in for the InMobi ad SDK, which no registry serves: only what PlayActivity calls.
package com.inmobi.monetization;

public enum IMErrorCode { NO_FILL }
