/*
 * Holds a list of settings, each made up of a key, a value and a description string.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class appSettingFTP {
    public List<appSetting> data;

    public class appSetting{
        public String desc;
        public String key;
        public String value;
    }
}
