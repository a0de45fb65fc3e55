/*
 * Base for limit-style dialects: resolve passes the page size, then the offset (both null when
 * unpaged), plus the resolved orders. Example: page 2, size 10 gives limit 10, offset 20.
 */
package io.github.beltevia.mybatis.pagination.dialect;

import org.springframework.data.domain.Pageable;

abstract class LimitOffsetDialect implements IDialect {

    @Override
    public PageParam resolve(Pageable pageable, boolean mapUnderscoreToCamelCase) {
        return PageParam.ofLimit(pageable.isPaged() ? (long) pageable.getPageSize() : null,
                pageable.isPaged() ? pageable.getOffset() : null,
                resolveOrders(pageable, mapUnderscoreToCamelCase));
    }
}
