/*
 * Holds an LED colour and an LED action, stored as given.
 */
package com.mivibex.framework.phl.bean;

public class PhlLedParams {
    public int ledColor;
    public int ledAction;

    public PhlLedParams(int ledColor, int ledAction) {
        this.ledColor = ledColor;
        this.ledAction = ledAction;
    }
}
