package com.nordelor.keyboard.ad.adsdk.bean;

/**
 * The fields are package-private and have no accessors, so only code in this package can read
 * them.
 */
public class AdIntervalConfig {

    int maxLoadCount;//接口调用次数上限

    int minIntervalMs;//最小展示间隔

    int maxRequestCount;//一轮接口调用内的请求次数上限

    int maxClickCount;//一轮接口调用内的点击次数上限

    int maxShowCount;//一轮接口调用内的展示次数上限

    int firstDelay;//位置初始化后，广告拉取的初始延迟

    int retryDelay;//广告接口请求失败后的重试间隔

}
