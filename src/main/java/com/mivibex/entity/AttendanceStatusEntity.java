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
*/
public class AttendanceStatusEntity {
}
