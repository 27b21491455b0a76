/*
 * Plain data holder for a notify response: result, message, request id and timestamp as strings,
 * plus a nested DialogInfo with three ints for a title resource, a button count and a style. All
 * access is through getter and setter pairs with no checks.
 */
package com.dalterio.module.report.certification;

public class NotifyResponse {
    private DialogInfo dialog;
    private String result;
    private String message;
    private String requestId;
    /**
     * Kept as a String, not a number, so callers must parse it themselves to compare times.
     */
    private String timestamp;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public DialogInfo getDialog() {
        return dialog;
    }

    public void setDialog(DialogInfo dialog) {
        this.dialog = dialog;
    }

    /**
     * Static nested, so it can be created and filled before being attached with setDialog.
     */
    public static class DialogInfo {

        private int titleRes;
        private int buttonCount;
        private int style;

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getButtonCount() {
            return buttonCount;
        }

        public void setButtonCount(int buttonCount) {
            this.buttonCount = buttonCount;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }
}
