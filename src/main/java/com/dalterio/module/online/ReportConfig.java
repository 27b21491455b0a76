package com.dalterio.module.online;

/**
 * Report settings held by ChatManager. The code sets and reads none yet.
 */
public class ReportConfig {
}
