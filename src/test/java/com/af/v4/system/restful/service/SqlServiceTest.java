/*
 * Tests SqlService on the t_demo table, both through Logic over HTTP and by calling its methods
 * directly: named and plain queries, paging, totals, updates, lookup errors and rollback. The
 * expected results show three seeded rows with ids 1 to 3, amounts adding up to 60 and row 1 named
 * a. The update test leaves every value as it was, and the rollback test reads row 1 afterwards,
 * so these tests rely on that data staying unchanged.
 */
package com.af.v4.system.restful.service;

import static com.af.v4.system.restful.controller.LogicControllerTest.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.restful.mapper.ResourceMapper;
import com.af.v4.system.restful.mapper.SqlMapper;
import com.af.v4.system.restful.utils.ResCheckUtilTest;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SqlServiceTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private SqlService sqlService;

    @Test
    void logicRunsNamedAndPlainSql() {
        JSONObject data = post(rest, "sqlAll", "{\"data\": {\"minAmount\": 20}}").getJSONObject("data");
        // Only rows 2 and 3 (amounts 20 and 30) pass minAmount 20. That gives total n = 2 and
        // amount = 20 + 30 = 50, and text is the plain SQL with 20 filled in.
        assertEquals("[{\"amount\":20,\"name\":\"b\",\"id\":2},{\"amount\":30,\"name\":\"c\",\"id\":3}]",
                data.getJSONArray("list").toString());
        assertEquals("[{\"amount\":30,\"id\":3}]", data.getJSONArray("page").toString());
        assertEquals(1, data.getJSONArray("sized").length());
        assertEquals(2, data.getJSONObject("total").getInt("n"));
        assertEquals(50, data.getJSONObject("total").getInt("amount"));
        assertEquals("[{\"id\":2}]", data.getJSONArray("rows").toString());
        assertEquals(2, data.getInt("count"));
        assertEquals("select id, name, amount from t_demo where amount >= 20", data.getString("text"));
    }

    @Test
    void pagingFallsBackToAllRows() {
        // A page size of 0 means no paging, so every overload answers all three rows rather than
        // an empty page.
        assertEquals(3, sqlService.query("ordered", 0, 0, "").length());
        assertEquals(3, sqlService.query("ordered", new HashMap<>(), 0).length());
        assertEquals(3, sqlService.querySQL("select id from t_demo", 0).length());
    }

    @Test
    void queryTotalDropsOrderByAndSumsByName() {
        // sums maps an output name to a column, so total = 10 + 20 + 30 = 60, next to the row
        // count n = 3. The ORDER BY in the ordered query has to be dropped for this aggregate to
        // run.
        JSONObject total = sqlService.queryTotal("ordered", "{\"sums\": {\"total\": \"amount\"}}");
        assertEquals(3, total.getInt("n"));
        assertEquals(60, total.getInt("total"));
        assertEquals(3, sqlService.queryTotal("ordered", null).getInt("n"));
        // A sum over an expression instead of a bare column is refused with ServiceException, and
        // so is a sums value given as an array instead of a name-to-column object.
        assertThrows(ServiceException.class, () -> sqlService.queryTotal("ordered", "{\"sums\": {\"total\": \"amount * 2\"}}"));
        assertThrows(ServiceException.class, () -> sqlService.queryTotal("ordered", "{\"sums\": [\"amount + 1\"]}"));
    }

    @Test
    void updateAnswersItsCount() {
        assertEquals(3, sqlService.runSQL("update t_demo set amount = amount"));
        // Without a where clause, all 3 rows are counted even though no value changes. With {}
        // filled by 9, an id no row has, the count is 0.
        assertEquals(0, sqlService.runSQL("update t_demo set amount = amount where id = {}", 9));
    }

    @Test
    void unregisteredOrMissingSqlFails() {
        // Builds a SqlService outside Spring over brokenModule. The name nope is not registered at
        // all, while missingSql is registered but its file is absent.
        SqlService broken = new SqlService(new ResourceMapper(), new SqlMapper(ResCheckUtilTest.brokenModule()), null);
        assertTrue(assertThrows(ServiceException.class, () -> broken.call("nope", new HashMap<>()))
                .getMessage().contains("sql语句未注册！"));
        // A registered SQL whose file is absent answers its path followed by .文件无配置, as in
        // broken/missing.sql.文件无配置.
        assertEquals("broken/missing.sql.文件无配置",
                assertThrows(ServiceException.class, () -> broken.call("missingSql", new HashMap<>())).getMessage());
    }

    @Test
    void failingLogicRollsBackItsUpdates() {
        // The rollback Logic fails on an unregistered SQL name. Row 1 is still named a afterwards,
        // which shows that its earlier updates were rolled back.
        assertTrue(post(rest, "rollback", "{\"data\": {}}").getString("message").contains("sql语句未注册！"));
        assertEquals("a", sqlService.querySQL("select name from t_demo where id = 1").getJSONObject(0).getString("name"));
    }
}
