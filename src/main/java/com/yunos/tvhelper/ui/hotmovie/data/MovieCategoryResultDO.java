/*
 * The list of categories returned for a category query.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class MovieCategoryResultDO {
    public List<MovieCategoryDO> categoryList;
}
