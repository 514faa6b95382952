package com.qihoo.sdk.report.config;

import com.qihoo.sdk.report.common.StatUtils;

/**
 * Switches packed as bits of one number: index i is on when bit i is set.
 */
public class ReportLevel {
    private final long items;

    public ReportLevel(long items) {
        this.items = items;
    }

    public boolean isEnabled(int index) {
        return StatUtils.isBitSet(items, index);
    }
}
