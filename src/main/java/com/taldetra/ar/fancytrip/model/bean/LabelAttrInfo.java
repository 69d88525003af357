/*
 * Label attribute: a numeric id, a name and an int status.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class LabelAttrInfo {
    public long id;

    public String name;
    public int status;
}
