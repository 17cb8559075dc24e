/*
 * A text label, such as a year, together with its list of programs.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class ArtistRelateProgramDO {

    /**
     * 文字信息
     */
    public String year;

    /**
     * 节目列表
     */
    public List<ProgramDO> programList;
}
