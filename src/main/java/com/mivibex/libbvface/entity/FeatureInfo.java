/*
 * Identity of one face feature: person, sub-image and feature uids plus the raw feature bytes, all
 * final. A mutable matchingScore is set while comparing.
 */
package com.mivibex.libbvface.entity;

/**
 * @see FaceDataRecord
 */
public class FeatureInfo
{
    private final String personUid;             // 人ID
    private final String subImageUid;           // 人脸图片ID
    private final String featureUid;            // 人脸特征ID
    /**
     * Final only fixes the reference; the constructor keeps the caller's array and getFeatureData
     * returns that same array.
     */
    private final byte[] featureData;           // 人脸特征数据
    //用于比对时
    private float matchingScore;                //人脸比对分数

    public FeatureInfo(String personUid, String subImageUid, String featureUid, byte[] featureData)
    {
        this.personUid = personUid;
        this.subImageUid = subImageUid;
        this.featureUid = featureUid;
        this.featureData = featureData;
    }

    public String getPersonUid()
    {
        return this.personUid;
    }

    public String getSubImageUid()
    {
        return this.subImageUid;
    }

    public String getFeatureUid()
    {
        return this.featureUid;
    }

    public byte[] getFeatureData()
    {
        return this.featureData;
    }

    public float getMatchingScore()
    {
        return matchingScore;
    }

    /**
     * The only mutable member; it defaults to 0 until a comparison sets it.
     */
    public void setMatchingScore(float matchingScore)
    {
        this.matchingScore = matchingScore;
    }
}
