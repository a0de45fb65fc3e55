/*
 * Limit-offset paging from LimitOffsetDialect, with supportNulls overridden to return true.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class GaussDBDialect extends LimitOffsetDialect {

	/**
	 * 支持 NULLS FIRST|LAST
	 */
	@Override
	public boolean supportNulls() {
		return true;
	}

}
