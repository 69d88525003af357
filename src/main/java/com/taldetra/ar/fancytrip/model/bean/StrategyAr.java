/*
 * Holds label text, a star value and two ids: a String Id and a long id.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class StrategyAr {
    public String Id;
    public String labelDescs;
    public long star;
    public long id;
}
