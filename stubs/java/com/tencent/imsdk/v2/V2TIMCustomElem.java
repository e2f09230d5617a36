// Stand-in for the IM SDK (the real one can't be had here): the app-defined bytes of a custom message.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    private byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** Changes the data; V2TIMMessageManager.modifyMessage then tells the listeners. */
    public void setData(byte[] data) {
        this.data = data;
    }
}
