/*
 * Empty base type for external capabilities handed to a module; modules downcast it to the
 * concrete type they expect.
 */
package com.calsalio.module.base;

/**
 * 模块所需外部能力的基类
 * A module receives one through ModuleConfig.setModuleApi and checks its concrete type
 * (NetWorkApi carries the UDP socket, HTTP and UDP SDK interfaces).
 */
public class ModuleApi {

    public ModuleApi() {
    }
}
