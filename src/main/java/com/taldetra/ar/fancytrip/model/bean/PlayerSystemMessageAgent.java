/*
 * Response for getMsgList: status fields, with errorCode held as a String, and a list of system
 * messages. Each message has string id, uid and fuid, a nickname, sex, head image url, province,
 * city and district, plus a status, a type and a param string.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class PlayerSystemMessageAgent {

    public GetMsgList getMsgList;

    public class GetMsgList {
        public boolean success;
        public String error;
        public String errorCode;


        public List<PlayerSysMessageInfo> data;


    }


    public class PlayerSysMessageInfo {

        public String id;
        public String uid;
        public String fuid;
        public String nickname;
        public int sex;
        public String head_imgurl;
        public String province;
        public String city;
        public String district;
        public int status;
        public int type;
        public String param;
    }
}
