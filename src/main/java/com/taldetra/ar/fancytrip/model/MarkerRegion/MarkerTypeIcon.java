/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

public class MarkerTypeIcon{

}
