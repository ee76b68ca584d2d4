/*
 * Chooses which static cache ResourceMapper uses for a script.
 */
package com.af.v4.system.restful.utils.enums;

/**
 * 业务资源类型
 */
public enum ResourceType {
    LOGIC,
    SQL
}
