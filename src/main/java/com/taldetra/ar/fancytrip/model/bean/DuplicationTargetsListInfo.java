/*
 * Response for a dup's targets, each paired with its list of roles, plus a resources list that
 * starts as an empty LinkedList rather than null.
 */
package com.taldetra.ar.fancytrip.model.bean;

import com.taldetra.ar.fancytrip.resource.ResNodeInfo;

import java.util.LinkedList;
import java.util.List;

public class DuplicationTargetsListInfo {
    public long dupId;

    public class TargetsRelationsInfo {
        public DupTargetInfo target;
        public List<DupRoleInfo> roles;
    }

    public List<TargetsRelationsInfo> data;

    /**
     * Returns the list object itself, not a copy, so changes made by the caller show up here.
     */
    public List<ResNodeInfo> getResources() {
        return resources;
    }

    public List<ResNodeInfo> resources = new LinkedList<>();

    public int errorCode;
    public String error;
    public boolean success;
}
