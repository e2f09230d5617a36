/*
 * Holds one gift's picture resource id, display name and price.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

public class GiftItem {
    public int resId;
    public String name;
    public int price;
}
