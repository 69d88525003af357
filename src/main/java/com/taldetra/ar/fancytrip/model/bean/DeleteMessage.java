/*
 * Holds results for MsgDelete and MsgDeleteAll, both typed as the same inner class with success,
 * error and errorCode.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DeleteMessage {

    public MsgDelete MsgDelete;

    public MsgDelete MsgDeleteAll;

    public class MsgDelete {
        public boolean success;
        public String error;
        public int errorCode;
    }


}
