/*
 * Groups an organ and a dup with lists of locations, structures, roles and targets. All four lists
 * start as empty LinkedLists, so they are never null after construction.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.LinkedList;
import java.util.List;

public class OrganContentInfo {

    public OrganInfo organ;
    public DupInfo dup;

    public List<DupLocationInfo> locations = new LinkedList<>();
    public List<DupStructureInfo> structures = new LinkedList<>();
    public List<DupRoleInfo> roles = new LinkedList<>();
    public List<DupTargetInfo> targets = new LinkedList<>();
}
