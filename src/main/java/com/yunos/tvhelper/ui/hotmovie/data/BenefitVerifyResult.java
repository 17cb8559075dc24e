/*
 * Verification outcome kept as a string, unlike the boolean in BenefitModel.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class BenefitVerifyResult {
    public String verifySuccess;
}
