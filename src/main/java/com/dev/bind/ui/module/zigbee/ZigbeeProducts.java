/*
 * Keeps a static set of product IDs, seeded with 7710, that can be extended and queried; duplicate
 * additions are ignored by the HashSet and contain returns false for null.
 */
package com.dev.bind.ui.module.zigbee;

import java.util.HashSet;
import java.util.Set;

public class ZigbeeProducts {

    private static Set<Integer> products = new HashSet<>();
    static {
        products.add(7710);
    }

    public static void addProduct(Integer ... product) {
        if(product == null) {
            return;
        }
        for(Integer i : product) {
            products.add(i);
        }
    }

    public static boolean contain(Integer product) {
        if(product == null) {
            return false;
        }
        return products.contains(product);
    }
}
