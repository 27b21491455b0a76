// Stand-in for the logger library under com.solrotra.sdk.libs.logger: hands on to android.util.Log.
package com.solrotra.sdk.libs.logger;

import android.util.Log;

public class PrettyFormatStrategy {

    private final boolean showThreadInfo;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    void log(int priority, String message) {
        Log.println(priority, tag, showThreadInfo ? "[" + Thread.currentThread().getName() + "] " + message : message);
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        /** Stack frames are not printed by this stand-in. */
        public Builder methodCount(int count) {
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
