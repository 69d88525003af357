/*
 * Login code response: data holds the code and a statusMsg, beside the success and error fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class LoginCodeRequest {

    public Code data;

    public boolean success;
    public String error;
    public int errorCode;

    public class Code {
        public String code;
        public String statusMsg;
    }
}
