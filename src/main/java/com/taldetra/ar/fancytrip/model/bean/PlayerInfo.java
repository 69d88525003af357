/*
 * Player profile: identity, contact and place texts, register and login times, register way, a
 * follow flag, level and a String score. It also holds openId, accessToken, uniqueId and wechat
 * strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PlayerInfo {
    public long id;
    public int sex;
    public String nickName;
    public String phone;
    public String realName;
    public String headUrl;
    public String signature;
    public String city;
    public long registerTime;
    public long lastLoginTime;
    public int registerWay;
    public boolean follow;
    public long ctime;
    public long level;
    public String score;

    public String openId;
    public String accessToken;
    public String uniqueId;
    public String wechat;
    public String province;
    public String district;
}
