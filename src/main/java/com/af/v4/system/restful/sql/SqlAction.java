/*
 * Runs native SQL on the session that SessionPool returns. Queries come back as a JSONArray of
 * JSONObjects with lower-cased column keys, and updates return the affected row count.
 */
package com.af.v4.system.restful.sql;

import com.af.v4.system.restful.transaction.SessionPool;

import java.util.Map;

import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 在当前Session上执行原生SQL
 */
@Component
public class SqlAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqlAction.class);

    private final SessionPool sessionPool;

    public SqlAction(SessionPool sessionPool) {
        this.sessionPool = sessionPool;
    }

    public JSONArray query(String sql) {
        // A page number of -1 turns paging off, and the statement is logged.
        return query(sql, -1, -1, false);
    }

    public JSONArray query(String sql, int pageNo, int pageSize) {
        return query(sql, pageNo, pageSize, false);
    }

    /**
     * 分页查询，分页语句由当前方言生成
     *
     * @param sql      SQL
     * @param pageNo   页号，从0开始，小于0时不分页
     * @param pageSize 每页条数
     * @param isNoLog  是否不记录SQL
     * @return 每行一个JSONObject（列名小写）
     */
    @SuppressWarnings("unchecked")
    public JSONArray query(String sql, int pageNo, int pageSize, boolean isNoLog) {
        if (!isNoLog) {
            LOGGER.info("执行SQL：\n" + sql);
        }
        NativeQuery<?> query = sessionPool.getSession().createNativeQuery(sql);
        // ALIAS_TO_ENTITY_MAP makes each row a map from column alias to value, which the loop
        // below casts.
        query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        if (pageNo >= 0) {
            // The offset is pageNo times pageSize, so page 2 with size 10 starts at row 20 and
            // returns up to 10 rows.
            query.setFirstResult(pageNo * pageSize).setMaxResults(pageSize);
        }
        JSONArray array = new JSONArray();
        for (Object row : query.list()) {
            // Null columns become JSONObject.NULL because org.json drops a key that is put with
            // null. Columns whose names differ only by case collide, and one overwrites the other.
            JSONObject item = new JSONObject();
            ((Map<String, Object>) row).forEach((key, value) ->
                    item.put(key.toLowerCase(), value == null ? JSONObject.NULL : value));
            array.put(item);
        }
        return array;
    }

    /**
     * 执行更新语句
     *
     * @param sql SQL
     * @return 影响行数
     */
    public int bulkSQLUpdate(String sql) {
        LOGGER.info("执行SQL：\n" + sql);
        return sessionPool.getSession().createNativeQuery(sql).executeUpdate();
    }
}
