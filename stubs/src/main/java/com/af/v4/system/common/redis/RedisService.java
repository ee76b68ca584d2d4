package com.af.v4.system.common.redis;

import org.springframework.stereotype.Component;

/**
 * 替身（stand-in）：af 公司库的 Redis 服务；本项目只把它交给 Logic（redis），不调用其成员
 */
@Component
public class RedisService {
}
