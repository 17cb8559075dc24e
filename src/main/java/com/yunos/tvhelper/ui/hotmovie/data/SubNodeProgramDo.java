/*
 * One page of programs; the paging fields are package-private.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class SubNodeProgramDo {
    public List<ProgramDO> programList;
    int curPage;
    int total;
    int totalPage;
    boolean hasNext;
}
