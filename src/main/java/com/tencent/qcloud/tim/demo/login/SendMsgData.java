package com.tencent.qcloud.tim.demo.login;

/**
 * Reply of the send-SMS-code request: { data: { messageId } }.
 */
public class SendMsgData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String messageId;

        public String getMessageId() {
            return messageId;
        }
    }
}
