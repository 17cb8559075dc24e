/*
 * Wraps the play-history list, which may arrive as null.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class PlayLogDO {

    /**
     * historyProgramList : null
     */

    public List<HistoryProgramDO> historyProgramList;
}
