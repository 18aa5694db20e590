/*
 * One recognition result pairing a person id with a float similarity.
 */
package com.mivibex.libbvface.entity;

public class PostFileRecognitionInfoEntity
{
    public float Similar;//相似度
    public String PersonID;//人员ID
}
