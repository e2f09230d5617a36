package com.tencent.qcloud.tim.demo.bean;

/**
 * The wallet balance: total, available and frozen.
 */
public class BalanceInfo {
    public double availableBalance;
    public double balance;
    public double frozenBalance;
}
