package com.tencent.qcloud.tuikit.tuicallengine;

public final class R {
    private R (){}
    public final static class string {
        private string(){}

        public static final int app_name = 0x7f100159;
        public static final int tuicallengine_title_have_a_call_invitation = 0x7f100591;
    }
}
