// Stand-in for the logger library under com.solrotra.sdk.libs.logger: hands on to android.util.Log.
package com.solrotra.sdk.libs.logger;

public class AndroidLogAdapter {

    private final PrettyFormatStrategy strategy;

    public AndroidLogAdapter(PrettyFormatStrategy strategy) {
        this.strategy = strategy;
    }

    void log(int priority, String message) {
        strategy.log(priority, message);
    }
}
