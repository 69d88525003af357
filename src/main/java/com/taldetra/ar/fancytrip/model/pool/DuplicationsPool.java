/*
 * Declares an empty class with no fields or methods.
 */
package com.taldetra.ar.fancytrip.model.pool;

public class DuplicationsPool {
}
