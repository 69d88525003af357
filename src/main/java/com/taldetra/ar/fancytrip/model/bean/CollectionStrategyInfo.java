/*
 * Result of doCollection: a success flag and an errcode typed only as Object.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class CollectionStrategyInfo {
    public doCollection doCollection;


    public class doCollection {
        public boolean success;
        public Object errcode;
    }
}
