/*
 * Carries a list of ids and a single Id string.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class UnityData {
    public List<String> ids;
    public String	Id; //用于景点故事的Id

}
