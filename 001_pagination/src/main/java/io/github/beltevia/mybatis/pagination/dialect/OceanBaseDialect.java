/*
 * Limit-offset paging from LimitOffsetDialect, with supportNulls overridden to return true.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class OceanBaseDialect extends LimitOffsetDialect {

	@Override
	public boolean supportNulls() {
		return true;
	}
}
