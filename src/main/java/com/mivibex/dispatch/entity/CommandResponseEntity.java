/*
 * Holds the result, submethod and token ints of one command response as a plain mutable bean. All
 * three start at 0, so an unset result cannot be told apart from a result of 0.
 */
package com.mivibex.dispatch.entity;

public class CommandResponseEntity {
    private int result;
    private int submethod;
    private int token;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSubmethod() {
        return submethod;
    }

    public void setSubmethod(int submethod) {
        this.submethod = submethod;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
