/*
 * Carries a message's parameters as a string map, plus an optional byte payload, a declared size
 * and an extra object. Integer and long values are stored as decimal strings on add and parsed
 * back on get, so reading a key written by addStrParam with non-numeric text throws
 * NumberFormatException. The Key enum pairs each key name with a numeric code, and Method lists
 * the message method names.
 */
package com.mivibex.bean;

import java.util.HashMap;

public class JNIMessage {
    /**
     * Counter used by the Key constants in declaration order: each constant takes the current
     * value and increments it, so inserting or reordering constants shifts the codes of every
     * later one.
     */
    private static int JNIMESSAGE_BASE= 0;
    /**
     * OR'd into the codes of the S_ prefixed keys, so string keys differ from numeric keys in this
     * bit.
     */
    private static final int JNIMESSAGE_STRING_MASK = 0x08000000;

    private Object obj; //扩展数据

    private HashMap<String, String> map = new HashMap<>();
    private byte[] data = null;

    /**
     * Kept apart from data: setBinaryData sets it to the array length, but setDataSize can make it
     * differ.
     */
    private int dataSize = 0;

    /**
     * @return the obj
     */
    public Object getObj() {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(final Object obj) {
        this.obj = obj;
    }

    /**
     * @return the dataSize
     */
    public int getDataSize() {
        return dataSize;
    }

    /**
     * @param dataSize the dataSize to set
     */
    public void setDataSize(final int dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * 添加整形值
     *
     * @param key 关键字
     * @param i   整形值
     * @return 原有的值，没有则为0
     */
    public int addIntParam(final String key, final int i) {
        // put replaces any earlier value, and the old string is parsed back, so an old value from
        // addStrParam or a long outside int range throws NumberFormatException.
        String old = map.put(key, String.valueOf(i));
        if (old != null) {
            return Integer.valueOf(old);
        } else {
            return 0;
        }
    }

    /**
     * 添加字符串值
     *
     * @param key 关键字
     * @param s   字符串
     * @return 原有的值
     */
    public String addStrParam(final String key, final String s) {

        // Returns the replaced string, or null when the key was absent or held null.
        return map.put(key, s);

    }

    /**
     * 添加长整形值
     *
     * @param key 关键字
     * @param i   长整形值
     * @return 原有的值，没有则为0
     */
    public long addLongParam(final String key, final long i) {

        String old = map.put(key, String.valueOf(i));
        if (old != null) {
            return Long.valueOf(old);
        } else {
            return 0;
        }
    }

    /**
     * 获得整形值
     *
     * @param key 关键字
     * @return 对应的值，没有则为defValue
     */
    public int getIntParam(final String key, final int defValue) {
        String s = map.get(key);
        // A key mapped to null through addStrParam(key, null) also yields defValue, since get
        // returns null in both cases.
        if (s == null) {
            return defValue;
        }
        return Integer.valueOf(s);
    }

    /**
     * 获得长整形值
     *
     * @param key 关键字
     * @return 对应的值，没有则为defValue
     */
    public long getLongParam(final String key, final long defValue) {
        String s = map.get(key);
        if (s == null) {
            return defValue;
        }
        return Long.valueOf(s);
    }

    /**
     * 获取字符串值
     *
     * @param key 关键字
     * @return 对应的值
     */
    public String getStrParam(String key) {

        return map.get(key);
    }

    /**
     * 设置二进制数据
     * @param data  具体数据
     */
    public void setBinaryData(byte[] data) {
        this.data = data;
        // A null array throws NullPointerException here, after data has already been set to null.
        dataSize = data.length;
    }

    /**
     * 获取二进制数据
     * @return 获取具体数据
     */
    public byte[] getBinaryData() {
        return data;
    }

    public enum Method {
        JNIMESSAGE_METHOD_LOGIN("LOGIN"),                   //登录
        JNIMESSAGE_METHOD_LOGOUT("LOGOUT"),                 //登出
        JNIMESSAGE_METHOD_INVITE("INVITE"),                 //呼叫
        JNIMESSAGE_METHOD_REINVITE("REINVITE"),            //重新呼叫
        JNIMESSAGE_METHOD_BYE("BYE"),                       //挂断
        JNIMESSAGE_METHOD_POSTTOJAVA("POSTTOJAVA"),         //传递数据到JAVA
        JNIMESSAGE_METHOD_SENDCMD("SENDCMD"),               //发送消息
        JNIMESSAGE_METHOD_INTERNAL_DIALOGCONTROL("INTERNAL_DIALOGCONTROL");//内部消息

        Method(String name) {
            this.name = name;
        }

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Codes follow the shared counter: S_ID is 0 | 0x08000000 = 0x08000000, I_RESULT is 1,
     * S_RESULT is 0x08000002, and so on up to I_MEDIADIR at 8.
     */
    public enum Key {
        JNIMESSAGE_KEY_S_ID("S_ID", JNIMESSAGE_BASE++ | JNIMESSAGE_STRING_MASK),                               //id
        JNIMESSAGE_KEY_I_RESULT("I_RESULT", JNIMESSAGE_BASE++),                                                 //结果
        JNIMESSAGE_KEY_S_RESULT("S_RESULT", JNIMESSAGE_BASE++ | JNIMESSAGE_STRING_MASK),                       //字符串结果
        JNIMESSAGE_KEY_I_PERCENT("I_PERCENT", JNIMESSAGE_BASE++),                                                 //百分比
        JNIMESSAGE_KEY_I_METHOD("I_METHOD", JNIMESSAGE_BASE++),                                                 //消息类型
        JNIMESSAGE_KEY_I_SUBMETHOD("I_SUBMETHOD", JNIMESSAGE_BASE++),                                           //子消息类型
        JNIMESSAGE_KEY_S_FUNCTION("S_FUNCTION", JNIMESSAGE_BASE++ | JNIMESSAGE_STRING_MASK),
        //保存函数名
        JNIMESSAGE_KEY_I_TOKEN("I_TOKEN", JNIMESSAGE_BASE++),       //保存token
        JNIMESSAGE_KEY_I_MEDIADIR("I_MEDIADIR", JNIMESSAGE_BASE++); //媒体方向

        Key(String name, int value) {
            this.name = name;
            this.value = value;
        }

        private String name;

        private int value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
