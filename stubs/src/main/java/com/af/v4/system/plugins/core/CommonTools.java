package com.af.v4.system.plugins.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 替身（stand-in）：af 公司库的常用工具
 */
public class CommonTools {

    /**
     * 取 min 到 max（含）之间的随机整数
     */
    public static int getRandomNumber(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
