/*
 * Fixes the SQL text that SqlParseUtil produces when counting rows and when stripping clauses. A
 * plain select is counted in place, and selects whose row count depends on the select list or on
 * set operations are wrapped. Non-select statements are rejected, and the removal helpers return
 * unparsable text unchanged.
 */
package io.github.beltevia.mybatis.pagination.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SqlParseUtilTest {

    @Test
    void simpleSelectCountsInPlace() throws Exception {
        // The select list becomes COUNT(1). ORDER BY and LIMIT are dropped, since neither affects
        // the total, and the ? marker stays for its binding.
        assertEquals("SELECT COUNT(1) FROM T_USER WHERE age > ?",
                SqlParseUtil.buildCountWithJSql("select id, user_name from T_USER where age > ? order by id limit 10"));
    }

    @Test
    void selectsThatChangeTheRowCountAreWrapped() throws Exception {
        // DISTINCT, GROUP BY and a ? in the select list can't be swapped for COUNT(1) without
        // changing rows or parameters. So the whole select is kept as subquery t.
        assertEquals("SELECT COUNT(1) FROM (SELECT DISTINCT age FROM T_USER) AS t",
                SqlParseUtil.buildCountWithJSql("select distinct age from T_USER"));
        assertEquals("SELECT COUNT(1) FROM (SELECT age, count(*) FROM T_USER GROUP BY age) AS t",
                SqlParseUtil.buildCountWithJSql("select age, count(*) from T_USER group by age"));
        assertEquals("SELECT COUNT(1) FROM (SELECT id, ? AS flag FROM T_USER) AS t",
                SqlParseUtil.buildCountWithJSql("select id, ? as flag from T_USER"));
        // Set operations take another form: COUNT(*) over alias T, with the trailing ORDER BY and
        // LIMIT removed.
        assertEquals("SELECT COUNT(*) FROM (SELECT id FROM a UNION SELECT id FROM b) T",
                SqlParseUtil.buildCountWithJSql("select id from a union select id from b order by id limit 5"));
        // A WITH ahead of a union goes inside the wrapper together with the union.
        assertEquals("SELECT COUNT(*) FROM (WITH x AS (SELECT id FROM a) SELECT id FROM x UNION SELECT id FROM b) T",
                SqlParseUtil.buildCountWithJSql("with x as (select id from a) select id from x union select id from b"));
        // A WITH on a single select stays outside, and only the select body is wrapped.
        assertEquals("WITH x AS (SELECT id FROM a) SELECT COUNT(1) FROM (SELECT DISTINCT id FROM x) AS t",
                SqlParseUtil.buildCountWithJSql("with x as (select id from a) select distinct id from x"));
    }

    @Test
    void nonSelectIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> SqlParseUtil.buildCountWithJSql("delete from T_USER"));
    }

    @Test
    void removeClausesAndKeepUnparsableSql() {
        // removeLimitOrder strips both trailing clauses, while removeOrderBy keeps the LIMIT.
        assertEquals("SELECT id FROM T_USER", SqlParseUtil.removeLimitOrder("select id from T_USER order by id limit 5"));
        assertEquals("SELECT id FROM T_USER LIMIT 5", SqlParseUtil.removeOrderBy("select id from T_USER order by id limit 5"));
        assertEquals("not a query", SqlParseUtil.removeLimitOrder("not a query"));
        assertEquals("not a query", SqlParseUtil.removeOrderBy("not a query"));
    }
}
