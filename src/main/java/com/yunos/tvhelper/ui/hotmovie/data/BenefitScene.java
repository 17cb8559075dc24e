/*
 * One named scene with the benefit components shown in it.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class BenefitScene {
    public String scene;
    public ArrayList<BenefitComponent> components;
}
