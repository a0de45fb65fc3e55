/*
 * Passes a fixed ordered query through each dialect's resolve and then SqlParseUtil.buildDataSql,
 * and compares the SQL text. The cases cover LIMIT/OFFSET output, OFFSET/FETCH output, camel-case
 * column mapping, NULLS ordering, and sort properties that are not column names.
 */
package io.github.beltevia.mybatis.pagination.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.beltevia.mybatis.pagination.util.SqlParseUtil;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

class DialectTest {

    private static final String SQL = "select * from T_USER order by id";

    private static String dataSql(IDialect dialect, Pageable pageable, boolean mapUnderscoreToCamelCase) {
        return SqlParseUtil.buildDataSql(SQL, dialect.resolve(pageable, mapUnderscoreToCamelCase));
    }

    @Test
    void limitFamilyMapsCamelCaseColumns() {
        Pageable pageable = PageRequest.of(1, 2, Sort.by("userName"));
        // Page 1 of size 2 gives offset 1 × 2 = 2. The pageable's sort replaces the query's own
        // ORDER BY id.
        assertEquals("SELECT * FROM T_USER ORDER BY user_name ASC LIMIT 2 OFFSET 2",
                dataSql(new H2Dialect(), pageable, true));
        assertEquals("SELECT * FROM T_USER ORDER BY userName ASC LIMIT 2 OFFSET 2",
                dataSql(new H2Dialect(), pageable, false));
    }

    @Test
    void fetchFamilyWritesRowsOnly() {
        // The same page and offset, written in the fetch form: OFFSET 2 ROWS, then FETCH NEXT 2
        // ROWS ONLY.
        assertEquals("SELECT * FROM T_USER ORDER BY user_name DESC OFFSET 2 ROWS FETCH NEXT 2 ROWS ONLY",
                dataSql(new OracleDialect(), PageRequest.of(1, 2, Sort.Direction.DESC, "userName"), true));
    }

    @Test
    void nullsOrderingOnlyWhereSupported() {
        // This pageable is unpaged, so resolve yields no limit, offset or fetch, and only the
        // order is written.
        Pageable pageable = Pageable.unpaged(Sort.by(Sort.Order.asc("age").nullsFirst()));
        assertEquals("SELECT * FROM T_USER ORDER BY age ASC NULLS FIRST", dataSql(new H2Dialect(), pageable, true));
        // The MySQL output drops NULLS FIRST, because null handling turns native unless the
        // dialect supports nulls.
        assertEquals("SELECT * FROM T_USER ORDER BY age ASC", dataSql(new MySqlDialect(), pageable, true));
    }

    @Test
    void sortPropertyThatIsNoColumnLeavesTheSql() {
        // The expected output is the original lowercase text, so the statement is left untouched:
        // it gets no new order and no LIMIT either.
        assertEquals(SQL, dataSql(new H2Dialect(), PageRequest.of(0, 2, Sort.by("id; drop table T_USER")), true));
    }
}
