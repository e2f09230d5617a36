/*
 * Holds the three strings read from a recharge order reply.
 */
package com.tencent.qcloud.tim.demo.alipay;

public class OrderInfo {
    public String pageUrl;
    public String bills;
    public String outThreadNo;
}
