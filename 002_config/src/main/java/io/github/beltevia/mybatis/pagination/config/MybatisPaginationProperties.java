/*
 * Binds the `mybatis.pagination.*` settings for the auto-configuration. With nothing set,
 * pagination is off, the dialect is MySQL, underscore-to-camel-case mapping is on, the aspect is
 * off and the scope implementation is `DEFAULT`. `DialectType` ties each configurable dialect name
 * to a dialect class. The auto-configuration creates that class through its no-argument
 * constructor, so every listed class needs one. Only `enabled=true` makes the auto-configuration
 * register anything at all.
 */
package io.github.beltevia.mybatis.pagination.config;

import io.github.beltevia.mybatis.pagination.dialect.ClickHouseDialect;
import io.github.beltevia.mybatis.pagination.dialect.CockroachDialect;
import io.github.beltevia.mybatis.pagination.dialect.CubridDialect;
import io.github.beltevia.mybatis.pagination.dialect.DB2Dialect;
import io.github.beltevia.mybatis.pagination.dialect.DMDialect;
import io.github.beltevia.mybatis.pagination.dialect.DerbyDialect;
import io.github.beltevia.mybatis.pagination.dialect.GaussDBDialect;
import io.github.beltevia.mybatis.pagination.dialect.H2Dialect;
import io.github.beltevia.mybatis.pagination.dialect.HSQLDialect;
import io.github.beltevia.mybatis.pagination.dialect.HanaDialect;
import io.github.beltevia.mybatis.pagination.dialect.IDialect;
import io.github.beltevia.mybatis.pagination.dialect.KingbaseDialect;
import io.github.beltevia.mybatis.pagination.dialect.MariaDBDialect;
import io.github.beltevia.mybatis.pagination.dialect.MySqlDialect;
import io.github.beltevia.mybatis.pagination.dialect.OceanBaseDialect;
import io.github.beltevia.mybatis.pagination.dialect.OracleDialect;
import io.github.beltevia.mybatis.pagination.dialect.PolarDBDialect;
import io.github.beltevia.mybatis.pagination.dialect.PostgreDialect;
import io.github.beltevia.mybatis.pagination.dialect.SQLServerDialect;
import io.github.beltevia.mybatis.pagination.dialect.SQLiteDialect;
import io.github.beltevia.mybatis.pagination.dialect.SybaseDialect;
import io.github.beltevia.mybatis.pagination.dialect.TiDBDialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * mybatis分页功能配置
 *
 */
@Getter
@Setter
/*
@ConfigurationProperties的目的是把properties配置文件或者是yml配置文件转化为bean（JavaBean）来使用
prefix/value 都是用来设置配置文件中的属性前缀
*/
@ConfigurationProperties(prefix = "mybatis.pagination")
public class MybatisPaginationProperties {
    /**
     * 默认不开启分页
     */
    private boolean enabled = false;

    /**
     * 数据库方言，默认mysql
     */
    private DialectType dialect = DialectType.MYSQL;

    /**
     * 自动开启驼峰
     */
    private boolean mapUnderscoreToCamelCase = true;

    /**
     * 是否开启分页切面
     */
    private boolean enableAspect = false;

    /**
     * PageableScope实现方式
     */
    private PageableScope.Impl scopeImpl = PageableScope.Impl.DEFAULT;

    /**
     * 支持的数据库方言类型
     */
    public enum DialectType {
        /**
         * Each constant name is a value accepted for `mybatis.pagination.dialect`. For example,
         * `dialect: postgre` binds to `POSTGRE` and so selects `PostgreDialect`. A database whose
         * constant is not listed here cannot be chosen through properties.
         */
        MYSQL(MySqlDialect.class),
        POSTGRE(PostgreDialect.class),
        SQLSERVER(SQLServerDialect.class),
        H2(H2Dialect.class),
        ORACLE(OracleDialect.class),
        MARIADB(MariaDBDialect.class),
        DB2(DB2Dialect.class),
        DM(DMDialect.class),
        KINGBASE(KingbaseDialect.class),
        OCEANBASE(OceanBaseDialect.class),
        TIDB(TiDBDialect.class),
        GAUSSDB(GaussDBDialect.class),
        SQLITE(SQLiteDialect.class),
        SYBASE(SybaseDialect.class),
        DERBY(DerbyDialect.class),
        CLICKHOUSE(ClickHouseDialect.class),
        POLARDB(PolarDBDialect.class),
        HANA(HanaDialect.class),
        HSQL(HSQLDialect.class),
        CUBRID(CubridDialect.class),
        COCKROACH(CockroachDialect.class);

        /**
         * Lombok generates `getDialectClass()`, which the auto-configuration calls to find the
         * class to instantiate.
         */
        @Getter
        private final Class<? extends IDialect> dialectClass;

        /**
         * Only the class is stored here, so no dialect object exists until the interceptor bean is
         * built.
         */
        DialectType(Class<? extends IDialect> dialectClass) {
            this.dialectClass = dialectClass;
        }
    }
}
