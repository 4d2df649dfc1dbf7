/*
 * A static lookup table whose single entry maps 160 to the set of 8368 and 8371; the public map
 * stays mutable.
 */
package com.ralsaren.sdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DirectProducts {
    public static Map<Integer, Set<Integer>> PRODUCTS = new HashMap<>();

    static {
        Set<Integer> direct = new HashSet<>();
        direct.add(8368);
        direct.add(8371);
        PRODUCTS.put(160, direct);
    }
}
