/*
 * Older player profile shape with snake_case names. Its times and birthday are int fields, its qq
 * is a long, and its score is an int rather than the String that PlayerInfo uses.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PlayerInfoOld {
    public long qq;
    public String openid;
    public String email;
    public int level;
    public int options;
    public int last_login_time;
    public int sex;
    public int birthday;
    public String city;
    public String province;
    public String wechat;
    public String realname;
    public String nickname;
    public String cellphone;
    public String signature;
    public int score;
    public int register_way;
    public int register_time;
    public String head_imgurl;
    public String weibo;
}
