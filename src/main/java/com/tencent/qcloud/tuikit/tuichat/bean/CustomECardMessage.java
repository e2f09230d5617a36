/*
 * Plain serializable payload for a business-card message, parsed from JSON by Gson.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomECardMessage implements Serializable {
    public String businessID = "e_card";

    public String avatarUrl;
    public String id;
    public String name;
}
