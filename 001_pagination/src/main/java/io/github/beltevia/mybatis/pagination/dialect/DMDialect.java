/*
 * Offset-fetch paging inherited from OffsetFetchDialect, with supportNulls overridden to return
 * true.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class DMDialect extends OffsetFetchDialect {

	/**
	 * 支持 NULLS FIRST|LAST
	 */
	@Override
	public boolean supportNulls() {
		return true;
	}
}
