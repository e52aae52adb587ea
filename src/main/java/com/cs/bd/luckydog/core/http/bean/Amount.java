package com.cs.bd.luckydog.core.http.bean;

/**
 * A sum of money or coins: its type (4 = money with decimals, 5 = coins) and its value.
 */
public interface Amount {
    int getType();

    String getValue();
}
