// Stand-in for the Millennial Media ad SDK, which no registry serves: only what PlayActivity calls.
package com.millennialmedia.android;

public class MMRequest {

    private String income;

    public void setIncome(String income) {
        this.income = income;
    }
}
