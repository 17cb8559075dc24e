/*
 * One comment with its ids, useful count, creation time, text, author and rating, mostly kept as
 * strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class DoubanCommentDO {
    public String id;
    public String subject_id;
    public String useful_count;
    public String created_at;
    public String content;
    public CommentUserDO author;
    public RatingDO rating;
}
