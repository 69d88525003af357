/*
 * Location label implementing LabelInfo: keyed by locationId, with an article id, logo url, title,
 * text and a linked location object.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class OrganLocationLabelInfo implements LabelInfo {
    public long locationId;
    public long articleId;
    public String logoUrl;
    public String title;
    public String text;

    public DupLocationInfo locationInfoRef;

    /**
     * Does nothing; the label keeps its fields as they are.
     */
    @Override
    public void TransformData() {

    }

    @Override
    public long GetId() {
        return locationId;
    }
}
