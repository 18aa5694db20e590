/*
 * Response model for today's clock-in and clock-out status, shaped like the sample reply above.
 * Accessors read each side's can-clock flag, has-clocked flag and time through the nested
 * CheckInfo.
 */
package com.mivibex.entity;

/*
返回数据定义：

------
code int 错误代码
------

返回 json 格式：

{
“code”:0,
“msg”:””,
“checkinfo” : {
  “clockin” : {
​    “bcanclock” : true,
​    “bclock” : false,
​    “datetime” : “”
  },
  “clockout” : {
​    “bcanclock” : false,
​    “bclock” : false,
​    “datetime” : “”
  }
}
}


bcanclock：能否在该时刻打卡，考勤判断结束后才能打卡（上班的结束时间/下班最早时间）
bclock：在该时刻是否已打卡
datetime：打卡时间（HH:mm）
suggesterr：出现打卡异常的提示说明
round_role：规则限定值

返回消息
{"checkinfo":{"clockout":{"bclock":true,"bcanclock":false,"datetime":"18:32"},"clockin":{"bclock":true,"bcanclock":true,"datetime":"09:03"}},"code":0,"msg":""}
*/

public class AttendanceStatusInfo {

    private int code;
    private String msg;
    private CheckInfo checkinfo;

    public int getCode() {
        return code;
    }

    public boolean canClockIn() {
        // Reads through checkinfo and clockin, so a reply missing either makes this and the other
        // accessors throw NullPointerException.
        return checkinfo.clockin.bcanclock;
    }

    public boolean canClockOut() {
        return checkinfo.clockout.bcanclock;
    }

    public boolean isClockOut() {
        return checkinfo.clockout.bclock;
    }

    public boolean isClockIn() {
        return checkinfo.clockin.bclock;
    }

    public String getClockInTime() {
        // Returns the HH:mm time only when a clock-in was recorded, otherwise an empty string,
        // e.g. "09:03" in the sample reply above.
        return checkinfo.clockin.bclock ? checkinfo.clockin.datetime : "";
    }

    public String getClockOutTime() {
        return checkinfo.clockout.bclock ? checkinfo.clockout.datetime : "";
    }

    public class CheckInfo {
        private ClockInfo clockin;
        private ClockInfo clockout;

        public class ClockInfo {
            private boolean bcanclock;
            private boolean bclock;
            private String datetime;
        }
    }


}
