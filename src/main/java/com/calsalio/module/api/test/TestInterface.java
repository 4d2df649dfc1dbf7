/*
 * Log implementation that prints only info messages to standard output, prefixed with
 * TestInterface:; the other levels and both upload methods do nothing.
 */
package com.calsalio.module.api.test;

import com.calsalio.module.api.log.IHeTLogApi;

public class TestInterface implements IHeTLogApi {
    static {
        System.out.println("==========TestInterface.static");
    }

    public TestInterface() {
        System.out.println("==========TestInterface.TestInterface");
    }

    @Override
    public void i(String log) {
        System.out.println("TestInterface:" + log);
    }

    @Override
    public void d(String log) {

    }

    @Override
    public void v(String log) {

    }

    @Override
    public void e(String log) {

    }

    @Override
    public void w(String log) {

    }

    @Override
    public void upload() {

    }

    @Override
    public void uploadString(String str) {

    }
}
