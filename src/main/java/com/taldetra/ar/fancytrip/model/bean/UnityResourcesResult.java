/*
 * Pairs a resource id with a resource name, both kept as strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class UnityResourcesResult {
    public String res_id;
    public String res_name;
}
