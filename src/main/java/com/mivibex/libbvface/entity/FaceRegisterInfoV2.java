package com.mivibex.libbvface.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸注册信息（新接口，来自服务器同步的sqlite人员库people表）
 */
public class FaceRegisterInfoV2
{
    private String personUid;               // 人员唯一ID
    private String name;                    // 姓名
    private String IDType;                  // 证件类型
    private String IDNumber;                // 证件号码
    private int genderCode;                 // 性别代码
    private String householdRegistration;   // 户籍地址
    private String address;                 // 地址
    private String phoneNumber;             // 手机号
    private String email;                   // 邮箱
    private String QQ;                      // QQ
    private String info;                    // 自定义信息
    private List<LabelInfo> labelInfos = new ArrayList<>();     // 标签
    private List<ImageInfo> imageInfos = new ArrayList<>();     // 人员图片

    public String getPersonUid()
    {
        return personUid;
    }

    public void setPersonUid(String personUid)
    {
        this.personUid = personUid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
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
        return genderCode;
    }

    public void setGenderCode(int genderCode)
    {
        this.genderCode = genderCode;
    }

    public String getHouseholdRegistration()
    {
        return householdRegistration;
    }

    public void setHouseholdRegistration(String householdRegistration)
    {
        this.householdRegistration = householdRegistration;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getQQ()
    {
        return QQ;
    }

    public void setQQ(String QQ)
    {
        this.QQ = QQ;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public List<LabelInfo> getLabelInfos()
    {
        return labelInfos;
    }

    public void setLabelInfos(List<LabelInfo> labelInfos)
    {
        this.labelInfos = labelInfos;
    }

    public List<ImageInfo> getImageInfos()
    {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos)
    {
        this.imageInfos = imageInfos;
    }

    /**
     * 人员图片（person_images表）
     */
    public static class ImageInfo
    {
        private String imageUid;            // 图片ID
        private String thirdImageUid;       // 第三方图片ID
        private List<SubImageInfo> subImageInfos = new ArrayList<>();   // 人脸子图

        public String getImageUid()
        {
            return imageUid;
        }

        public void setImageUid(String imageUid)
        {
            this.imageUid = imageUid;
        }

        public String getThirdImageUid()
        {
            return thirdImageUid;
        }

        public void setThirdImageUid(String thirdImageUid)
        {
            this.thirdImageUid = thirdImageUid;
        }

        public List<SubImageInfo> getSubImageInfos()
        {
            return subImageInfos;
        }

        public void setSubImageInfos(List<SubImageInfo> subImageInfos)
        {
            this.subImageInfos = subImageInfos;
        }
    }

    /**
     * 人脸子图（person_image_subs表）及其特征ID
     */
    public static class SubImageInfo
    {
        private String subImageUid;         // 子图ID
        private String thirdImageUid;       // 第三方图片ID
        private String personImageUid;      // 所属人员图片ID
        private String featureUid;          // 特征ID

        public String getSubImageUid()
        {
            return subImageUid;
        }

        public void setSubImageUid(String subImageUid)
        {
            this.subImageUid = subImageUid;
        }

        public String getThirdImageUid()
        {
            return thirdImageUid;
        }

        public void setThirdImageUid(String thirdImageUid)
        {
            this.thirdImageUid = thirdImageUid;
        }

        public String getPersonImageUid()
        {
            return personImageUid;
        }

        public void setPersonImageUid(String personImageUid)
        {
            this.personImageUid = personImageUid;
        }

        public String getFeatureUid()
        {
            return featureUid;
        }

        public void setFeatureUid(String featureUid)
        {
            this.featureUid = featureUid;
        }
    }
}
