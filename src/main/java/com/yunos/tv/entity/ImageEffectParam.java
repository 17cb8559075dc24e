/*
 * Builds a size suffix to append to an image URL, picking one of two formats by which host
 * substring the URL contains.
 */
package com.yunos.tv.entity;

/**
 * 根据ImageEffectType类型返回图片对应的拼接URI
 */
public class ImageEffectParam {

    // 根据不同的类型返回不同的图片效果
    public static String getImageEffectParam(String url,ImageEffectType imageEffectType, int width, int height) {
        // Stays empty for a null or empty url, for REC_CIRCLE, for a null or unhandled type, and
        // for a url matching neither host pair. Example: a circle request with width 200 on the
        // first host pair gives "@200w_200h|100-1ci.png", and height is ignored for circles.
        String param = "";
        if (url == null || url.length() == 0) {
            return "";
        }

        if (imageEffectType == ImageEffectType.IMAGE_EFFECT_TYPE_CIRCLE) {
            if (url.contains("galitv.alicdn.com") || url.contains("cn-vmc-images.alicdn.com")) {
                param = "@" + width + "w_" + width + "h|" + width/2 + "-1ci.png";
            } else if (url.contains("aecpm.alicdn.com") || url.contains("taobaocdn.com")) {
                param = "_" + width + "x" + width + "co0.jpg";
            }
        } else if (imageEffectType == ImageEffectType.IMAGE_EFFECT_TYPE_RECTANGLE) {
            if (url.contains("galitv.alicdn.com") || url.contains("cn-vmc-images.alicdn.com")) {
                param = "@" + width + "w_" + height + "h_1e_1c";
            } else if (url.contains("aecpm.alicdn.com") || url.contains("taobaocdn.com")) {
                param = "_" + width + "x" + height + ".jpg";
            }
        } else if (imageEffectType == ImageEffectType.IMAGE_EFFECT_TYPE_REC_CIRCLE) {
        }
        return param;
    }
}
