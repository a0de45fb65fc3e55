/*
 * Declares MyBatis queries over user rows that take a Spring Data Pageable or Sort and return a
 * Page or a plain List. Several names are overloaded, one form paging and one only sorting.
 * MyBatis keys statements by method name, so each overload pair shares one statement.
 */
package io.github.beltevia.mybatis.pagination.test.mapper;

import io.github.beltevia.mybatis.pagination.test.dto.UserSearch;
import io.github.beltevia.mybatis.pagination.test.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@Mapper
public interface UserMapper {

  Page<User> userPage(Pageable pageable);

  Page<User> userPageNoWhere(Pageable pageable);

  Page<User> selectUserPage(Pageable pageable);

  List<User> selectUserPage(Sort sort);

  Page<User> searchUserPage(UserSearch userSearch, Pageable pageable);

  List<User> searchUserPage(UserSearch userSearch, Sort sort);

  Page<User> findByIds(@Param("ids") List<Long> ids, Pageable pageable);

  List<User> findByIds(@Param("ids") List<Long> ids, Sort sort);

  @Select("select * from T_USER")
  @ResultMap("UserResultMap")
  List<User> searchUserPage2(UserSearch userSearch, Pageable pageable);

  @Select("select * from T_USER")
  @ResultMap("UserResultMap")
  Page<User> searchUserPage3(UserSearch userSearch, Pageable pageable);
}
