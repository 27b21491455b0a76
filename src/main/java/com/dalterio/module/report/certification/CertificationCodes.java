/*
 * Integer constants for real-name certification: confirm states -1, 0 and 1 as read from the
 * server, and the status codes that CertificationResult derives from them.
 */
package com.dalterio.module.report.certification;

/**
 *  实名认证有关的一些值
 */
public class CertificationCodes {

    public static final int CONFIRM_FAILED = -1;
    public static final int CONFIRM_NONE = 0;
    public static final int CONFIRM_PASSED = 1;

    public static final int CODE_PROMPT = 2000;
    public static final int CODE_CONFIRMED = 2001;
    public static final int CODE_UNCONFIRMED = 2002;
    public static final int CODE_ERROR = -2000;
}
