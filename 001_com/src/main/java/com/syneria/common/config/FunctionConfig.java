package com.syneria.common.config;

/**
 * 常用功能配置表
 *
 */
public class FunctionConfig {

    // NOTICE 调试用String类型log
    public static final boolean STUPID_LOG = true;
}
