/*
 * Each method sends one statistic event, built by StatisticBase with a fixed operation code and
 * nothing else set. No state is kept, so callers choose when each event fires and how often.
 */
package com.nordelor.keyboard.netprofit.card

import com.nordelor.keyboard.statistic.StatisticBase

object CardGameStatistic {
  /**
   * 上报（进入）金币卡页
   */
  fun sendCardStatistic() {
    // Each call builds a new statistic and sends it straight away.
    StatisticBase.newBuilder().setOperationCode("card_a000").build().sendStatistic()
  }

  /**
   * 上报进行一次金币卡游戏
   */
  fun sendPlayCardStatistic() {
    StatisticBase.newBuilder().setOperationCode("play_card_a000").build().sendStatistic()
  }


  /**
   * 上报金币卡页现获得
   */
  fun sendCardFStatistic() {
    StatisticBase.newBuilder().setOperationCode("card_f000").build().sendStatistic()
  }

  /**
   * 上报翻倍的统计
   */
  fun sendCardDoubleStatistic() {
    StatisticBase.newBuilder().setOperationCode("card_double_a000").build().sendStatistic()
  }

  /**
   * 上报关闭的统计
   */
  fun sendCardCloseStatistic() {
    StatisticBase.newBuilder().setOperationCode("card_close_a000").build().sendStatistic()
  }
}
