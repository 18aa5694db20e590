package com.mivibex.adapter;

/**
 * 用户比较
 * 
 */
public class BVCU_UCFG_User_Cmp {

	/*
	0 (uid1==uid2&&gid1==gid2)           (A<=B)       (B<=A)不可能同时成立
	1 (gid1==gid2&&uid1<uid2)            (A<=B)
	2 (Inherit(uid1,gid2))               (A<=B)
	3 (!Inherit(gid1,uid2))              (B<=A)
	4 !(igid1<=igid2||uid1<=Inherit(uid2))(A<=B)             (B<=A)
	5 !(igid1<=igid2||uid2<=Inherit(uid1))             (A<=B)(B<=A)
	6 (HomonymousUser())                 (A<=B)(B<=A)
	7 (HomonymousGroup())                (A<=B)(B<=A)
	10(Inherit(uid1,uid2||igid2))        (A<=B)(B<=A)
	11(Inherit(uid2,uid1||igid1))        (A<=B)(B<=A)
	8 (uid1==uid2&&igid1!=igid2)         (A>B) ×
	9 (!Inherit(gid2,uid1))              (A>B)
	12 (uid1owner&&InheritL2(gid1,uid2)) (A>B)
	13 (uid2owner&&InheritL2(gid2,uid1)) (A>B)
	17 other                             (A>B)(B>A)
	14 (others)                          (B>A)
	15 (uid2arent&&InheritL2(uid1,gid2)) (B>A)
	16 (uid1parent&&InheritL2(uid2,gid1))(B>A)
	*/
	public int iBType;
	
	/**
	 * These are the A-side fields, and the B-side pair follows. iBType chooses which relation from
	 * the table above is tested between A and B.
	 */
	public int iApplierIDA;
	
	public String sUserIdA;
	
	public  String sUserGroupId;
	
	public  int iApplierIDB;
	
	public String sUserIdB;
	
	public String sPUId;
}
