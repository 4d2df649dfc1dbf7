/*
 * Direct callback registered for each direct product id; it returns true for every object.
 */
package com.dallavex.sdk.impl;

import com.calsalio.module.api.service.impl.IDirectCalback;

public class ClinkDirectInterceptor implements IDirectCalback {

    public ClinkDirectInterceptor() {
    }

    @Override
    public boolean onDirectInterceptor(Object o) {

        return true;
    }

}
