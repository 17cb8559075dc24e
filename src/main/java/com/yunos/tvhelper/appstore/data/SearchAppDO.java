/*
 * Carries one app search result as public string fields covering pricing, logos, download counts,
 * version, developer, permissions and ratings. Only isValid inspects them. It tests a fixed subset
 * in order and rewrites logo through AsHttpUtil.purifyUrl once the first four checks pass.
 */
package com.yunos.tvhelper.appstore.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.http.AsHttpUtil;

public class SearchAppDO {
    public String uniqIdentity;        //应用标识
    public String name ;                 // : 应用名
    public String price ;                //: 应用价格
    public String discount ;            //: 打折额度
    public String discountType ;     //: 打折类型
    public String shortName ;           //: 应用短名
    public String appId ;             //: 应用Id
    public String logo ;                //: 应用小图标
    public String bigLogo ;             //: 应用大图标
    public String mediumLogo ;          //: 应用中等图标
    public String originalLogo ;        //: 应用原始图标
    public String downloadTimes ;      //: 下载次数
    public String downloadTimesLevel ; //: 下载次数等级
    public String size ;                //: 应用大小
    public String ver ;                 //: 应用版本
    public String verCode ;              //: 应用版本号
    public String lable ;                //: 标签
    public String type ;                //: 应用类型
    public String intro ;                //: 简介
    public String developer ;            //: 开发者
    public String appResAddr ;           //: 下载地址
    public String permission ;           //: 权限
    public String grade ;                //: 应用评分
    public String commentCount ;         //: 评论数目
    public String redPackets ;           //: 红包金额(分)
    public String currentPrice ;         //: 当前价格
    public String currentStatus ;  		 //: 是否已购买


    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Checks appId, name, uniqIdentity and logo, then downloadTimes and downloadTimesLevel; each
     * failure logs only its own field and stops the remaining checks. Price, size, version and the
     * other fields are never checked.
     */
    public boolean isValid() {

        boolean bSucc = false;
        if (!StrUtil.isValidStr(this.appId)) {
            LogEx.e(tag(), "invalid appId");
        } else if (!StrUtil.isValidStr(this.name)) {
            LogEx.e(tag(), "invalid name");
        } else if (!StrUtil.isValidStr(this.uniqIdentity)) {
            LogEx.e(tag(), "invalid uniqIdentity");
        } else if (!StrUtil.isValidStr(this.logo)) {
            LogEx.e(tag(), "invalid logo");
        } else {
            // logo is purified before the download fields are checked. For example, with appId,
            // name, uniqIdentity and logo valid but downloadTimes invalid, isValid returns false
            // yet logo has already been rewritten.
            this.logo = AsHttpUtil.purifyUrl(this.logo);
            if (!StrUtil.isValidStr(this.downloadTimes)) {
                LogEx.e(tag(), "invalid downloadTimes");
            } else if (!StrUtil.isValidStr(this.downloadTimesLevel)) {
                LogEx.e(tag(), "invalid downloadTimesLevel");
            } else {
                bSucc = true;
            }
        }
        return bSucc;
    }

}
