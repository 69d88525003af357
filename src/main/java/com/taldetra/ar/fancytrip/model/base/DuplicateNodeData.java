/*
 * Plain data holder pairing a numeric id and int type with a name and a description.
 */
package com.taldetra.ar.fancytrip.model.base;

public class DuplicateNodeData {
    public long id;
    public String name;
    public String desc;
    public int type;
}
