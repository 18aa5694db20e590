/*
 * Identifies one captured snapshot image by its ID string.
 */
package com.mivibex.bv28181.adapter;

// 抓拍图片文件
public class BVGB28181_SnapShotFile
{
	public String id; // 抓拍图片id号
};
