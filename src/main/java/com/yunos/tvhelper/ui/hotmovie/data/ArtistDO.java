/*
 * Plain data holder for one person: name, id, picture URL and identity strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.List;

public class ArtistDO {
    public String name;

    public String personId;

    public String picUrl;

    // 演员角色名称
    public List<String> identityList;
}
