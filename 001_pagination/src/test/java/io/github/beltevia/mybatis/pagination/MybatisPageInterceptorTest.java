/*
 * Calls two of the pagination interceptor's helpers directly, with an H2 dialect: choosing the
 * Pageable from a mapper parameter map, and building count SQL for text that cannot be parsed.
 */
package io.github.beltevia.mybatis.pagination;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.beltevia.mybatis.pagination.dialect.H2Dialect;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

class MybatisPageInterceptorTest {

    private final MybatisPageInterceptor interceptor = new MybatisPageInterceptor(new H2Dialect());

    @Test
    void separateSortReplacesThePageableSort() {
        // Page 2 and size 10 come from the pageable, but the map's separate sort entry supplies
        // the order.
        Map<String, Object> param = Map.of("pageable", PageRequest.of(2, 10, Sort.by("id")), "sort", Sort.by("userName"));
        assertEquals(PageRequest.of(2, 10, Sort.by("userName")), interceptor.findPageable(param));
    }

    @Test
    void unparsableSqlFallsBackToTheSimpleCount() {
        // Unparsable text is wrapped as a derived table aliased T instead of being rejected.
        assertEquals("SELECT COUNT(*) FROM (not a query) T", interceptor.buildCountSql("not a query"));
    }
}
