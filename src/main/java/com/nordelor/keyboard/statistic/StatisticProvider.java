package com.nordelor.keyboard.statistic;

/**
 * Makes statistic records and sends them (StatisticManager).
 */
public interface StatisticProvider {

    StatisticBean.Builder newActionBuilder();

    StatisticBean.Builder newUserBuilder();

    void dispatch(StatisticBean bean);
}
