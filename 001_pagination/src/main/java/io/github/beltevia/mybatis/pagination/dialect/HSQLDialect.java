package io.github.beltevia.mybatis.pagination.dialect;

/**
 * 不使用 NULLS FIRST/LAST 语法
 */
public class HSQLDialect extends LimitOffsetDialect {
}
