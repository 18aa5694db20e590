package com.mivibex.framework;

public interface IService {
    /**
     * 此接口定义smarteye Service的标准接口
     */

    /**
     * 获取service的名称
     */
    String getName();

    /**
     * 启动service
     */
    void start();

    /**
     * 停止service
     */
    void stop();
}
