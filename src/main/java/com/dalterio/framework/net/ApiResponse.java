/*
 * Plain mutable holder for a server reply's code, message and data text.
 */
package com.dalterio.framework.net;

/**
 * The server's reply envelope: code, msg and data (data as JSON text).
 */
public class ApiResponse {

    public int code;
    public String msg;
    public String data;
}
