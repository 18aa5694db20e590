/*
 * Lists the three MPU authorization states, each carrying a string label.
 */
package com.mivibex.bill;

/**
 * MPU授权相关的所有状态：授权失败、试用模式、授权模式
 */
public class AuthStatus {
    public enum MpuAuthStatus {
        AUTH_FAIL("NULL"),
        AUTH_TRIAL("TRIAL"),
        AUTH_REGISTERED("REGISTERED");

        private String Status;

        MpuAuthStatus(String status) {
            Status = status;
        }

        public String getStatus() {
            return Status;
        }

        /**
         * Changes the label on the shared enum constant, so every holder of that constant sees the
         * new value.
         */
        public void setStatus(String status) {
            Status = status;
        }
    }
}
