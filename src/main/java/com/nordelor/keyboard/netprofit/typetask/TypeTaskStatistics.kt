/*
 * Sends analytics events through the StatisticBase builder. Each function in the companion builds
 * one event with a fixed operation code and sends it at once, with no other fields.
 */
package com.nordelor.keyboard.netprofit.typetask

import com.nordelor.keyboard.statistic.StatisticBase

class TypeTaskStatistics : StatisticBase() {


    companion object sender {

        fun sendWinStatistic() {
            StatisticBase
                .newBuilder()
                .setOperationCode("keyboard_win_f000")
                .build()
                .sendStatistic()
        }

        fun sendDoubleStatistic() {
            StatisticBase
                .newBuilder()
                .setOperationCode("keyboard_double_a000")
                .build()
                .sendStatistic()
        }

        fun sendTypeWinStatistic() {
            StatisticBase
                .newBuilder()
                .setOperationCode("type_win_a000")
                .build()
                .sendStatistic()
        }

        /**
         *  完成一次打字
         */
        fun sendTypeFinishStatistic(){
            // Same build-and-send chain as the other senders; only the operation code differs.
            StatisticBase
                .newBuilder()
                .setOperationCode("type_finish_a000")
                .build()
                .sendStatistic()
        }

    }


}
