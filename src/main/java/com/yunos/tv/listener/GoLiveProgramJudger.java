/*
 * Hook that decides, for a single ProgramRBO, whether it counts as live.
 */
package com.yunos.tv.listener;

import com.yunos.tv.entity.ProgramRBO;

/**
 * Tells whether a programme is a live broadcast (the live module registers one).
 */
public interface GoLiveProgramJudger {
    boolean isGoliveProgram(ProgramRBO program);
}
