package com.mivibex.libbvface.entity;

/**
 * 本地离线信息上报的结果
 */
public class FaceUploadResult
{
    /**
     * 是否上报成功
     */
    private boolean success;
    /**
     * 失败原因
     */
    private String message;
    /**
     * 失败是否因为没有权限
     */
    private boolean noPermission;

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isNoPermission()
    {
        return noPermission;
    }

    public void setNoPermission(boolean noPermission)
    {
        this.noPermission = noPermission;
    }
}
