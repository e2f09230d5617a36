// Stand-in for tuicore (the real one can't be had here): options of TUILogin.login (none are read).
package com.tencent.qcloud.tuicore;

public class TUILoginConfig {

    public TUILoginConfig() {
    }
}
