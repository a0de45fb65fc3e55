/*
 * Offset-fetch paging inherited from OffsetFetchDialect, with supportNulls overridden to return
 * true.
 */
package io.github.beltevia.mybatis.pagination.dialect;

public class OracleDialect extends OffsetFetchDialect {

	@Override
	public boolean supportNulls() {
		return true;
	}

}
