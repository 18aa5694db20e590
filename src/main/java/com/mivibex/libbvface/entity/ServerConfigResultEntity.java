/*
 * Server configuration response: a list of string key/value pairs, so callers must parse any
 * non-string value themselves.
 */
package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * HTTP 请求 服务器配置 的 Result
 */
public class ServerConfigResultEntity
{
    public int code;
    public String msg;
    public ServerConfigResultResponse response;

    public class ServerConfigResultResponse
    {
        public ArrayList<ServerConfigList> ConfigList;
    }

    public class ServerConfigList
    {
        public String ConfigKey;
        public String ConfigValue;
    }


}
