/*
 * Login response carrying a PlayerInfo in data, plus the status fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class LoginUserRequest {

    public PlayerInfo data;

    public boolean success;
    public String error;
    public int errorCode;


}
