/*
 * Holds two RequestDate results, getManualList and getManualView, each with untyped data, an error
 * code and a success flag.
 */
package com.taldetra.ar.fancytrip.model.bridges;

public class StrategyRequestBase {

    public  RequestDate getManualList;
    public RequestDate getManualView;
}
