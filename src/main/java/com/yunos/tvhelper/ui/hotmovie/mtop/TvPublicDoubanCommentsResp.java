/*
 * Douban comments response whose validation rejects a missing comment list and trims each
 * comment's created_at down to its date part.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvPublicDoubanCommentsResp implements MtopPublic.IMtopDo {
    public List<DoubanCommentDO> comments;

    public String start;

    public String count;

    public String total;

    public TvPublicDoubanCommentsResp() {
    }

    @Override
    public boolean checkValidMtopDo() {
        Pattern pattern = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

        // A null list fails validation; an empty list passes.
        if (this.comments == null) {
            return false;
        }
        // Each created_at must be non-null, because Pattern.matcher throws on null. The first
        // four-digit, dash, digits, dash, digits run replaces the whole value, so a date followed
        // by a time keeps only the date; a value with no match stays unchanged.
        for (final DoubanCommentDO dcdo : this.comments) {
            Matcher matcher = pattern.matcher(dcdo.created_at);
            if (matcher.find()) {
                dcdo.created_at = matcher.group();
            }
        }

        return true;
    }
}
