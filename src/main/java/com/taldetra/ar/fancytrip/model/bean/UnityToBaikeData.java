/*
 * Carries an id, description, logo and name as string fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class UnityToBaikeData {
    public String id;
    public String desc;
    public String logo;
    public String name;
}
