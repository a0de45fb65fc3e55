/*
 * Uses the inherited OffsetFetchDialect paging and keeps the default supportNulls answer.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class SQLServerDialect extends OffsetFetchDialect {
}
