/*
 * Checks that each of the three custom dialects maps national character JDBC types to Hibernate
 * type names: NCHAR to character, or to string when a length such as 255 is given, NVARCHAR to
 * string, LONGNVARCHAR to text and NCLOB to clob.
 */
package com.af.v4.system.restful.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.List;

import org.hibernate.dialect.Dialect;
import org.junit.jupiter.api.Test;

class DialectTest {

    @Test
    void dialectsMapNationalCharacterTypes() {
        for (Dialect dialect : List.of(new MyOracle10gDialect(), new MySqlServerDialect(), new MySqlServerDialect2())) {
            assertEquals("character", dialect.getHibernateTypeName(Types.NCHAR));
            assertEquals("string", dialect.getHibernateTypeName(Types.NCHAR, 255, 0, 0));
            assertEquals("string", dialect.getHibernateTypeName(Types.NVARCHAR));
            assertEquals("text", dialect.getHibernateTypeName(Types.LONGNVARCHAR));
            assertEquals("clob", dialect.getHibernateTypeName(Types.NCLOB));
        }
    }
}
