/*
 * Plain data holder for one exit-screen recommendation, filled by AppExitDao.parseDatas; area and
 * genre hold plain text or JSON array text, and ruleTitle is reassigned on each random pick.
 */
package com.yunos.tv.appexit;

import java.util.ArrayList;

public class AppExitItemInfo {
	public String title; // 推荐服务标题
	public String subTitle;
	public String tipString;
	public String bgPic;// 背景图
	public String name;
	public String area;// list
	public String genre;// list
	public String year;	
	public String showTotalVv;// 更多播放
	public String adUrl;
	public String programId;
	public String score;// 评分
	public String ruleTitle;// 一组被随机的标题之一
	public ArrayList<String> ruleTitleList;
	public String showType;
	public boolean bIsFromDetail = false;
	public boolean bIsAdInfo = false;
}
