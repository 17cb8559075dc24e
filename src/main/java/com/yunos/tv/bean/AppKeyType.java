/*
 * Three constant box kinds, carrying no data of their own.
 */
package com.yunos.tv.bean;

/**
 * Kind of TV box the app runs on, which picks its app key.
 */
public enum AppKeyType {
    MAGIC,
    OTT,
    DVB
}
