package com.af.v4.system.common.log.enums;

/**
 * 替身（stand-in）：af 公司库的操作日志业务类型
 */
public enum BusinessType {
    LOGIC,
    CLEAR_CACHE
}
