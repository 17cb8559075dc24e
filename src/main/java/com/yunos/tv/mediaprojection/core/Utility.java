package com.yunos.tv.mediaprojection.core;

/**
 * Helpers of the projection protocol: the same ones the local projection uses.
 */
public class Utility extends com.yunos.tvhelper.localprojection.biz.core.Utility {
}
