package com.mivibex.libbvface.entity;

import java.util.ArrayList;

public class WebSocketMsgFaceLibEntity
{
    public int method;//0表示新增新用户 1表示 修改已有用户 2表示删除1级用户 100 表示 修改1级用户3表示一级分类，isLeaf=false 4表示二级分类，isLeaf=true 5 表示删除二级分类
    public PayLoad payload;
    /**
     * Non-static inner class. The same payload shape serves every method value.
     */
    public class PayLoad
    {
        public String Name;//姓名
        public int GenderCode;//性别
        public String IDType;//证件类型
        public String IDNumber;//证件号码
        public String PersonID;//人员ID
        public String ImageID;//人脸图片ID
        //标签
        public ArrayList<String> LabelNameList;
    }

}
