/*
 * Callback receiving the AppExitItemInfo of a clicked screen-play item.
 */
package com.yunos.tv.appexit;

public interface IScreenPlayBackItemClick {
	public void onProcessItemClick(AppExitItemInfo itemInfo);
}
