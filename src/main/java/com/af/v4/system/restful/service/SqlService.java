/*
 * Turns named SQL templates into SQL text and runs queries and updates against it. call resolves a
 * name through SqlMapper, loads the template through ResourceMapper, rewrites "${" to "{", and
 * evaluates it with ExpressionHelper using the caller's parameters plus this service under "sql".
 * The query overloads normalise page number, page size and parameter form, and all of them end in
 * SqlAction.query. queryTotal wraps a rendered query in an aggregate select to get a row count and
 * optional column sums. run and runSQL pass raw or placeholder-filled statements to
 * SqlAction.bulkSQLUpdate.
 */
package com.af.v4.system.restful.service;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.restful.exception.FileNotFoundException;
import com.af.v4.system.restful.logic.ExpressionHelper;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.mapper.SqlMapper;
import com.af.v4.system.restful.sql.SqlAction;
import com.af.v4.system.restful.utils.enums.ResourceType;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sql服务层
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class SqlService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlService.class);

    /**
     * 合计字段只能是列名
     */
    private static final Pattern SUM_NAME = Pattern.compile("\\w+");

    private final ResourceMapper resourceMapper;

    private final SqlMapper sqlMapper;

    private final SqlAction sqlAction;

    public SqlService(ResourceMapper resourceMapper, SqlMapper sqlMapper, SqlAction sqlAction) {
        this.resourceMapper = resourceMapper;
        this.sqlMapper = sqlMapper;
        this.sqlAction = sqlAction;
    }

    public String getSQL(String name, JSONObject params) {
        // Returns the rendered SQL text without executing it.
        return call(name, params.toMap());
    }

    /**
     * jsonText may carry "data" (template parameters) and "sums" (an array of columns or an
     * alias-to-column object); a missing or empty text, or a missing part, falls back to no
     * parameters and no sums.
     */
    public JSONObject queryTotal(String name, String jsonText) {
        JSONObject param;
        Object sums = null;
        if (jsonText != null && !jsonText.isEmpty()) {
            final var json = new JSONObject(jsonText);
            if (json.has("data")) {
                param = json.getJSONObject("data");
            } else {
                param = new JSONObject();
            }
            if (json.has("sums")) {
                sums = json.get("sums");
            }
        } else {
            param = new JSONObject();
        }
        String sql = call(name, param.toMap());
        sql = filterOutOrderBy(sql, sums);
        // The aggregate select yields a single row holding the sums, the count "n" and
        // "placeholder"; that first row is returned.
        return sqlAction.query(sql).getJSONObject(0);
    }

    @Deprecated
    public JSONArray query(String sql) {
        return querySQL(sql);
    }

    public JSONArray query(String name, String jsonText) {
        // Page number 0 is passed on and normalised to 1 by the four-argument text overload.
        return query(name, 0, 1000, jsonText);
    }

    public JSONArray query(String name, JSONObject params) {
        return query(name, 1, 1000, params.toMap());
    }

    public JSONArray query(String name, JSONObject params, Integer pageSize) {
        final var map = params.toMap();
        // A page size of zero or less means effectively unlimited (9999999 rows); a null pageSize
        // throws NullPointerException on unboxing.
        return pageSize <= 0 ? query(name, 1, 9999999, map) : query(name, 1, pageSize, map);
    }

    public JSONArray query(String name, Map<String, Object> params) {
        return query(name, 1, 1000, params);
    }

    public JSONArray query(String name, Map<String, Object> params, Integer pageSize) {
        return pageSize <= 0 ? query(name, 1, 9999999, params) : query(name, 1, pageSize, params);
    }

    public JSONArray query(String name, int pageNo, int pageSize, String jsonText) {
        // Page numbers below 1 become 1, and page sizes below 1 become 1000.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize < 1) {
            pageSize = 1000;
        }
        JSONObject param;
        if (jsonText != null && !jsonText.isEmpty()) {
            param = new JSONObject(jsonText);
            // Unlike queryTotal, a non-empty text here must contain a "data" object, otherwise
            // getJSONObject throws JSONException.
            param = param.getJSONObject("data");
        } else {
            param = new JSONObject();
        }
        return query(name, pageNo, pageSize, param.toMap());
    }

    public JSONArray query(String name, int pageNo, int pageSize, Map<String, Object> params) {
        var sql = call(name, params);
        // pageNo is 1-based here and passed to SqlAction 0-based, e.g. page 1 becomes index 0; the
        // whole result is then logged at info level.
        var array = sqlAction.query(sql, pageNo - 1, pageSize);
        LOGGER.info("SQL[" + name + "] Result: \n" + array.toString());
        return array;
    }

    public JSONArray query(String name, String jsonText, Integer pageSize) {
        return pageSize <= 0 ? query(name, 1, 9999999, jsonText) : query(name, 1, pageSize, jsonText);
    }

    public JSONArray querySQL(String sql) {
        return querySQL(sql, 1, 9999999, false);
    }

    public JSONArray querySQL(String sql, boolean isNoLog) {
        return querySQL(sql, 1, 9999999, isNoLog);
    }

    public JSONArray querySQL(String sql, Integer pageSize) {
        return querySQL(sql, pageSize, false);
    }

    public JSONArray querySQL(String sql, Integer pageSize, boolean isNoLog) {
        return pageSize <= 0 ? querySQL(sql, 1, 9999999, isNoLog) : querySQL(sql, 1, pageSize, isNoLog);
    }

    public JSONArray querySQL(String sql, int pageNo, int pageSize) {
        return querySQL(sql, pageNo, pageSize, false);
    }

    public JSONArray querySQL(String sql, int pageNo, int pageSize, boolean isNoLog) {
        var array = sqlAction.query(sql, pageNo - 1, pageSize, isNoLog);
        // isNoLog suppresses the result logging here and is also passed on to SqlAction.
        if(!isNoLog){
            LOGGER.info("SQL Result: \n" + array.toString());
        }
        return array;
    }

    /**
     * 多行语句执行
     * @param sql SQL
     * @throws NullPointerException 请输入SQL
     */
    public void run(String sql) throws NullPointerException {
        sqlAction.bulkSQLUpdate(sql);
    }

    public void run(String sql, Object... params) {
        // Each "{}" becomes "%s" and is filled in order by String.format, e.g. ("delete from t
        // where id={}", 5) gives "delete from t where id=5". Values are inserted as plain text
        // with no quoting, and a literal % elsewhere in the statement is read as a format
        // directive.
        String useSql = String.format(sql.replace("{}","%s"),params);
        sqlAction.bulkSQLUpdate(useSql);
    }

    /**
     * 多行语句执行，返回结果
     * @param sql SQL
     * @return 处理结果集
     */
    public int runSQL(String sql) {
        // Returns the count reported by bulkSQLUpdate.
        return sqlAction.bulkSQLUpdate(sql);
    }

    public int runSQL(String sql, Object... params) {
        String useSql = String.format(sql.replace("{}","%s"),params);
        return sqlAction.bulkSQLUpdate(useSql);
    }

    public String call(String sqlName, JSONObject json) {
        return call(sqlName, json.toMap());
    }

    public String call(String sqlName, Map<String, Object> params) {

        final String path = sqlMapper.getValue(sqlName);
        if (path == null) {
            throw new ServiceException("sql语句未注册！" + sqlName);
        }

        String sql;
        try {
            sql = resourceMapper.getString(ResourceType.SQL,sqlName,path);
            // Every "${" is rewritten to "{", so templates may use either placeholder form.
            if (sql.contains("${")) {
                sql = sql.replace("${", "{");
            }
        }catch (FileNotFoundException e){
            throw new ServiceException(path+".文件无配置");
        }

        // The caller's map is modified in place; a map that rejects put (such as one from Map.of)
        // makes this throw.
        params.put("sql", this);

        return ExpressionHelper.run(sql, params).toString();
    }

    private String filterOutOrderBy(String source,Object sums) {
        // Only the last lowercase-matched "order by" with a single space counts, and everything
        // from it onward is dropped. E.g. "select a from t order by a" with sums ["amt"] becomes
        // "select sum(amt) amt, count(*) n, 1 placeholder from ( select a from t ) t_".
        int idx = source.toLowerCase().lastIndexOf("order by");
        if (idx == -1){
            idx = source.length();
        }
        final var sql = new StringBuilder("select ");

        if (sums != null){
            if (sums instanceof JSONArray arraySums) {
                for (int i = 0; i < arraySums.length(); i++) {
                    // Array elements are cast to String, so a non-string element throws
                    // ClassCastException; each name serves as both the summed column and its
                    // alias.
                    String name = sumName((String) arraySums.get(i));
                    sql.append("sum(").append(name).append(") ").append(name).append(", ");
                }
            } else if (sums instanceof JSONObject objSums) {
                Iterator<String> keys = objSums.keys();
                while(keys.hasNext()) {
                    String name = sumName(keys.next());
                    // Object form maps alias to column, e.g. {"total":"amt"} gives "sum(amt)
                    // total"; the alias and the column are both validated.
                    String value = sumName(objSums.getString(name));
                    sql.append("sum(").append(value).append(") ").append(name).append(", ");
                }
            }
        }
        if (idx != -1) {
            sql.append("count(*) n, 1 placeholder from ( ").append(source, 0, idx).append(") t_");
        }
        return sql.toString();
    }

    private static String sumName(String name) {
        if (!SUM_NAME.matcher(name).matches()) {
            throw new ServiceException("合计字段不合法：" + name);
        }
        return name;
    }

}
