package com.qihoo.sdk.report.social;

/**
 * A social event: the platform (e.g. "weixin"), what was done there (e.g. "share") and its content.
 */
public class PlatformData {
    public final String platform;
    public final String action;
    public final String content;

    public PlatformData(String platform, String action, String content) {
        this.platform = platform;
        this.action = action;
        this.content = content;
    }
}
