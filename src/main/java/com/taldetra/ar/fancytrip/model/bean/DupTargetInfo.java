/*
 * Describes one target in a dup: its own id, dup_id and res_id, name, desc, type, attribs, the
 * vf_name and vf_attribs strings, a param string and a direct link to its resource node.
 */
package com.taldetra.ar.fancytrip.model.bean;

import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;

public class DupTargetInfo {
    public long id;
    public long dup_id;
    public long res_id;
    public String name;
    public String desc;
    public int type;
    public long attribs;
    public String vf_name, vf_attribs;
    public String param_content;

    public ResNodeInfo resNodeInfoRef;
    private ObjHashSet<DupRoleInfo> rolesInfo;

}
