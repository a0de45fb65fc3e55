/*
 * Base for fetch-style dialects: resolve passes the offset first, then the page size (both null
 * when unpaged), plus the resolved orders. Example: page 2, size 10 gives offset 20, fetch 10.
 */
package io.github.beltevia.mybatis.pagination.dialect;

import org.springframework.data.domain.Pageable;

abstract class OffsetFetchDialect implements IDialect {

    @Override
    public PageParam resolve(Pageable pageable, boolean mapUnderscoreToCamelCase) {
        return PageParam.ofFetch(pageable.isPaged() ? pageable.getOffset() : null,
                pageable.isPaged() ? (long) pageable.getPageSize() : null,
                resolveOrders(pageable, mapUnderscoreToCamelCase));
    }

}
