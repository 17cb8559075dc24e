package com.yunos.tvhelper.appstore.data;

public class InfoOfPosition {
    /**
	 * 视觉槽位类型
	 */
	public int positionType;
	
	public String name;
	
	/**
	 * 如果视觉变化 new字样 
	 */
	public String label;
	
	/**
	 * 平移stand 图片
	 */
	public String normalIcon;
	
	/**
	 * animationIcon 图片
	 */
	public String animationIcon;
	
	/**
	 * 策略推荐碎片位置
	 */
	public int position;

	/**
	 * Always returns true because no field is checked, so this gives callers no filtering.
	 */
	public boolean isValid() {
        return true;
	}
}
