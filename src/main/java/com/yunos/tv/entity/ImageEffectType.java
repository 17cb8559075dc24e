/*
 * Names three cut shapes as constants, with no values or behaviour attached.
 */
package com.yunos.tv.entity;

/**
 * Shape an image is cut to by the image server.
 */
public enum ImageEffectType {
    IMAGE_EFFECT_TYPE_CIRCLE,
    IMAGE_EFFECT_TYPE_RECTANGLE,
    IMAGE_EFFECT_TYPE_REC_CIRCLE
}
