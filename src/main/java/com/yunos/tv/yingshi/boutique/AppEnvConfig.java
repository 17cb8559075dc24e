/*
 * A single global, mutable switch that is false until some code sets it.
 */
package com.yunos.tv.yingshi.boutique;

/**
 * How the app runs: lite mode drops the heavier features on weak devices.
 */
public class AppEnvConfig {
    public static boolean isLiteMode = false;
}
