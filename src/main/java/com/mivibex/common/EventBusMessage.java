package com.mivibex.common;

/**
 * The event posted on EventBus throughout the app: a message type the subscribers switch on, and
 * the values that go with it (an empty array when the sender gives none).
 */
public class EventBusMessage {
    private int messageType;
    private Object[] objectArray;

    public EventBusMessage(int messageType) {
        this(messageType, new Object[0]);
    }

    public EventBusMessage(int messageType, Object[] objectArray) {
        this.messageType = messageType;
        this.objectArray = objectArray;
    }

    public int getMessageType() {
        return messageType;
    }

    public Object[] getObjectArray() {
        return objectArray;
    }
}
