package com.mivibex.conf;

/**
 * One conference event that ConfManager posts on the EventBus. type is ConfManager.CmdResponse,
 * SessionCmd or SessionNotify; method and subMethod name the command; dataObjects carry its
 * data, cmdObjects the BVCU_Command of a session command, and token and result belong to a
 * command response.
 */
public class ConfEventBean {
    private int type;
    private int method;
    private int subMethod;
    private int token;
    private int result;
    private Object[] dataObjects;
    private Object[] cmdObjects;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getSubMethod() {
        return subMethod;
    }

    public void setSubMethod(int subMethod) {
        this.subMethod = subMethod;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object[] getDataObjects() {
        return dataObjects;
    }

    public void setDataObjects(Object[] dataObjects) {
        this.dataObjects = dataObjects;
    }

    public Object[] getCmdObjects() {
        return cmdObjects;
    }

    public void setCmdObjects(Object[] cmdObjects) {
        this.cmdObjects = cmdObjects;
    }
}
