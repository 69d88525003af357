/*
 * Describes one role placed in a dup: identity and type, a parent target id and born location id,
 * transform values, a resource id, and audio, logo and param strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

import com.taldetra.ar.fancytrip.resource.ResNodeInfo;

public class DupRoleInfo {
    public long id;
    public String name;
    public String desc;
    public int type;
    public long parent_target_id;
    public long attribs;
    public long born_location_id;
    public float scale;    // mean scale on all directions
    /**
     * Per-axis rotation, stored apart from the single mean scale.
     */
    public float rotate_x, rotate_y, rotate_z;
    /**
     * Per-axis position offset, alongside the rotation above.
     */
    public float offset_x, offset_y, offset_z;
    public long res_id;     // the res_id of this obj
    public String audio_url;
    public String logo_url;
    public String param_content;

    /**
     * Direct object links kept beside the numeric ids above; like any Java reference field they
     * stay null until assigned.
     */
    public ResNodeInfo resNodeInfoRef;
    public DupLocationInfo locationInfoRef;
    public BriefArticleInfo articleData;
    public DupTargetInfo targetInfoRef;

}
