/*
 * Log implementation that prints only info messages, prefixed with TestOne:; the other levels and
 * both upload methods are empty.
 */
package com.calsalio.module.api.test;

import com.calsalio.module.api.log.IHeTLogApi;

public class TestOne implements IHeTLogApi{
    static {
        System.out.println("==========TestOne.static");
    }

    /**
     * Prints once per instance, after the static block's single line from class initialization.
     */
    public TestOne() {
        System.out.println("==========TestOne.TestOne");
    }

    @Override
    public void i(String log) {
        System.out.println("TestOne:"+log);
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
