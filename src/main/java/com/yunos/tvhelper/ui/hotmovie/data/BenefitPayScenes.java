/*
 * A list of benefit scenes offered for payment.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class BenefitPayScenes {

    public ArrayList<BenefitScene> scenes;
}
