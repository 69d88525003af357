/*
 * Response listing StrategyCollection entries, with a public success flag and private error
 * fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class CollectionStrategy {
    public boolean success;
    private String error;
    private int errorCode;
    public List<StrategyCollection> data;

}
