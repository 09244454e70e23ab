/*
 * Hibernate Oracle dialect that changes which Hibernate types native-query result columns get:
 * DATE becomes a timestamp, character, NULL and LOB columns become strings, and DECIMAL becomes a
 * double.
 */
package com.nornenix.wfw.frame.dialect;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.DoubleType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;

public class OracleDialect extends Oracle10gDialect {
    public OracleDialect() {
        super();

        // Mapping DATE to timestamp keeps the time part that Oracle DATE values carry.
        registerHibernateType(Types.DATE,
                TimestampType.INSTANCE.getName());
        registerHibernateType(Types.CHAR, StringType.INSTANCE.getName());
        registerHibernateType(Types.NVARCHAR, StringType.INSTANCE.getName());
        registerHibernateType(Types.LONGNVARCHAR, StringType.INSTANCE.getName());

        registerHibernateType(Types.DECIMAL, DoubleType.INSTANCE.getName());
        registerHibernateType(Types.NULL, StringType.INSTANCE.getName());
        // CLOB and NCLOB are read as String, so callers get text rather than LOB handles.
        registerHibernateType(Types.CLOB, StringType.INSTANCE.getName());
        registerHibernateType(Types.NCLOB,
                StringType.INSTANCE.getName());

    }
}
