/*
 * Tracks how many times the card game was played today and when it was last played, storing both
 * in GeneralPreferences. hasReachedMaxPlayTimes is the only place that resets the daily counter to
 * 0 when the stored last-play time falls on a different day, so it must run before
 * getTodayPlayTimes or getRemainingTimes give a count for the current day. setLastPlayTime and
 * increasePlayTimes record a play.
 */
package com.nordelor.keyboard.netprofit.card

import com.nordelor.keyboard.frame.GeneralPreferences
import com.sylario.coolkeyboard.base.utils.DateUtils

/**
 * 记录卡牌游戏记录类
 *
 */
object CardGamePlayRecord {
  /**
   * Daily limit shared by the limit check and the remaining-count calculation.
   */
  private const val MAX_PLAY_TIMES = 50
  private const val KEY_TODAY_PLAY_TIMES = "key_card_game_today_play_times"
  private const val KEY_LAST_PLAY_TIME =
    "key_card_game_last_play_time"

  fun getTodayPlayTimesKey(): String {
    return KEY_TODAY_PLAY_TIMES
  }

  /**
   * 当天次数已用完（或时间未知）时返回 true
   */
  fun hasReachedMaxPlayTimes(now: Long?): Boolean {
    return if (now == null)
      true
    else {
      val lastPlayTime = GeneralPreferences.getInstance().getLong(
          KEY_LAST_PLAY_TIME, 0L)
      if (!DateUtils.isSameDay(now, lastPlayTime)) {
        //当天未玩过
        GeneralPreferences.getInstance()
            .setInt(KEY_TODAY_PLAY_TIMES, 0)
      }
      val todayTimes = GeneralPreferences.getInstance().getInt(
          KEY_TODAY_PLAY_TIMES, 0)
      todayTimes >= MAX_PLAY_TIMES

    }
  }

  fun getTodayPlayTimes(): Int {
    return GeneralPreferences.getInstance().getInt(
        KEY_TODAY_PLAY_TIMES, 0)
  }

  fun setLastPlayTime(time: Long?) {
    if (time != null) {
      GeneralPreferences.getInstance().setLong(
          KEY_LAST_PLAY_TIME, time)
    }
  }

  /**
   * 获得当天剩余的玩的次数
   */
  fun getRemainingTimes(): Int {
    // Example: after 12 plays today this returns 38; it reads the stored count without the day
    // reset.
    return MAX_PLAY_TIMES - getTodayPlayTimes()
  }

  /**
   * Read-then-write with no cap, so the stored count can keep rising past MAX_PLAY_TIMES.
   */
  fun increasePlayTimes() {
    GeneralPreferences.getInstance().setInt(KEY_TODAY_PLAY_TIMES, getTodayPlayTimes() + 1)
  }
}
