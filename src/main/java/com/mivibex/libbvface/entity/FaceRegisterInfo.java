/*
 * Mutable record for a registered face: person identity fields, raw feature bytes, image MD5 and
 * paths, labels, and a matching score filled in during comparison. The two constructors differ
 * only in presetting featureData and name. IDType, IDNumber, PersonID and szHeadFilePath start as
 * empty strings rather than null, ServerIndex starts at -1, and the label list is created lazily
 * by its getter.
 */
package com.mivibex.libbvface.entity;

import java.util.ArrayList;

/**
 * 人脸注册信息
 */
public class FaceRegisterInfo
{
    public FaceRegisterInfo()
    {}

    /**
     * The feature array is stored by reference, so later changes to the caller's array show here.
     */
    public FaceRegisterInfo(byte[] featureData, String name)
    {
        this.featureData = featureData;
        this.name = name;
    }

    //用户 ID
    private int id;
    //用户姓名
    private String name;
    private byte[] featureData;
    //人脸图片MD5
    private String MD5;
    //人脸图片保存路径
    private String filePath;
    //个人证件类别
    private String IDType = "";
    //证件号码
    private String IDNumber = "";
    //性别代码
    private int GenderCode;
    //人脸所在服务器索引号
    private int ServerIndex = -1;
    //人员ID
    private String PersonID = "";
    //用户分组信息
    private ArrayList<String> labelNameList;
    //头像全路径
    private String szHeadFilePath = "";
    //人脸比对分数
    private float matchingScore;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getFeatureData()
    {
        return featureData;
    }

    public void setFeatureData(byte[] featureData)
    {
        this.featureData = featureData;
    }

    public String getMD5()
    {
        return MD5;
    }

    public void setMD5(String MD5)
    {
        this.MD5 = MD5;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getIDType()
    {
        return IDType;
    }

    public void setIDType(String IDType)
    {
        this.IDType = IDType;
    }

    public String getIDNumber()
    {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber)
    {
        this.IDNumber = IDNumber;
    }

    public int getGenderCode()
    {
        return GenderCode;
    }

    /**
     * The capitalized fields are assigned directly; the parameter names differ in case, so no this
     * prefix is needed.
     */
    public void setGenderCode(int genderCode)
    {
        GenderCode = genderCode;
    }

    public int getServerIndex()
    {
        return ServerIndex;
    }

    public void setServerIndex(int serverIndex)
    {
        ServerIndex = serverIndex;
    }

    public String getPersonID()
    {
        return PersonID;
    }

    public void setPersonID(String personID)
    {
        PersonID = personID;
    }

    /**
     * Creates an empty list on first call, so callers never get null. A later
     * setLabelNameList(null) is replaced again on the next get.
     */
    public ArrayList<String> getLabelNameList()
    {
        if (labelNameList == null)
        {
            labelNameList = new ArrayList<>();
        }
        return labelNameList;
    }

    public void setLabelNameList(ArrayList<String> labelNameList)
    {
        this.labelNameList = labelNameList;
    }

    /**
     * 0 until setMatchingScore is called.
     */
    public float getMatchingScore()
    {
        return matchingScore;
    }

    public void setMatchingScore(float matchingScore)
    {
        this.matchingScore = matchingScore;
    }

    public String getSzHeadFilePath()
    {
        return szHeadFilePath;
    }

    public void setSzHeadFilePath(String szHeadFilePath)
    {
        this.szHeadFilePath = szHeadFilePath;
    }
}
