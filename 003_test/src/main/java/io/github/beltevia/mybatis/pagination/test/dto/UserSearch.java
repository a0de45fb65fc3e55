package io.github.beltevia.mybatis.pagination.test.dto;

import lombok.Data;

/**
 * Search filter: a set userName matches users whose name contains it.
 */
@Data
public class UserSearch {

  /**
   * Matched as a substring, so "nobody" finds no user in the test data.
   */
  private String userName;
}
