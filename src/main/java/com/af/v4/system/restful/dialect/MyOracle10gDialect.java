/*
 * Extends Hibernate's Oracle 10g dialect so national character JDBC types map to Hibernate types,
 * and lists sequences from the connected user's own schema.
 */
package com.af.v4.system.restful.dialect;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * 注册国际化字符类型到Hibernate类型的映射
 */
public class MyOracle10gDialect extends Oracle10gDialect {

    public MyOracle10gDialect() {
        super();
        registerHibernateType(Types.NCHAR, StandardBasicTypes.CHARACTER.getName());
        // With a capacity, Hibernate picks the smallest registered size not below the column
        // length: NCHAR(1) maps to character, NCHAR(2..255) to string, longer NCHAR to the default
        // character.
        registerHibernateType(Types.NCHAR, 1L, StandardBasicTypes.CHARACTER.getName());
        registerHibernateType(Types.NCHAR, 255L, StandardBasicTypes.STRING.getName());
        registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
        registerHibernateType(Types.LONGNVARCHAR, StandardBasicTypes.TEXT.getName());
        registerHibernateType(Types.NCLOB, StandardBasicTypes.CLOB.getName());
    }

    /**
     * 查询当前用户所有的序列
     */
    @Override
    public String getQuerySequencesString() {
        return "select sequence_name from user_sequences";
    }

}
