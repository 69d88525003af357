package com.taldetra.ar.fancytrip.model.bean;

/**
 * Implementations choose which field serves as the id: locationId or pid.
 */
public interface LabelInfo {
    long GetId();
    void TransformData(); //use for  id to sid or other
}
