// Stub: the signed-in user as the maker's TV passport SDK describes it (not served).
package com.youku.passport;

public class UserInfo {
    public String ytid;
    public String nickname;
    public String avatarUrl;
    public boolean isOttVip;
}
