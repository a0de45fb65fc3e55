/*
 * Implements IDialect directly with the same fetch-style resolution as OffsetFetchDialect: offset
 * first, then page size, both null when unpaged. It also answers true to supportNulls.
 */
package io.github.beltevia.mybatis.pagination.dialect;

import org.springframework.data.domain.Pageable;

public class SybaseDialect implements IDialect {

    @Override
    public PageParam resolve(Pageable pageable, boolean mapUnderscoreToCamelCase) {
        return PageParam.ofFetch(pageable.isPaged() ? pageable.getOffset() : null,
                pageable.isPaged() ? (long) pageable.getPageSize() : null,
                resolveOrders(pageable, mapUnderscoreToCamelCase));
    }

    @Override
    public boolean supportNulls() {
        return true;
    }
}
