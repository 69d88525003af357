/*
 * Pairs a guideId with a guideTitle, both strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PostStrategy {

    public String guideId;
    public String guideTitle;
}
