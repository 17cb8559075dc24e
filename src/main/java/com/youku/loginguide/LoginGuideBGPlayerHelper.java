/*
 * Lazily creates a LoginGuideBGPlayerWrapper on the first getInstance call and returns that stored
 * object on later calls.
 */
package com.youku.loginguide;

import com.youku.phone.homecms.guide.LoginGuideBGPlayerWrapper;

/**
 * <p>登录引导背景视频播放辅助类</p>
 */
public class LoginGuideBGPlayerHelper {

    public static LoginGuideBGPlayerWrapper instance;

    public static LoginGuideBGPlayerWrapper getInstance() {
        if (instance == null) {
            instance = new LoginGuideBGPlayerWrapper();
        }
        return instance;
    }

}
