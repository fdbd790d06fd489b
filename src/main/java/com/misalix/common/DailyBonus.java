/*
 * Declares the daily-bonus contract, which an implementer fills with storage, network and display
 * hooks, plus a helper class that runs a click through them. Offline users get the offline layer;
 * online ones are checked against the server start time for a claim made on the same day.
 */
package com.misalix.common;

import com.misalix.platform.PlatformDC;

/** 每日奖励 */
public interface DailyBonus {
	/** 保存领取记录
	 * @param lastBonusTime 最后领取时间
	 * @param bonusCount 累积天数 */
	public void save(long lastBonusTime, int bonusCount);
	/** 累积天数 0起始*/
	public int getBonusCount();
	/** 最后领取时间 s秒*/
	public long getLastBonusTime();
	/** 有效周期 d 天
	 * <br>超过这个时间,累积奖励清零重新开始 */
	public int getPeriodDays();
	
	/** 转换为离线界面, 显示到离线界面，无法领取奖励，要求用户连接网络,显示联网界面 */
	public void showOfflineLayer();
	/** 网络是否连通 */
	public boolean isNetOpen();
	/** 显示奖励*/
	public void addAward(int index);
	/** 领取奖励 */
	public void onClaim();
	
	public static class DailyBonusUtil {
		static void onclick(DailyBonus o, int index) {
			if(!o.isNetOpen()) {
				o.showOfflineLayer();
				return;
			}
			long start_server_time = PlatformDC.get().getStartServerTime();
			if(isClaimedToday(o, start_server_time)) {
				
			}
		}
		static boolean isClaimedToday(DailyBonus o, long start_server_time) {
			final PlatformDC platform = PlatformDC.get();
			long lastBonusTime = o.getLastBonusTime();
			// Times are in seconds, so dividing by 3600 and then 24 gives a whole-day index; for
			// example, 90000 s falls on day 1.
			if(lastBonusTime<=0) return false;	//从未领取过
			long curtime = start_server_time / 3600 / 24;
			long lastbonustime = lastBonusTime / 3600 / 24;
			//最后领取在今天
			if(curtime == lastbonustime) return true;
			return false;
		}
	}
}
