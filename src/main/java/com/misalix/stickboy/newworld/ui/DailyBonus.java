package com.misalix.stickboy.newworld.ui;

public class DailyBonus
{
	static final long DAY_SECONDS = (60 * 60 * 24);
	
	public static interface BonusIntf
	{
		/**
		 * the current time when check bonus, unit seconds
		 * 
		 * @return
		 */
		public long getCurrentTime();
		/**
		 * the time of the last bonus retrieved, unit seconds
		 * @return
		 */
		public long getLastBonusTime();
		/**
		 * Set the time of the bonus you just retrieved.
		 * @param currentTime - the current time you should also returned in "getCurrentTime"
		 */
		public void onClaimBonus(long currentTime);
		/**
		 * 最大的循环周期
		 * @return
		 */
		public int getPeriodDay();
		/**
		 * 连续第几天奖励了
		 * @return
		 */
		public int getBonusCountDay();
	}
	
	public static boolean isClaimedToday(BonusIntf bi)
	{
		long last = bi.getLastBonusTime();
		boolean claimed = false;
		if (last > 0)
		{
			long current = bi.getCurrentTime();
			// Compares integer day numbers; with epoch seconds, days roll over at UTC midnight. A
			// last time of 0 or less means never claimed.
			claimed = current/DAY_SECONDS == last/DAY_SECONDS;
		}
		return claimed;
	}
	
	/**
	 * 返回连续奖励的天数，连续登录中断时返回0
	 * @param bi
	 * @return
	 */
	public static int getBonusIndex(BonusIntf bi)
	{
		// this/Period == last/Period --> same day
		//  (last+1)/Period == this/Period --> continuously day login
		long last = bi.getLastBonusTime();
		// Keeps the streak if the last claim was today or yesterday: last day 100 and current day
		// 101 give n, day 102 gives 0. Without valid times n is returned unchanged.
		long this_ = bi.getCurrentTime();
		int n = bi.getBonusCountDay();
		if (last >= 0 && this_ > 0)
		{
			System.out.printf("last time=%d, this = %d\n", last, this_);
			long last_day = last/DAY_SECONDS;
			long this_day = this_/DAY_SECONDS;
			if (last_day == this_day || last_day + 1 == this_day)
			{
				return n;
			}
			return 0;
		}
		return n;
	}
	
	public static boolean shouldShowBonus(BonusIntf bb)
	{
		return false;
	}
}
