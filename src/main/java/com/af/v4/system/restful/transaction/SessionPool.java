/*
 * Gives Spring-managed code a quick way to reach Hibernate. The injected JPA EntityManagerFactory
 * is unwrapped into Hibernate's SessionFactoryImpl, and the session is taken from that factory's
 * current-session context, so callers share whatever session that context has bound.
 */
package com.af.v4.system.restful.transaction;

import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.hibernate.internal.SessionFactoryImpl;
import org.springframework.stereotype.Component;

/**
 * Session 快捷获取器
 */
@Component
public class SessionPool {
    private final EntityManagerFactory emf;

    // 禁止实例化
    private SessionPool(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * 获取当前Session
     *
     * @return Session
     */
    public Session getSession() {
        return getSessionFactory().getCurrentSession();
    }

    /**
     * 获取SessionFactory
     *
     * @return SessionFactory
     */
    public SessionFactoryImpl getSessionFactory() {
        return emf.unwrap(SessionFactoryImpl.class);
    }
}
