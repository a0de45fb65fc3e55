/*
 * Runs the pagination plugin end to end in the MybatisApp context against a table of five users.
 * Methods returning Page get a count and a sorted, limited query, while list methods take a Sort
 * or a Pageable without counting. Further cases check that foreach bindings survive the rewrite,
 * that sort text which is not a column leaves the SQL alone, and that a direct six-argument
 * executor query is paged and cached per page.
 */
package io.github.beltevia.mybatis.pagination.test;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.beltevia.mybatis.pagination.scope.PageableScope;
import io.github.beltevia.mybatis.pagination.scope.ScopeType;
import io.github.beltevia.mybatis.pagination.test.dto.UserSearch;
import io.github.beltevia.mybatis.pagination.test.entity.User;
import io.github.beltevia.mybatis.pagination.test.mapper.UserMapper;

import java.util.List;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@SpringBootTest(classes = MybatisApp.class)
class MybatisAppTest {

  @Autowired
  private UserMapper userMapper;

  @Autowired
  private SqlSessionFactory sqlSessionFactory;

  @Test
  void pageRunsCountThenSortedPage() {
    // The names are alice, Bob, carol, Dave and eve. A plain ascending sort puts the capitalised
    // Bob and Dave first, so this first page of two is those names, and the total counts all five
    // rows.
    Page<User> page = userMapper.userPage(PageRequest.of(0, 2, Sort.by("userName")));
    assertThat(page.getContent()).extracting(User::getUserName).containsExactly("Bob", "Dave");
    assertThat(page.getTotalElements()).isEqualTo(5);
  }

  @Test
  void sortedListFollowsTheSort() {
    // With ignoreCase, capitalised and lowercase names interleave in alphabetical order.
    assertThat(userMapper.selectUserPage(Sort.by(Sort.Order.asc("userName").ignoreCase())))
        .extracting(User::getUserName).containsExactly("alice", "Bob", "carol", "Dave", "eve");
    assertThat(userMapper.selectUserPage(Sort.by(Sort.Direction.DESC, "id")))
        .extracting(User::getId).containsExactly(5L, 4L, 3L, 2L, 1L);
  }

  @Test
  void pagedListRunsNoCount() {
    // A Pageable on a List method only limits the rows: no _COUNT statement is registered for it.
    assertThat(userMapper.searchUserPage2(new UserSearch(), PageRequest.of(0, 2))).hasSize(2);
    assertThat(sqlSessionFactory.getConfiguration()
        .hasStatement(UserMapper.class.getName() + ".searchUserPage2_COUNT")).isFalse();
  }

  @Test
  void foreachBindingsSurviveTheRewrite() {
    // Four ids match. Page 1 of size 2, sorted by id, skips 1 and 3 and returns 4 and 5, which
    // shows the list parameters still bind alongside the added paging.
    Page<User> page = userMapper.findByIds(List.of(1L, 3L, 4L, 5L), PageRequest.of(1, 2, Sort.by("id")));
    assertThat(page.getContent()).extracting(User::getId).containsExactly(4L, 5L);
    assertThat(page.getTotalElements()).isEqualTo(4);
  }

  @Test
  void noMatchOrUnpagedGivesEmptyContent() {
    UserSearch search = new UserSearch();
    search.setUserName("nobody");
    Page<User> none = userMapper.searchUserPage(search, PageRequest.of(0, 2));
    assertThat(none.getTotalElements()).isZero();
    assertThat(none.getContent()).isEmpty();

    // An unpaged request still counts all five rows, but the content comes back empty.
    Page<User> unpaged = userMapper.userPage(Pageable.unpaged());
    assertThat(unpaged.getTotalElements()).isEqualTo(5);
    assertThat(unpaged.getContent()).isEmpty();
  }

  @Test
  void sortPropertyThatIsNoColumnLeavesTheSql() {
    // A property holding SQL text is no column, so the query runs without that order and returns
    // every row. Sort.unsorted behaves the same.
    assertThat(userMapper.selectUserPage(Sort.by("user_name; drop table T_USER"))).hasSize(5);
    assertThat(userMapper.selectUserPage(Sort.unsorted())).hasSize(5);
  }

  @Test
  void sixArgumentQueryCachesEachPageApart() throws Throwable {
    // The executor is built straight from the configuration, without the mapper proxy, and shares
    // no session with the other tests.
    Configuration configuration = sqlSessionFactory.getConfiguration();
    MappedStatement ms = configuration.getMappedStatement(UserMapper.class.getName() + ".userPage");
    Environment environment = configuration.getEnvironment();
    Executor executor = configuration.newExecutor(
        environment.getTransactionFactory().newTransaction(environment.getDataSource(), null, true));
    try {
      // Both pages use the same executor and therefore the same local cache. Different rows for
      // page 0 and page 1 show that their cache keys differ.
      assertThat(sixArgumentQuery(executor, ms, PageRequest.of(0, 2))).extracting("id").containsExactly(1L, 2L);
      assertThat(sixArgumentQuery(executor, ms, PageRequest.of(1, 2))).extracting("id").containsExactly(3L, 4L);
    } finally {
      // Passing false closes the executor without forcing a rollback.
      executor.close(false);
    }
  }

  // The executor from newExecutor is wrapped by the interceptor, which then sees the six-argument call.
  private static List<Object> sixArgumentQuery(Executor executor, MappedStatement ms, Pageable pageable)
      throws Throwable {
    // The bound SQL and cache key are built from the pageable before the call, because this
    // overload takes them as arguments.
    BoundSql boundSql = ms.getBoundSql(pageable);
    CacheKey cacheKey = executor.createCacheKey(ms, pageable, RowBounds.DEFAULT, boundSql);
    // The query runs inside a COLLECTION scope, which is set only for the duration of this call.
    return PageableScope.runScoped(() -> executor.query(ms, pageable, RowBounds.DEFAULT,
        Executor.NO_RESULT_HANDLER, cacheKey, boundSql), ScopeType.COLLECTION);
  }
}
