/*
 * Wraps the whetherCollection result in PraisePostcard's success, error and boolean data shape.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class CollectionStrategyStatus {
    public PraisePostcard whetherCollection;
}
