/*
 * Author of a comment: name, avatar, user id and signature.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class CommentUserDO {
    public String name;
    public String avatar;
    public String uid;
    public String signature;
}
