/*
 * Holds a LinkedList of location labels, created empty so it is not null after construction.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.LinkedList;

public class OrganLocationLabelContent {

    public LinkedList<OrganLocationLabelInfo> infos = new LinkedList<>();
}
