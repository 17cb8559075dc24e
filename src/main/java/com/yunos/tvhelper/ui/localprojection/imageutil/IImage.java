package com.yunos.tvhelper.ui.localprojection.imageutil;

/**
 * One image of an IImageList. No caller reads an image's members, so it declares none.
 */
public interface IImage {
}
