/*
 * Extends Hibernate's SQL Server 2016 dialect so JDBC columns of type NCHAR, NVARCHAR,
 * LONGNVARCHAR and NCLOB resolve to character, string, text and clob Hibernate types.
 */
package com.af.v4.system.restful.dialect;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2016Dialect;
import org.hibernate.type.StandardBasicTypes;

public class MySqlServerDialect2 extends SQLServer2016Dialect {
    public MySqlServerDialect2() {
        super();
        registerHibernateType(Types.NCHAR, StandardBasicTypes.CHARACTER.getName());
        // By column length, NCHAR(1) stays character and NCHAR(2..255) becomes string.
        registerHibernateType(Types.NCHAR, 1L, StandardBasicTypes.CHARACTER.getName());
        registerHibernateType(Types.NCHAR, 255L, StandardBasicTypes.STRING.getName());
        registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
        registerHibernateType(Types.LONGNVARCHAR, StandardBasicTypes.TEXT.getName());
        registerHibernateType(Types.NCLOB, StandardBasicTypes.CLOB.getName());


    }
}
