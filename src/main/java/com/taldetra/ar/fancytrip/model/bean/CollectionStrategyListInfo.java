/*
 * Wraps one CollectionStrategy response under the field name getPackgeStrategy.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class CollectionStrategyListInfo {
    public  CollectionStrategy getPackgeStrategy;
}
