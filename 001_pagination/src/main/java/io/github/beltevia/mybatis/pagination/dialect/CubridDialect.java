/*
 * Uses the inherited LimitOffsetDialect paging and keeps the default supportNulls answer.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class CubridDialect extends LimitOffsetDialect {
}
