/*
 * Wraps one nested result whose success flag, error code and integer data are reached through the
 * unReadMsg field.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class UnreadPlayerSystemMessageAgent {
    public UnReadMsgObject unReadMsg;

    public class UnReadMsgObject {
        public boolean success;
        public int errorCode;
        public int data;
    }
}
