/*
 * Holds data-binding variable ids; only the catch-all id _all exists.
 */
package com.garrilia.pro;

public class BR {
    public static final int _all = 0;
}
