/*
 * The two outcomes a compliance lookup can report, carried by RetData.
 */
package com.yunos.alitvcompliance.types;

/**
 * How a compliance lookup was answered: from the compliance maps, or by falling back to the input.
 */
public enum RetCode {
    Success,
    Default
}
