/*
 * Collects string constants for a device-side app in one class: texts named as device models,
 * broadcast actions and their extra keys, and keys for saved settings, plus a few one-digit code
 * values. There are no methods and no mutable state, so nothing has to be set up or called in any
 * order, and other code reads the fields directly. Each field is a public static final String set
 * from a literal or from another such constant. That makes it a compile-time constant, which javac
 * copies into every class that uses it. A changed value therefore reaches a using class only after
 * that class is recompiled too.
 */
package com.mivibex.common;

/**
 * Only static constants live here, so an instance carries nothing. The class is not final and
 * keeps the implicit public no-argument constructor, so new MCUDefine() compiles, but the fields
 * are reached through the class name either way.
 */
public class MCUDefine {

    /**
     * Model texts come in several shapes: bare codes such as D6, dashed codes such as DSJ-G2,
     * values with spaces such as DATANG T33, lowercase board names such as rk3288, and generic
     * words such as camera. String.equals is exact and case-sensitive, so a compared model must
     * match these characters one for one; d6, D6 with a trailing space, or DSJ_G2 would all fail.
     */
    public final static String MODEL_TOUKUI_CAMERA = "camera";
    public final static String MODEL_D600 = "D600";
    /**
     * D6 is the leading part of D600 one line up. Under equals the two never clash. If model
     * checks use startsWith or contains, though, a test for D6 placed before the test for D600
     * would also claim every D600, so the longer text has to be tried first.
     */
    public final static String MODEL_D6 = "D6";
    public final static String MODEL_D01M_ZFY = "D01M";
    public final static String MODEL_DCWW1A1_ZFY = "DCWW1A1";
    /**
     * D01 is likewise the start of D01M (MODEL_D01M_ZFY). Under prefix matching, D01M must be
     * checked ahead of D01, while exact matching keeps them apart in any order.
     */
    public final static String MODEL_D01 = "D01";
    /**
     * Ends with the same six letters as MODEL_TOUKUI_CAMERA, so a contains("camera") or
     * endsWith("camera") test is true for both values; only an exact comparison tells them apart.
     */
    public final static String MODEL_INSTK_ZFY = "4G_camera";
    public final static String MODEL_DSJ_H3_ZFY = "dsj_h3";
    public final static String MODEL_BA280 = "BA280";
    /**
     * BA280 starts BA280Pro and also appears inside DSJ-BA280 (MODEL_DSJ_BA280). Exact checks
     * treat all three as different models, while a contains("BA280") test would group all three
     * together.
     */
    public final static String MODEL_BA280Pro = "BA280Pro";
    public final static String MODEL_AWM = "AWM";
    public final static String MODEL_Z8_ZFY = "Z8";
    public final static String MODEL_Z611_ZFY = "Z611";
    public final static String MODEL_DSJ_BFTD1_ZFY = "DSJ-BFTD1";
    public final static String MODEL_C352_ZFY = "DSJ-S1";
    public final static String MODEL_BE350P = "BE350P";
    public final static String MODEL_W3 = "W3";

    /**
     * The three-digit value 650 also appears inside DSO-C650 (MODEL_DSO_C650_ZFY), so a substring
     * test for 650 matches both models, and only equals separates them.
     */
    public final static String MODEL_650_ZFY = "650";
    public final static String MODEL_U2 = "U2";
    public final static String MODEL_X309 = "X309";

    public final static String MODEL_BM500Pro = "BM500Pro";

    /**
     * DSJ-AWM ends with the text of MODEL_AWM. startsWith("AWM") matches only the bare value,
     * contains("AWM") matches both, and equals matches exactly one each.
     */
    public final static String MODEL_DSJ_AWM = "DSJ-AWM";
    public final static String MODEL_DSJ_BA280 = "DSJ-BA280";
    public final static String MODEL_DSJ_K25 = "DSJ-K25";
    public final static String MODEL_ZWA1_ZFY = "DSJ-YDSZWA1";
    public final static String MODEL_POC_D600_ZFY = "PoC-D600";
    public final static String MODEL_DSJ_KKST1A1 = "DSJ-KKST1A1";
    public final static String MODEL_DSJ_C310 = "DSJ-C310";
    public final static String MODEL_DSJ_VTK89_ZFY = "DSJ-VTK89";
    public final static String MODEL_ZECN5A1_ZFY = "DSJ-ZECN5A1";

    public final static String MODEL_DSJ_G2 = "DSJ-G2";
    public final static String MODEL_DSJ_HIS60A1_ZFY = "DSJ-HIS60A1";
    public final static String MODEL_DSJ_FLYV5A1 = "DSJ-FLYV5A1";
    public final static String MODEL_DSJ_YHJ = "DSJ-YHJ";
    public final static String MODEL_DSO_C650_ZFY = "DSO-C650";

    public final static String MODEL_MG_MT500_ZFY = "MT500";
    public final static String MODEL_RK3288_ZFY = "rk3288";
    public final static String MODEL_DATANG_T33_ZFY = "DATANG T33";
    /**
     * Holds two spaces and lowercase letters. An exact comparison needs this text as written, and
     * trimming, upper-casing or collapsing spaces in the compared input beforehand would make it
     * miss.
     */
    public final static String MODEL_HYTERA_ZFY = "msm8953 for arm64";
    public final static String MODEL_TCVIE_ZFY = "TC-VIE";
    public final static String MODEL_TW8_ZFY = "TW8";
    public final static String MODEL_EC520S_ZFY = "EC520S";
    /**
     * EC520 is the start of EC520S one line above. The longer value is declared first here, but
     * declaration order in this class has no effect on how any check runs; a prefix test still has
     * to try EC520S first on its own.
     */
    public final static String MODEL_EC520_ZFY = "EC520";
    public final static String MODEL_T29_ZFY = "T29";
    public final static String MODEL_MIW5138C_ZFY = "MIW5138C";
    public final static String MODEL_T120_ZFY = "DATANG V90";
    public final static String MODEL_ZS512_ZFY = "ZS512";
    /**
     * BC310D is the leading part of four other values in this class: BC310D-Pro, BC310D01,
     * BC310D06 and BC310D6. Exact equals keeps all five apart, while startsWith("BC310D") matches
     * all five. BC310D06 and BC310D6 differ by a single zero, so each must be spelled exactly
     * where it is compared.
     */
    public final static String MODEL_BC310D_ZFY = "BC310D";
    public final static String MODEL_BC310D_PRO = "BC310D-Pro";
    public final static String MODEL_CL310A_ZFY = "CL310A";
    public final static String MODEL_Z853_ZFY = "Z853";
    public final static String MODEL_T6A_ZFY = "T6A";
    public final static String MODEL_W6_ZFY = "W6";
    public final static String MODEL_ZS15_ZFY = "ZS15";
    public final static String MODEL_C350_ZFY = "C350";
    public final static String MODEL_C310_ZFY = "C310";
    public final static String MODEL_C240_ZFY = "C240";
    public final static String MODEL_T8_ZFY = "T8";
    public final static String MODEL_DJFY_ZFY = "wx3d";
    public final static String MODEL_HISENSE_WZ120_ZFY = "WZ120";
    public final static String MODEL_Y803S_ZFY = "Y803S";
    public final static String MODEL_DSJ_HPYJ8A1_4G_ZFY = "DSJ-HPYJ8A1-4G";
    public final static String MODEL_DSJ_F1_ZFY = "DSJ-F1";
    public final static String MODEL_F2_ZFY = "F2";
    public final static String MODEL_ZIVER6763M_65_M0 = "ziver6737m_65_m0";
    public final static String MODEL_603_ZFY = "h603st";
    public final static String MODEL_CONQUEST_F3_ZFY = "CONQUEST-F3";
    public final static String MODEL_YULONG_ZFY = "YL-T5";
    public final static String MODEL_L5Z_ZFY = "L5Z";
    public final static String MODEL_K39_ZFY = "k39tv1_bsp_1g";
    public final static String MODEL_UIS7863_Z6_NATV_ZFY = "uis7863_z6_Natv";
    public final static String MODEL_K1_ZFY = "K1";
    public final static String MODEL_K2_ZFY = "K2";
    public final static String MODEL_M4_ZFY = "M4";
    public final static String MODEL_M5_ZFY = "M5";
    /**
     * M5 starts M5-5G. Under prefix or substring tests the 5G value is also caught by a check for
     * M5, whereas exact comparison treats them as two models.
     */
    public final static String MODEL_M5_5G_ZFY = "M5-5G";
    public final static String MODEL_M8_ZFY = "M8";
    public final static String MODEL_V6PRO = "V6PRO";
    public final static String MODEL_DSJ_M9 = "DSJ-M9";
    public final static String MODEL_ZNGP_01A = "ZNGP-01A";
    public final static String MODEL_BD311RX = "BD311RX";
    public final static String MODEL_BD311R = "BD311R";
    public final static String MODEL_DM60_WATCH = "DM60";
    public final static String MODEL_DSJ_S9 = "DSJ-S9";
    public final static String MODEL_ACWT11A1 = "ACWT11A1";
    public final static String MODEL_DSJ_DDRD805A1 = "DSJ-DDRD805A1";
    public final static String MODEL_DSJ_Y1 = "DSJ-Y1";
    public final static String MODEL_ZW625_ZFY = "JW7127";
    public final static String MODEL_WZ224_ZFY = "WZ224";
    public final static String MODEL_Z300 = "Z300";
    public final static String MODEL_L310_ZFY = "L310";
    public final static String MODEL_RG_GLASSES = "RG-glasses";
    public final static String MODEL_DSJ_HIS20A1_ZFY = "DSJ-HIS20A1";
    public final static String MODEL_A19S = "A19S";
    public final static String MODEL_BN516 = "BN516";
    public final static String MODEL_DSJ_HECC7A1 = "DSJ-HECC7A1";
    /**
     * The value starts with a lowercase word and a space and ends with the exact text of
     * MODEL_N630. An endsWith or contains test for N630 therefore matches both fields.
     */
    public final static String MODEL_IOUTDOOR_N630 = "ioutdoor N630";
    public final static String MODEL_DSJ_T12 = "DSJ-T12";
    public final static String MODEL_P2T_XJH6_ZFY = "P2T-XJH6";
    public final static String MODEL_DSJ_UFON1A1 = "DSJ-UFON1A1";
    public final static String MODEL_DSJ_UNIR5A1_ZFY = "DSJ-UNIR5A1";
    public final static String MODEL_HISENSE_G6 = "G6";
    /**
     * Holds DSJ-T1, which is also the start of DSJ-T11 and DSJ-T12 (MODEL_DSJ_T11, MODEL_DSJ_T12).
     * A startsWith("DSJ-T1") test would accept those two as well; exact comparison does not.
     */
    public final static String MODEL_T1 = "DSJ-T1";
    public final static String MODEL_DSJ_LT8 = "DSJ-LT8";
    public final static String MODEL_BWC = "BWC";
    public final static String MODEL_D18_ZFY = "D18";
    public final static String MODEL_SDJW_S1 = "SDJW-S1";
    public final static String MODEL_DSJ_A7S = "DSJ-A7S";
    public final static String MODEL_N630 = "N630";
    public final static String MODEL_HY001 = "HY001";
    public final static String MODEL_BC310D01_ZFY = "BC310D01";
    public final static String MODEL_M9_K6853V1_64_6360 = "full_k6853v1_64_6360";
    public final static String MODEL_DSJ_F5 = "DSJ-F5";
    public final static String MODEL_DSJ_Z8 = "DSJ-Z8";
    public final static String MODEL_L610 = "L610";
    public final static String MODEL_L573F = "L573F";
    public final static String MODEL_TW8H_ZFY = "TW8H";
    public final static String MODEL_XA_BDMT_ZFY = "XA-BDMT";
    public final static String MODEL_HM_8A1_ZFY = "HM-8A1";
    public final static String MODEL_DSJ_A66_4G_ZFY = "DSJ-A66-4G";
    /**
     * DSJ-A66 starts DSJ-A66-4G one line up and DSJ-A66-5G further down, while QH-A66, A66-5G and
     * A66-5G-JZ share only the A66 part. A contains("A66") test would match all six A66 fields; an
     * exact test matches one each.
     */
    public final static String MODEL_DSJ_A66_ZFY = "DSJ-A66";
    public final static String MODEL_QH_A66_ZFY = "QH-A66";
    public final static String MODEL_C310_SEC_ZFY = "DSJ-BVSC3A1";
    public final static String MODEL_BC310D06 = "BC310D06";
    public final static String MODEL_CAM_4G = "Cam-4G";
    public final static String MODEL_DSJ_TC9_ZFY = "DSJ-TC9";
    public final static String MODEL_DSJ_SKNH6A1_ZFY = "DSJ-SKNH6A1";
    public final static String MODEL_H5_ZFY = "DSJ-HECH6A1";
    public final static String MODEL_H6 = "H6";

    public final static String MODEL_DSJ_G3_ZFY = "DSJ-G3";
    public final static String MODEL_DSJ_G4PRO = "DSJ-G4PRO";
    /**
     * Holds plain V1, which is also the leading part of V10 (MODEL_V10). A startsWith("V1") test
     * would accept both, so only equals, or testing V10 first, keeps them apart.
     */
    public final static String MODEL_DSJ_V1 = "V1";
    /**
     * Is the start of DSJ-HPYJ8A1-4G (MODEL_DSJ_HPYJ8A1_4G_ZFY); the two are distinct under equals
     * and overlap under any prefix test.
     */
    public final static String MODEL_DSJ_HPYJ8A1_ZFY = "DSJ-HPYJ8A1";
    public final static String MODEL_DSJ_850 = "850";

    public final static String MODEL_WT09 = "WT09";
    public final static String MODEL_LEDEN_L1 = "LEDEN-L1";
    public final static String MODEL_TIANLONG_L500 = "L500";
    public final static String MODEL_MIW5150A = "MIW5150A";
    /**
     * Among the WZ values (WZ20, WZ120, WZ128, WZ224 and wz524), none is a prefix of another, so
     * prefix tests among them never overlap.
     */
    public final static String MODEL_HISZ20_ZFY = "WZ20";
    public final static String MODEL_Z669 = "Z669";
    public final static String MODEL_B311 = "B311";
    public final static String MODEL_HISENSE_Z1_ZFY = "Hisense Z1";
    public final static String MODEL_D243_ZFY = "D243";

    public final static String MODEL_ZW02_ZFY = "ZW02";

    public final static String MODEL_DSJ_T11 = "DSJ-T11";
    /**
     * T11 is the tail of DSJ-T11 one line up, so an endsWith or contains test for T11 matches
     * both, while equals does not.
     */
    public final static String MODEL_T11_ZFY = "T11";

    public final static String MODEL_DY2 = "DY2";
    /**
     * Unlike the other WZ models, this one is lowercase. startsWith("WZ") and equals("WZ524") both
     * fail on it, while equalsIgnoreCase would match.
     */
    public final static String MODEL_WZ524 = "wz524";
    public final static String MODEL_G80l_221_V1_FHD = "g80l_221_v1_fhd";

    public final static String MODEL_B1 = "B1";
    public final static String MODEL_S86 = "S86";
    public final static String MODEL_BC310D6 = "BC310D6";

    public final static String MODEL_B300_ZFY = "B300";

    public final static String MODEL_C2408_ZFY = "C2408";

    public final static String MODEL_BM530 = "BM530";
    public final static String MODEL_DSJ_HECH1A1_ZFY = "DSJ-HECH1A1";

    public final static String MODEL_BT280T_ZFY = "BT280T";
    /**
     * Contains a space and an all-caps PRO, unlike G4 Pro (MODEL_G4_Pro_ZFY), which has mixed
     * case. Each form must be copied exactly, since equals treats PRO and Pro as different.
     */
    public final static String MODEL_M6_PRO_ZFY = "M6 PRO";

    public final static String MODEL_ZXAN10PR0_ZFY = "ZXAN10pro";

    public final static String MODEL_B310_ZFY = "B310";
    public final static String MODEL_BC310L_ZFY = "BC310L";
    public final static String MODEL_DSJ_ANDS3A1_ZFY = "DSJ-ANDS3A1";
    public final static String MODEL_BT280W_ZFY = "BT280W";
    public final static String MODEL_DSJ_ZJXS5A1_ZFY = "DSJ-ZJXS5A1";

    public final static String MODEL_B351_ZFY = "B351";

    public final static String MODEL_BVMZ_ZFY = "BVMZ_002";

    public final static String MODEL_DSJ_TH_Q2 = "DSJ-TH-Q2";
    public final static String MODEL_DSJ_A88_ZFY = "DSJ-A88";
    public final static String MODEL_DSJ_JASA9A1_ZFY = "DSJ-JASA9A1";

    public final static String MODEL_T12 = "T12";

    public final static String MODEL_DSJ_NR001A1 = "DSJ-NR001A1";

    public final static String MODEL_DSJ_SGIT1A1 = "DSJ-SGIT1A1";

    public final static String MODEL_WATER_PROOF_ZFY = "WaterproofS1";
    public final static String MODEL_WaterproofZ2_ZFY = "WaterproofZ2";
    /**
     * WaterproofZ2 starts WaterproofZ2-G, and WaterproofS1 shares the Waterproof part. Exact
     * comparison separates all three; a startsWith("Waterproof") test does not.
     */
    public final static String MODEL_WaterproofZ2_G_ZFY = "WaterproofZ2-G";
    public final static String MODEL_DSJ_G512 = "DSJ-G512";

    public final static String MODEL_DSJ_Y8_ZFY = "DSJ-Y8";

    public final static String MODEL_P69_ZFY = "P69";
    public final static String MODEL_DSJ_ACWG5A1_ZFY = "DSJ-ACWG5A1";

    public final static String MODEL_DSJ_G5PRO_ZFY = "DSJ-G5PRO";
    /**
     * DSJ-G5 is the leading part of DSJ-G5PRO one line up, so under prefix matching the PRO value
     * must be tested first.
     */
    public final static String MODEL_DSJ_G5_ZFY = "DSJ-G5";

    public final static String MODEL_DSJ_TC8_ZFY = "DSJ-TC8";

    /**
     * The parentheses are literal characters in this text and mean nothing special to equals. If
     * the value were passed to String.matches, split or Pattern.compile, however, they would form
     * a regex group, and the pattern would match DSJ-TC9A rather than DSJ-TC9(A); Pattern.quote
     * keeps it literal. DSJ-TC9 (MODEL_DSJ_TC9_ZFY) is also its start.
     */
    public final static String MODEL_DSJ_TC9_A_ZFY = "DSJ-TC9(A)";

    /**
     * Starts with YHJ3.8, the text of MODEL_YHJ, so a prefix test for YHJ3.8 accepts this value
     * too.
     */
    public final static String MODEL_DSJ_YHJ38A_ZFY = "YHJ3.8A";

    public final static String MODEL_DSJ_SHAV7A1_ZFY = "DSJ-SHAV7A1";

    public final static String MODEL_HISENSE_WZ128_ZFY = "WZ128";

    public final static String MODEL_DSJ_YV9_ZFY = "DSJ-YV9";

    public final static String MODEL_DSJ_A16_4G_ZFY = "DSJ-A16-4G";

    /**
     * DSJ-A16 starts DSJ-A16-4G just above. As with the other -4G and -5G variants, only an exact
     * test keeps the base model apart.
     */
    public final static String MODEL_DSJ_A16 = "DSJ-A16";
    public final static String MODEL_DSJ_A9 = "DSJ-A9";

    public final static String MODEL_G4_Pro_ZFY = "G4 Pro";

    /**
     * Holds DSJ-HISZ2A1 with the DSJ- part, while MODEL_HISENSE_Z3_ZFY holds HISZ3A1 without it. A
     * startsWith("DSJ-HISZ") test therefore covers this one only.
     */
    public final static String MODEL_HISENSE_Z2_ZFY = "DSJ-HISZ2A1";

    public final static String MODEL_EV880_ZFY = "EV880";

    public final static String MODEL_DSJ_UFOC1A2 = "DSJ-UFOC1A2";

    public final static String MODEL_DSJ_D100_5G_ZFY = "DSJ-D100-5G";
    /**
     * DSJ-D100-5G starts DSJ-D100-5G-JZ, and A66-5G likewise starts A66-5G-JZ below. In both pairs
     * the -JZ value must be tested before the shorter one under prefix matching.
     */
    public final static String MODEL_DSJ_D100_5G_JZ_ZFY = "DSJ-D100-5G-JZ";

    public final static String MODEL_DSJ_A66_5G_ZFY = "DSJ-A66-5G";
    public final static String MODEL_A66_5G_ZFY = "A66-5G";
    public final static String MODEL_A66_5G_JZ_ZFY = "A66-5G-JZ";

    public final static String MODEL_DSJ_T9PRO_ZFY = "DSJ-T9PRO";

    public final static String MODEL_YYZT12_ZFY = "YYZT12";

    public final static String MODEL_P326_ZFY = "P326";

    public final static String MODEL_DSJ_HECH4A1_ZFY = "DSJ-HECH4A1";

    public final static String MODEL_WW_X00QD = "WW_X00QD";

    public final static String MODEL_DSJ_YG5G1A_ZFY = "DSJ-YG5G1A1";

    public final static String MODEL_A7_ZFY = "A7";

    public final static String MODEL_N9S_ZFY = "N9S";

    public final static String MODEL_HRT_DY_ZFY = "HRT-DY";

    public final static String MODEL_BWC4 = "BWC4";

    /**
     * From here to MODEL_YSF the fields are sorted by constant name rather than by value. Related
     * texts such as F2S and F2T-M1 therefore sit apart from F2, which is declared earlier.
     */
    public final static String MODEL_4G_SMART_SDT = "4G_Smart_Devices";
    public final static String MODEL_A20PRO_ZFY = "A20PRO";
    public final static String MODEL_A6 = "A6";
    public final static String MODEL_A88_4G_PRO_ZFY = "A88-4GPro";
    /**
     * A88-4G is the leading part of A88-4GPro one line up, so a prefix test must check the Pro
     * value first.
     */
    public final static String MODEL_A88_4G_ZFY = "A88-4G";
    public final static String MODEL_Android = "Android";
    public final static String MODEL_B302_ZFY = "B302";
    public final static String MODEL_B8900 = "B8900";
    public final static String MODEL_BAV6 = "BAV6";
    public final static String MODEL_BDTDS1_ZFY = "BDTDS1";
    public final static String MODEL_C6Pro = "C6Pro";
    public final static String MODEL_DSJ_6W = "DSJ-6W";
    public final static String MODEL_DSJ_71210A1 = "DSJ-71210A1";
    public final static String MODEL_DSJ_A77PRO_ZFY = "DSJ-A77Pro";
    public final static String MODEL_DSJ_ANDS4A1_ZFY = "DSJ-ANDS4A1";
    public final static String MODEL_DSJ_F2_ZFY = "DSJ-F2";
    public final static String MODEL_DSJ_N9 = "DSJ-N9";
    public final static String MODEL_DSJ_T3_SDT = "DSJ-T3";
    public final static String MODEL_DSJ_T8_ZFY = "DSJ-T8";
    public final static String MODEL_DSJ_V2 = "DSJ-V2";
    /**
     * F1 is the tail of DSJ-F1 (MODEL_DSJ_F1_ZFY), and F5 is the tail of DSJ-F5, so endsWith or
     * contains tests for these short codes also match the DSJ- forms.
     */
    public final static String MODEL_F1 = "F1";
    /**
     * F2S and F2T-M1 both start with F2, the text of MODEL_F2_ZFY, and DSJ-F2 ends with it, so a
     * contains("F2") test would match all four.
     */
    public final static String MODEL_F2S_ZFY = "F2S";
    public final static String MODEL_F2T_M1_ZFY = "F2T-M1";
    public final static String MODEL_F5_ZFY = "F5";
    public final static String MODEL_G2_ZFY = "G2";
    public final static String MODEL_H1 = "H1";
    public final static String MODEL_HISENSE_Z3_ZFY = "HISZ3A1";
    public final static String MODEL_JZN_B350_ZFY = "B350";
    public final static String MODEL_N10PRO = "N10Pro";
    public final static String MODEL_P01 = "P01";
    public final static String MODEL_P302_ZFY = "P302";
    public final static String MODEL_R69 = "R69";
    public final static String MODEL_S960_ZFY = "S960";
    public final static String MODEL_T400 = "T400";
    public final static String MODEL_V10 = "V10";
    public final static String MODEL_Y806 = "Y806";
    /**
     * YHJ3.8 and YHJ3.7 differ only in the last digit. Used as a regular expression, the dot
     * matches any character, so YHJ3.8 as a pattern would also match YHJ378 unless quoted.
     */
    public final static String MODEL_YHJ = "YHJ3.8";
    public final static String MODEL_YHJ3_7 = "YHJ3.7";
    public final static String MODEL_YSF = "YSF";



    /**
     * Read with the key Pstate and the four state words below. A value is recognised only when it
     * equals one of stateSuccess, stateFail, stopPPT or stateing exactly; any other text, or none
     * at all, matches no state.
     */
    public static final String MCU_PREVIEW_PPT_STATE_BROAD = "PPTstate";
    public static final String MCU_PREVIEW_PPT_STATE_BROAD_KEY = "Pstate";
    public static final String MCU_PREVIEW_PPT_STATE_BROAD_VALUE_SUCCESS = "stateSuccess";
    public static final String MCU_PREVIEW_PPT_STATE_BROAD_VALUE_FAIL = "stateFail";
    public static final String MCU_PREVIEW_PPT_STATE_BROAD_VALUE_STOP_PPT = "stopPPT";
    public static final String MCU_PREVIEW_PPT_STATE_BROAD_VALUE_ING = "stateing";

    /**
     * These two are bare words with no dotted prefix. A match needs the full text, including the
     * capitals in showSDCapacity.
     */
    public static final String MCU_BORAD_CAST_ABOUT_SIGNAL_STRENGTH = "about_signal_strength";
    public static final String MCU_BORAD_CAST_SHOW_SD_CAPACITY = "showSDCapacity";

    /**
     * The extcam and wificam texts share the mpu. prefix. MCU_BORAD_CAST_WIFI_DELETE holds
     * mpu.wificam.delete, so it belongs to the same wificam family as MCU_BORAD_CAST_WIFICAM_ON.
     */
    public static final String MCU_BORAD_CAST_EXTCAM_DELETE ="mpu.extcam.delete";

    public static final String MCU_BORAD_CAST_EXTCAM_OPEN ="mpu.extcam.open";

    public static final String MCU_BORAD_CAST_WIFICAM_ON ="mpu.wificam.on";

    public static final String MCU_BORAD_CAST_WIFI_DELETE ="mpu.wificam.delete";

    /**
     * Failure and success differ only in the last word, and exact matching has no wildcard, so
     * anything that handles both needs both texts.
     */
    public static final String MCU_BROAD_CAST_LOGIN_FAIL = "mpu.login.fail";
    public static final String MCU_BROAD_CAST_LOGIN_SUCCESS = "mpu.login.success";

    //MCU BroadCast
    public static final String MCU_Broad_Cast_Display="com.mivibex.Display";
    /**
     * Sender and receiver must use exactly the same text for an action to match. These values mix
     * a "com.mivibex." prefix, dotted "mcu."/"mpu." names and bare words.
     */
    public static final String MCU_Broad_Cast_Display_Screen="com.mivibex.Screen";
    public static final String MCU_Broad_Cast_Dialog="mcu.broad.dialog";
    /**
     * DialogBroadCast.Data starts with the text of MCU_Broad_Cast_Dialog_S_Key, yet the two are
     * separate keys; reading one never yields a value stored under the other.
     */
    public static final String MCU_Broad_Cast_Dialog_S_Data_Key="DialogBroadCast.Data";
    public static final String MCU_Broad_Cast_Dialog_S_Key="DialogBroadCast";

    public static final String MCU_Broad_Cast_Display_Key="Display_Key";

    /**
     * The first five Bluetooth texts are single camelCase words with no mcu. prefix, while those
     * after them are dotted names. Each must be used with its own spelling and case.
     */
    public static final String MCU_Broad_Cast_Bluetooth_WifiSSID="wifiSSID";
    public static final String MCU_Broad_Cast_Bluetooth_ConnectFail="connectFail";
    public static final String MCU_Broad_Cast_Bluetooth_OnlineControl="onlineControl";
    public static final String MCU_Broad_Cast_Bluetooth_RegisterserverControl="registerserverControl";
    public static final String MCU_Broad_Cast_Bluetooth_WifiControl="wifiControl";
    public static final String MCU_Broad_Cast_Bluetooth_Update_Connect="mcu.bluetooth.update.connect";
    public static final String MCU_Broad_Cast_Bluetooth_Update_ConnectFail="mcu.bluetooth.update.connectfail";
    public static final String MCU_Broad_Cast_Bluetooth_Download_Connect="mcu.bluetooth.download.connect";
    public static final String MCU_Broad_Cast_Bluetooth_Download_ConnectFail="mcu.bluetooth.download.connectfail";
    public static final String MCU_Broad_Cast_Bluetooth_Connect="mcu.bluetooth.connect";
    public static final String MCU_Broad_Cast_Bluetooth_DateTime_Config="mcu.bluetooth.date.time.config";
    public static final String MCU_Broad_Cast_Bluetooth_Encoder_Config="mcu.bluetooth.encoder.config";
    public static final String MCU_Broad_Cast_Bluetooth_VideoIn_Config="mcu.bluetooth.video.in.config";
    public static final String MCU_Broad_Cast_Bluetooth_AudioIn_Config="mcu.bluetooth.audio.in.config";
    public static final String MCU_Broad_Cast_Bluetooth_Name_Config="mcu.bluetooth.name.config";
    /**
     * Uses a hyphen and has no mcu.bluetooth. prefix, unlike its dotted neighbours, so a check
     * that filters on that prefix would pass over it.
     */
    public static final String MCU_Broad_Cast_Bluetooth_Deviceinfo_Result="deviceinfo-result";
    /**
     * The capital R in Recordfilter is part of the text, so mcu.bluetooth.recordfilter.result
     * would not match.
     */
    public static final String MCU_Broad_Cast_Bluetooth_Recordfilter_Result="mcu.bluetooth.Recordfilter.result";
    public static final String MCU_Broad_Cast_Bluetooth_Fileinfo_Result="mcu.bluetooth.fileinfo.result";

    public static final String MCU_Broad_Cast_Destroy_Display="mcu.destroy.display";
    public static final String MCU_Broad_Cast_Finish_PopupGroupActivity="mcu.finish.popupGroupActivity";
    public static final String MCU_Broad_Cast_Language_Refresh = "mcu.language.refresh";
    public static final String MCU_Broad_Cast_VideoPreview_Update_UI = "mpu.video.preview.update.ui";
    public static final String MCU_Broad_Cast_Event_Source_Invite_Show = "mcu.event.source.invite.show";
    public static final String MCU_Broad_Cast_Event_Source_Invite_Hide = "mcu.event.source.invite.hide";
    /**
     * The three sensor texts share mcu.sensor. and differ only in the last word, so the full text
     * alone tells the three readings apart.
     */
    public static final String MPU_Broadcast_Sensor_Temperature = "mcu.sensor.temperature";
    public static final String MPU_Broadcast_Sensor_Humidity = "mcu.sensor.humidity";
    public static final String MPU_Broadcast_Sensor_Pressure = "mcu.sensor.pressure";
    public static final String MCU_Broad_Cast_Device_List = "com.mivibex.deviceList";
    public static final String MPU_BROAD_CAST_GPS_UPLOAD_INTERVAL = "mcu.gps.upload.interval";

    public static final String MPU_BROAD_CAST_UPDATE_DEVICE_NAME_OSD_TEXT = "mcu.update.device.name.osd.text";

    /**
     * Both are bare words with no prefix. changeDisplay is named as an action and displayID as a
     * value name to go with it.
     */
    public static final String MCU_FULL_SCREEN_BROAD = "changeDisplay";
    public static final String MCU_FULL_SCREEN_DISPLAY_NUMBER = "displayID";
    public static final String MCU_SHARE_KEY_SYSTEM_LAUNCHER = "mcp.system.launcher";

    public static final String MCU_Broad_Cast_Auth = "mcu.server.auth";

    public static final String MCU_LOGIN_OR_DISCONNECT = "login1";

    public static final String MCU_SHARE_KEY_BASE_STATION = "base_station";

    /**
     * These login keys and LanguageMark are camelCase words with no prefix. loginIP, loginPort and
     * loginName name three separate stored values, so a value set under one is never returned
     * through another.
     */
    public static final String MCU_Shared_USER_DEVICE_JSON = "userDeviceJson";
    public static final String MCU_Login_Shared_IP = "loginIP";
    public static final String MCU_Login_Shared_Port = "loginPort";
    public static final String MCU_Login_Shared_Name = "loginName";
    public static final String MCU_Splan_Language_Mark = "LanguageMark";

    public static final String DEVICE_TYPE_MCU_PRO="mcu_pro";
    /**
     * Set from DEVICE_TYPE_MCU_PRO, so it holds mcu_pro. Because the right side is itself a
     * constant, DEVICE_TYPE is still a compile-time constant that is copied into callers, so an
     * edit to DEVICE_TYPE_MCU_PRO reaches them only on recompile.
     */
    public static final String DEVICE_TYPE = DEVICE_TYPE_MCU_PRO;
    //导航切换地图
    public static final String GaoDeMap = "0";
    public static final String Google_Map = "1";
    public static final String GoogleMapV2 = "2";
    public static final String OfflineMap = "3";

    /**
     * The digits are part of each key. A key built as "displayScreen" + n + "ID" yields one of
     * these four texts only for n from 1 to 4; n = 5 gives displayScreen5ID, which no constant
     * here holds.
     */
    public static final String MCU_VIDEO_CURRENT_DISPLAY_ID = "currentDisplayID";
    public static final String MCU_VIDEO_DISPLAY_SCREEN_ID_1 = "displayScreen1ID";
    public static final String MCU_VIDEO_DISPLAY_SCREEN_ID_2 = "displayScreen2ID";
    public static final String MCU_VIDEO_DISPLAY_SCREEN_ID_3 = "displayScreen3ID";
    public static final String MCU_VIDEO_DISPLAY_SCREEN_ID_4 = "displayScreen4ID";
    public static final String MCU_VIDEO_PREVIEW_FOUR_TO_ONE = "fourToOne";
    public static final String MCU_VIDEO_PREVIEW_NUMBER = "preview";
    public static final String MCU_VIDEO_TALK_DISPLAY = "talkDisplay";

    /**
     * Settings are found by the key's full text. Changing any value here makes lookups miss
     * whatever was saved under the earlier text, while renaming the constant itself changes no
     * lookup.
     */
    public final static String MCU_SHARE_KEY_CU_CLIENT_ID = "mcu_cu_client_id";
    public final static String MCU_SHARE_KEY_LOG_SAVE_DAY ="mcu_log_save_day";
    public final static String MCU_SHARE_KEY_RTMP_URL ="mcu_rtmp_url";
    /**
     * The RTSP port, suffix, auth flag, username and password keys share the mcu_rtsp_ or
     * mcu_use_rtsp_ start. mcu_default_port sits among them but falls outside that prefix.
     */
    public final static String MCU_SHARE_KET_RTSP_PORT ="mcu_rtsp_port";
    public final static String MCU_SHARE_KET_DEFAULT_PORT ="mcu_default_port";
    public final static String MCU_SHARE_KET_RTSP_SUFFIX ="mcu_rtsp_suffix";
    public final static String MCU_SHARE_KET_USE_RTSP_AUTH="mcu_use_rtsp_auth";
    public final static String MCU_SHARE_KET_RTSP_USERNAME="mcu_rtsp_username";
    public final static String MCU_SHARE_KET_RTSP_PASSWORD="mcu_rtsp_password";

    public final static String MCU_SHARE_KEY_PLATFORM_INDEX="mcu_platform_index";
    /**
     * Minimum and maximum delay are two independent keys; nothing in this class ties them together
     * or keeps the minimum below the maximum.
     */
    public final static String MCU_SHARE_KEY_PLAY_EFFECT_MIN_DELAY="mcu_play_effect_min_delay";
    public final static String MCU_SHARE_KEY_PLAY_EFFECT_MAX_DELAY="mcu_play_effect_max_delay";
    public final static String MCU_SHARE_KEY_PLAY_EFFECT_FLUENCY ="mcu_play_effect_fluency";
    public final static String MCU_SHARE_KEY_START_ACTIVITY_INDEX = "start_activity_index";
    public final static String MPU_SHARE_KEY_BACKUP_SERVER_TYPE = "backup_server_type";
    //tran相关
    public static final String MCU_SHARE_KEY_TRANS_ENCODE="mcu_tran_encode";
    public static final String MCU_SHARE_KEY_TRANS_AUDIO_ENCODE="mcu_tran_audio_encode";
    /**
     * Keeps the mcu_rtsp_ start of the RTSP keys, while the two trans keys above use mcu_tran_;
     * all three are distinct texts.
     */
    public static final String MCU_SHARE_KEY_RTSP_TRANS_AUDIO_ENCODE="mcu_rtsp_audio_encode";
    public static final String MPU_SHARE_KEY_Check_Update= "mcu_check_update";// 版本更新提示
    public static final String MCU_SHARE_KEY_WHETHER_TO_UES_CAMERA2 = "mcu_whether_to_use_camera2";

    /**
     * Begins with a capital V and has no prefix, so a lookup with videoSize or video_size would
     * miss it.
     */
    public static final String MCU_SHARE_KEY_VIDEO_SIZE = "VideoSize";
    public static final String MCU_SHARE_KEY_PHONE_CAMERA_DEGREE_FIX = "mcu_phone_camera_degree_fix";
    /**
     * extend_record_time and pre_record_time are different keys from extend_record, pre_record and
     * auto_extend_record further down, and each text addresses its own value.
     */
    public static final String MCU_SHARE_KEY_EXTEND_RECORD_TIME = "extend_record_time";
    public static final String MCU_SHARE_KEY_PRE_RECORD_TIME = "pre_record_time";
    public static final String MCU_SHARE_KEY_MANUAL_RECORD_PATH = "manual_record_path";
    /**
     * record_path is the tail of manual_record_path one line up, yet the two are separate keys.
     */
    public static final String MCU_SHARE_KEY_RECORD_PATH = "record_path";
    public static final String MCU_SHARE_KEY_CUSTOM_RECORD_FILE_NAME = "mcu.custom.record.file.name";
    public static final String MCU_SHARE_KEY_SHOW_HTTPS_REMIND = "mcp.show.http.remind";
    public static final String MCU_SHARE_KEY_AUTO_GET_ID = "mcu_auto_get_id";

    public static final String MCU_SHARE_KEY_USE_SYSTEM_AUDIO_PLAYER = "mcu_use_system_audio_player";

    public static final String MCU_SHARE_KEY_SHOW_ALL_DEVICE = "mcu_show_all_device";
    public static final String MCU_SHARE_KEY_RECORD_STORAGE_TIME = "storageTime";
    public static final String MCU_SHARE_KEY_OPNE_GPS = "open_gps";
    public static final String MCU_SHARE_KEY_PASSWORD_LOCK = "password";
    public static final String MCU_SHARE_KEY_PASSWORD_VALUE = "PASSWORD_PLACEHOLDER";
    public static final String MCU_SHARE_KEY_VOICE_FRAGMENT = "mcu_voice_fragment";
    public static final String MPU_SHARE_KEY_PRERECORD="pre_record";
    public static final String MPU_SHARE_KEY_EXTENDRECORD="extend_record";
    public static final String MPU_SHARE_KEY_AUTO_VIDEO="auto_video";
    public static final String MCU_SHARE_KEY_AUTO_RESPONSE="mcu_auto_response";
    public static final String MCU_SHARE_KEY_AUTO_JUMP_MSG_ACTIVITY="mcu_auto_jump_msg_activity";
    public static final String MCU_SHARE_KEY_AUTO_LOGIN="mcu_auto_login";
    public static final String MCU_SHARE_KEY_AUTO_BOOT="mcu_auto_boot";

    public static final String MCU_SHARE_KEY_OUTPUT_FILE="mcu_output_file";
    public static final String MCU_SHARE_KEY_OUTPUT_MIN_LEVEL="mcu_output_min_level";

    public static final String MCU_SHARE_KEY_PTT_FLOATING_BUTTON_ENABLE = "mcp.ptt.floating.button.enable";

    public static final String MCU_SHARE_KEY_AUTO_IRCUT="mcu_auto_ircut";
    public static final String MCU_SHARE_KEY_No_Light_Mode="mcu_no_light_mode";
    public static final String MCU_SHARE_KEY_Quiet_Mode="mcu_quiet_mode";
    public static final String MCU_SHARE_KEY_PREVIEW_FUNCTION_IS_LANDSCAPE = "mcu_preview_landscape";
    public static final String MCU_SHARE_KEY_PROMPT_INTERVAL="mcu_prompt_interval";

    public static final String MCU_SHARE_KEY_PREVIEW_COLOR_FORMAT = "mcu_preview_color_format";
    /**
     * The five license plate keys share mcu.car.license.plate., and mcu.car.license.plate.upload
     * is the leading part of mcu.car.license.plate.upload.all. A prefix scan for the first
     * therefore also returns the second.
     */
    public static final String MCU_SHARE_KEY_CAR_LICENSE_PLATE_ENABLE = "mcu.car.license.plate.enable";
    public static final String MCU_SHARE_KEY_CAR_LICENSE_PLATE_UPLOAD = "mcu.car.license.plate.upload";
    public static final String MCU_SHARE_KEY_CAR_LICENSE_PLATE_AUTO_MODE = "mcu.car.license.plate.auto.mode";
    public static final String MCU_SHARE_KEY_CAR_LICENSE_PLATE_MANUAL_MODE = "mcu.car.license.plate.manual.mode";
    public static final String MCU_SHARE_KEY_CAR_LICENSE_PLATE_UPLOAD_ALL = "mcu.car.license.plate.upload.all";


    /**
     * mcu.scan.record is the tail of ba280.mcu.scan.record one line down. The BA280 key is
     * separate, so a value saved under one is not seen through the other.
     */
    public static final String MCU_SHARE_KEY_SCAN_RECORD = "mcu.scan.record";
    public static final String MCU_SHARE_KEY_BA280_SCAN_RECORD = "ba280.mcu.scan.record";

    public static final String MCU_SHARE_KEY_SYSTEM_START_TIME = "system_boot_time";

    public static final String MCU_SHARE_KEY_OFFLINE_PROMPT = "mcu_offline_prompt";
    public static final String MCU_SHARE_KEY_OFFLINE_PROMPT_DELAY = "mcu_offline_prompt_delay";
    public static final String MCU_SHARE_KEY_IGNORE_BATTERY_OPTIMIZATION="ignore_battery_optimization";
    public static final String MCU_SHARE_KEY_AUTO_CLEAR="mcp.auto.clear";
    public static final String MCU_SHARE_KEY_USB_FLASH_DISK_MODE_ITEM_VISIBLE="mcu_usb_flash_disk_mode_item_visible";
    public static final String MCU_SHARE_KEY_SCREEN_ON="mcu_screen_steady_on";

    public static final String MCU_SHARE_KEY_ENTER_UDISK_RESTART="mcp.enter.udisk.restart";
    public static final String MCU_SHARE_KEY_UDISK_MODE="mcp.udisk.mode";

    public static final String MCU_SHARE_KEY_USE_USB_AUDIO="mcu_use_usb_audio";
    public static final String MCU_SHARE_KEY_USE_VIDEO_STABILIZATION="mcp.use.video.stabilization";
    public static final String MCU_SHARE_KEY_VIDEO_STABILIZATION_TYPE="mcp.video_stabilization.type";
    public static final String MCU_SHARE_KEY_BURST_MODE="mcu_burst_mode";
    public static final String MCU_SHARE_KEY_BURST_NUM="mcu_burst_NUM";

    public static final String MCU_SHARE_KEY_CAMERA_AUTO_FOCUS = "mcu_camera_auto_focus";

    public static final String MCU_SHARE_KEY_FACE_SYNC_LAST_ID = "mcp.face.sync.last.id";

    /**
     * The text of MCU_SHARE_KEY_FILE_ENCRYPTION on the next line is the start of this key's text,
     * but they are two entries, and the _update2 ending belongs to the key.
     */
    public static final String MCU_SHARE_KEY_FILE_ENCRYPTION_KEY = "file_encryption_key_update2";
    public static final String MCU_SHARE_KEY_FILE_ENCRYPTION = "file_encryption";

    public static final String MCU_SHARE_KEY_FTP_TRANSFER = "mcu_ftp_transfer";

    /**
     * Audio settings use three key families: mpu.audio_ here, mcu_ for the AEC and AGC keys below,
     * and apm. after those. mpu.audio_aec_enable, mcu_system_aec_enable and apm.aec.enable are
     * three distinct texts, so setting one leaves the other two as they were.
     */
    public final static String MPU_SHARE_KEY_AUDIO_ENCODER = "mpu.audio_encoder";
    public final static String MPU_SHARE_KEY_AUDIO_BITRATE = "mpu.audio_bitrate";
    public final static String MPU_SHARE_KEY_AUDIO_CHANNEL_NUMBER = "mpu.audio_channel_number";
    public final static String MPU_SHARE_KEY_AUDIO_AEC_ENABLE = "mpu.audio_aec_enable";
    public final static String MPU_SHARE_KEY_AUDIO_AEC_MODE = "mpu.audio_aec_mode";
    public final static String MPU_SHARE_KEY_AUDIO_AEC_DELAY = "mpu.audio_aec_delay";
    public final static String MPU_SHARE_KEY_AUDIO_AEC_LEVEL = "mpu.audio_aec_level";
    public final static String MPU_SHARE_KEY_AUDIO_VIA_BULETOOTH = "mpu.audio_via_bluetooth";
    public final static String MPU_SHARE_KEY_AUDIO_VIDEO_SYNC = "mpu.audio_video.sync";

    public final static String MCU_SHARE_KEY_AEC_ENABLE = "mcu_system_aec_enable";
    public final static String MCU_SHARE_KEY_AGC_ENABLE = "mcu_agc_enable";
    /**
     * The AGC keys keep mixed case such as compressionGaindB and targetLevelDbfs inside the text,
     * so lowercased forms would address different entries.
     */
    public final static String MCU_SHARE_KEY_AGC_PARAM_COMPRESSIONGAINDB = "mcu_agc_param_compressionGaindB";
    public final static String MCU_SHARE_KEY_AGC_PARAM_NUM = "mcu_agc_param_num";
    public final static String MCU_SHARE_KEY_AGC_PARAM_TARGETLEVELDBFS = "mcu_agc_param_targetLevelDbfs";

    public final static String MCU_SHARE_KEY_APM_AEC_DELAY = "apm.aec.delay";
    public final static String MCU_SHARE_KEY_APM_AEC_ENABLE = "apm.aec.enable";
    public final static String MCU_SHARE_KEY_APM_AEC_MODE = "apm.aec.mode";
    public final static String MCU_SHARE_KEY_APM_AGC_DB = "apm.agc.db";
    public final static String MCU_SHARE_KEY_APM_AGC_ENABLE = "apm.agc.enable";
    public final static String MCU_SHARE_KEY_APM_NS_ENABLE = "apm.ns.enable.20260807";
    public final static String MCU_SHARE_KEY_APM_NS_MODE = "apm.ns.mode";
    public final static String MCU_SHARE_KEY_APM_VAD_MODE = "apm.vad.mode";

    /**
     * The .v3 ending is part of the key text, so mcp.location.android without it would be another
     * key.
     */
    public final static String MCU_SHARE_KEY_LOCATION_ANDROID = "mcp.location.android.v3";

    public final static String MCU_SHARE_KEY_WORK_ORDER_PARAM = "mcp.workOrder.param";

    public final static String MPU_SHARE_KEY_NIGHT_VISION = "mpu.night.vision";



    public final static String MCU_SHARE_KEY_MOTION_DETECTION_PARAM = "mcu.motion.detection.param";
    public final static String MCU_SHARE_KEY_ELECMAP_REGION_CONFIG = "elecmap.region.config";
    public final static String MCU_SHARE_KEY_ELECMAP_SPEED_LIMIT_CONFIG = "elecmap.speedlimit.config";
    /**
     * The alarm type keys all start with mcu.alarm.type., and the crash detection key is the
     * leading part of its sensitivity level key, so a prefix scan for the former returns both.
     */
    public final static String MCU_SHARE_KEY_ALARM_TYPE_FACE = "mcu.alarm.type.face";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_CRASH_DETECTION = "mcu.alarm.type.crash.detection";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_CRASH_DETECTION_SENSITIVITY_LEVEL = "mcu.alarm.type.crash.detection.sensitivity.level";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_STORAGE_FULL = "mcu.alarm.type.storage.full";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_EXT_CAMERA_VIDEO_MISSING = "mcu.alarm.type.external.camera.video.missing";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_CAR = "mcu.alarm.type.car";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_NETWORK_TRANSFER = "mcu.alarm.type.network.transfer";
    public final static String MCU_SHARE_KEY_ALARM_TYPE_KEY_ACTION = "mcu.alarm.type.key.action";
    public final static String MCU_SHARE_KEY_SOS_ALARM_TIME = "mcu.sos.alarm.time";

    public final static String MCU_SHARE_KEY_FLOW_STATISTICS = "mcp.flow.statistics";
    public final static String MCU_SHARE_KEY_ONVIF_USER_PASSWORD = "mcp.onvif.user.password";
    public final static String MPU_SHARE_KEY_RECORD_CONTAINER ="record_container";

    /**
     * These three keys carry no mcu, mcp or mpu prefix, and the trailing 2 is part of the text of
     * low.power.price2.
     */
    public final static String MPU_SHARE_KEY_NEAR_ELECTRIC_PRICE ="near.electric.price";
    public final static String MPU_SHARE_KEY_LOW_POWER_PRICE ="low.power.price2";
    public final static String MPU_SHARE_KEY_LOW_POWER_ENABLE ="low.power.enable";

    public final static String MCU_SHARE_KEY_FTP_SETTING ="mcp.ftp.setting";
    public final static String MCU_SHARE_KEY_FTP_PARAM ="mcp.ftp.param";

    public final static String MCU_SHARE_KEY_USE_HTTPS = "mcp.use.https";

    public final static String MCU_SHARE_KEY_USE_NEW_FACE_INTERFACE = "mcp.use.new.face.interface";

    public final static String MCU_SHARE_KEY_FACE_MANAGER_ITEM_VISIBLE = "mcu_face_manager_item_visible";

    public final static String MCU_SHARE_KEY_HTTP_TYPE = "mcp.http.type";

    public final static String MCU_SHARE_KEY_USE_RTK = "mcp.use.rtk";

    public static final String MCU_SHARE_KEY_LAST_ICON_FILE_PATH = "mcp.last.icon.file.path";

    public final static String MCU_SHARE_KEY_FLOATING_FUNCTION = "floating_function";

    public final static String MCU_SHARE_KEY_SILENCE_MODE = "mcp.silence.mode";

    public final static String MCU_SHARE_KEY_SILENT_RECORD = "mcp.silent.recording";

    public final static String MCU_SHARE_KEY_SPEAKER_MODE = "mcp.speaker.mode";

    public final static String MCU_SHARE_KEY_RTK_PARAM = "mcp.rtk.param";

    public final static String MCU_SHARE_KEY_SHARE_PATH = "mcp.share.path";

    public final static String MPU_SHARE_KEY_USE_2022_VERSION_LOGO_28181 = "use.2022.version.logo.28181";

    public final static String MCU_SHARE_KEY_VPN_LOGIN_ENABLE = "mcu_vpn_login_enable";

    /**
     * The dispatch keys form two sets of five, one for messages and one for calls: mode, auto
     * start, auto agree, join and password. The sets differ only in message versus call, so a call
     * default read through the matching message key returns the message value.
     */
    public final static String MCU_SHARE_KEY_DISPATCH_MESSAGE_DEFAULT_MODE = "dispatch_message_default_mode";

    public final static String MCU_SHARE_KEY_DISPATCH_MESSAGE_DEFAULT_AUTO_START = "dispatch_message_default_auto_start";

    public final static String MCU_SHARE_KEY_DISPATCH_MESSAGE_DEFAULT_AUTO_AGREE = "dispatch_message_default_auto_agree";

    public final static String MCU_SHARE_KEY_DISPATCH_MESSAGE_DEFAULT_JOIN = "dispatch_message_default_join";

    public final static String MCU_SHARE_KEY_DISPATCH_MESSAGE_DEFAULT_PASSWORD = "dispatch_message_default_password";

    public final static String MCU_SHARE_KEY_DISPATCH_CALL_DEFAULT_MODE = "dispatch_call_default_mode";

    public final static String MCU_SHARE_KEY_DISPATCH_CALL_DEFAULT_AUTO_START = "dispatch_call_default_auto_start";

    public final static String MCU_SHARE_KEY_DISPATCH_CALL_DEFAULT_AUTO_AGREE = "dispatch_call_default_auto_agree";

    public final static String MCU_SHARE_KEY_DISPATCH_CALL_DEFAULT_JOIN = "dispatch_call_default_join";

    public final static String MCU_SHARE_KEY_DISPATCH_CALL_DEFAULT_PASSWORD = "dispatch_call_default_password";

    public final static String MCU_SHARE_KEY_UA_LOGIN_ENABLE = "mcu_ua_login_enable";

    public final static String MCU_SHARE_KEY_WORK_ORDER_PLAY_BELL = "mcp.workorder.playbell";

    /**
     * Begins with digits. The other 28181 keys in this class end with .28181 instead, so a search
     * for keys ending in 28181 would miss this one.
     */
    public final static String MCU_SHARE_KEY_28181_LOGIN_PARAM = "28181_login_param";
    public final static String MCU_SHARE_KEY_APPS_ITEM_VISIBLE = "mcu_apps_manager_item_visible";
    public final static String MCU_SHARE_KEY_BRAND_ITEM_VISIBLE = "mcu.brand.item.visible";
    public final static String MCU_SHARE_KEY_BRAND_PARAM = "mcp.brand.param";
    public final static String MCU_SHARE_KEY_BROADCAST_CONF_START = "mcp.broadcast.conf.start";
    public final static String MCU_SHARE_KEY_CONFIG_JSON_JOB = "mcp.config.json.job";
    public final static String MCU_SHARE_KEY_CONFIG_JSON_NAME = "mcp.config.json.name";
    public final static String MCU_SHARE_KEY_CONF_STATE = "confState";
    public final static String MCU_SHARE_KEY_CONNECT_USB_ENTER_AIRPLANE_MODE_ENABLE = "mcp.connect.ucb.enter.airplane.mode.enable";
    public final static String MCU_SHARE_KEY_EVENT_SOURCE_TOAST = "mcu_event_source_toast";
    public final static String MCU_SHARE_KEY_FIRST_RUN = "mcp.first.run";
    public final static String MCU_SHARE_KEY_MAX_CAPACITY = "mcp.max.capacity";
    public final static String MCU_SHARE_KEY_PING_URL = "mcu.ping.url";
    public final static String MCU_SHARE_KEY_TRANS_FRAME_INTERVAL = "mcp.trans.frame.interval";
    public final static String MCU_SHARE_KEY_WAIT_JOIN_CONF_ID = "mcp.wait.join.conf.id";
    public final static String MCU_SHARE_KEY_WAIT_JOIN_CONF_ID_USER_NAME = "mcp.wait.join.conf.id.user.name";
    public final static String MCU_SHARE_SHOW_PRESSURE = "mcp.show.pressure";
    public final static String MCU_SHARE_SHOW_TEMPERATURE = "mcp.show.temperature";

    /**
     * The primary item keys share mcu_primary_ and mostly end with _item_visible, but
     * mcu_primary_special_file_upload_visible and mcu_primary_items_order do not. Building a key
     * as mcu_primary_ plus a name plus _item_visible cannot reach those two.
     */
    public final static String MCU_SHARE_KEY_PRIMARY_ATTENDANCE_ITEM_VISIBLE = "mcu_primary_attendance_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_DISPATCH_ITEM_VISIBLE = "mcu_primary_dispatch_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_FILERETRIEVAL_ITEM_VISIBLE = "mcu_primary_fileretrieval_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_FILE_UPLOAD_ITEM_VISIBLE = "mcu_primary_special_file_upload_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_ITEMS_ORDER = "mcu_primary_items_order";
    public final static String MCU_SHARE_KEY_PRIMARY_LOGIN_ITEM_VISIBLE = "mcu_primary_login_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_MAP_ITEM_VISIBLE = "mcu_primary_map_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_PREVIEW_ITEM_VISIBLE = "mcu_primary_preview_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_REPLAY_ITEM_VISIBLE = "mcu_primary_replay_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_SETTING_ITEM_VISIBLE = "mcu_primary_setting_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_SPECIAL_GROUP_ITEM_VISIBLE = "mcu_primary_special_group_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_TASK_ITEM_VISIBLE = "mcu_primary_task_item_visible";
    public final static String MCU_SHARE_KEY_PRIMARY_VIDEO_RECORDING_ITEM_VISIBLE = "mcu_primary_video_recording_item_visible";

    public final static String MPU_SHARE_KEY_TRANSFER_VOICE = "transfer_voice";
    public final static String MPU_SHARE_KEY_ZFY_INFO = "zfy_info";
    public final static String MCU_SHARE_KEY_ALL_STORAGE_PATH ="all_storage_path";
    public static final String MPU_SHARE_KEY_EXTERNAL_FORMAT = "external_format";
    public static final String MCU_SHARE_KEY_STORAGE_SPACE_ALARM_VALUE = "storage_space_alarm_value_v2";
    public final static String MPU_SHARE_KEY_STORAGE_SD_ONLY = "mpu_storage_sd_only";

    /**
     * The capitals in mcu_auth_Serial_Number are part of the text, unlike the all-lowercase label
     * and inner info keys beside it.
     */
    public final static String MCU_SHARE_KEY_AUTH_USER_LABEL ="mcu_auth_user_label";
    public final static String MCU_SHARE_KEY_AUTH_Serial_Number ="mcu_auth_Serial_Number";
    public final static String MCU_SHARE_KEY_AUTH_Inner_Info ="mcu_auth_inner_info";
    public final static String MPU_SHARE_KEY_AUTO_SEND_GPS = "auto.send.gps";
    public final static String MPU_SHARE_KEY_BUTTON_KEYCODE_CONFIG = "mpu.keycode.config";
    public final static String MPU_SHARE_KEY_AUTH_TYPE = "auth.type";
    public final static String MPU_SHARE_KEY_INIT_LOCATION_LAT = "location.lat";
    public final static String MPU_SHARE_KEY_INIT_LOCATION_LON = "location.lon";
    public final static String MPU_SHARE_KEY_AUTH_PARAM = "auth.param";
    public final static String MPU_SHARE_KEY_VALID_GPS = "gps.valid.save";
    @Deprecated
    public final static String MPU_SHARE_KEY_RESOLUTION_WIDTH = "mpu_resolution_width";
    @Deprecated
    public final static String MPU_SHARE_KEY_RESOLUTION_HEIGHT = "mpu_resolution_height";
    public final static String MPU_SHARE_KEY_SYSTEM_PREVIEW = "mpu_system_preview";
    public final static String MPU_SHARE_KEY_DISPLAY_SCALE = "display_scale";
    public final static String MPU_SHARE_KEY_NOT_REAL_RESOLUTION_WIDTH = "mpu_not_real_resolution_width";
    public final static String MPU_SHARE_KEY_NOT_REAL_RESOLUTION_HEIGHT = "mpu_not_real_resolution_height";
    @Deprecated
    public final static String MPU_SHARE_KEY_RECORD_RESOLUTION_WIDTH = "mpu_record_resolution_width";
    @Deprecated
    public final static String MPU_SHARE_KEY_RECORD_RESOLUTION_HEIGHT = "mpu_record_resolution_height";
    public final static String MPU_SHARE_KEY_SUGGEST_BITRATE = "mpu_suggest_bitrate";
    public final static String MPU_SHARE_KEY_RECORD_SUGGEST_BITRATE = "mpu_record_suggest_bitrate";

    public final static String MPU_SHARE_KEY_USE_PLATFORM_ENCODE_PARAM_28181 = "use.platform.encode.28181";

    /**
     * Like the resolution keys, mpu_frame, mpu_rate and mpu_record_rate are marked only at compile
     * time and still resolve to these exact texts.
     */
    @Deprecated
    public final static String MPU_SHARE_KEY_FRAME = "mpu_frame";

    @Deprecated
    public final static String MPU_SHARE_KEY_RATE = "mpu_rate";

    @Deprecated
    public final static String MPU_SHARE_KEY_RECORD_RATE = "mpu_record_rate";

    public final static String MPU_SHARE_KEY_RANDOM_FRAME = "mpu_random_frame_update";

    public final static String MPU_SHARE_KEY_PREVIEW_FRAMES_INTERAPTE = "preview_frames_interapte";
    public final static String MPU_SHARE_KEY_REFRESH_REGISTER = "enable.refresh.register";
    /**
     * gps_upload_interval is a different text from mcu.gps.upload.interval
     * (MPU_BROAD_CAST_GPS_UPLOAD_INTERVAL), so one cannot stand in for the other.
     */
    public final static String MPU_SHARE_KEY_GPS_LOCATION_FREQUENCY= "gps_location_frequency";
    public final static String MPU_SHARE_KEY_GPS_UPLOAD_INTERVAL = "gps_upload_interval";
    public final static String MPU_SHARE_KEY_GPS_RECORD = "gps.record";
    /**
     * format is a short common word with no prefix and is the tail of external_format
     * (MPU_SHARE_KEY_EXTERNAL_FORMAT). Likewise render is the tail of external_render on the next
     * line, so endsWith tests match both members of each pair.
     */
    public final static String MPU_SHARE_KEY_FORMAT = "format";
    public final static String MPU_SHARE_KEY_EXTERNAL_RENDER = "external_render";
    public final static String MPU_SHARE_KEY_RENDER = "render";
    public final static String MPU_SHARE_KEY_HEARTBEAT_PERIOD = "mpu_heardbeat_period";
    public final static String MPU_SHARE_KEY_CUSTOM_SERVER = "custom_server";
    public final static String MPU_SHARE_KEY_PHOTO_SYNC = "mpu.photo.sync";
    public final static String MPU_SHARE_KEY_VIDEO_CUSTOM_NAME = "mpu_video_custom_name";
    public final static String MPU_SHARE_KEY_ENABLE_COM_STREAM = "enable.compound.stream";
    public final static String MPU_SHARE_KEY_WIRELESS_ADDRESS = "wireless_address";

    /**
     * The two address keys and the upload_picture switch all start with upload_picture, so a
     * prefix scan for it returns all three.
     */
    public final static String MPU_SHARE_KEY_UPLOAD_PICTURE_IP_PORT = "upload_picture_ip_port";
    public final static String MPU_SHARE_KEY_UPLOAD_PICTURE_IP_ADDRESS = "upload_picture_ip_address";
    public final static String MPU_SHARE_KEY_UPLOAD_PICTURE = "upload_picture";

    public final static String MPU_SHARE_KEY_ENHANCE_PHOTO = "enhance_photo";

    public final static String MPU_SHARE_KEY_PHOTO_CUSTOM_NAME = "mpu_photo_custom_name";
    public final static String MPU_SHARE_KEY_TRANSFER_VIDEO = "transfer_video";

    public final static String MPU_SHARE_KEY_CIRCULATING_STORAGE = "circulating_storage";

    public final static String MPU_SHARE_KEY_DIALOG_TCP_UDP = "dialog_tcp_udp";

    /**
     * The extcam_temp_ keys keep camelCase endings such as frameRate and videoSourceFormat, so
     * exact case is needed to read them.
     */
    public final static String MPU_SHARE_KEY_EXTCAM_TEMP_WIDTH = "extcam_temp_width";
    public final static String MPU_SHARE_KEY_EXTCAM_TEMP_HEIGHT = "extcam_temp_height";
    public final static String MPU_SHARE_KEY_EXTCAM_TEMP_FRAMERATE = "extcam_temp_frameRate";
    public final static String MPU_SHARE_KEY_EXTCAM_TEMP_FORMAT = "extcam_temp_videoSourceFormat";

    public final static String MPU_SHARE_KEY_EXTCAM_EXPOSURE_MODE = "extcam_exposure_mode";
    public final static String MPU_SHARE_KEY_EXTCAM_EXPOSURE_TIME = "extcam_exposure_time";
    public final static String MPU_SHARE_KEY_EXTCAM_GAIN = "extcam_gain";

    public final static String MPU_SHARE_KEY_AUTO_EXTENDRECORD = "auto_extend_record";
    public final static String MPU_SHARE_KEY_AUTO_CHANGE_BITRATE = "mpu_auto_change_bitrate";
    public final static String MPU_SHARE_KEY_AUTO_RE_UPLOAD = "mpu.auto.re.upload";

    /**
     * There is one rotate index key per camera source, each ending in _camera_rotate_index. A key
     * built as a source word plus that ending gives these texts for wifi, back, front, af and
     * extcam only.
     */
    public final static String MPU_SHARE_KEY_WIFI_CAMERA_ROTATE_INDEX = "wifi_camera_rotate_index";
    public final static String MPU_SHARE_KEY_BACK_CAMERA_ROTATE_INDEX = "back_camera_rotate_index";
    public final static String MPU_SHARE_KEY_FRONT_CAMERA_ROTATE_INDEX = "front_camera_rotate_index";
    public final static String MPU_SHARE_KEY_AF_CAMERA_ROTATE_INDEX = "af_camera_rotate_index";
    public final static String MPU_SHARE_KEY_EXTCAM_CAMERA_ROTATE_INDEX = "extcam_camera_rotate_index";

    /**
     * The camera parameter keys follow a source plus _camera_param pattern for four sources.
     * Unlike the rotate keys there is no af entry, and ext is used where the rotate keys use
     * extcam.
     */
    public final static String MPU_SHARE_KEY_BACK_CAMERA_PARAM = "back_camera_param";              //后置摄像头参数
    public final static String MPU_SHARE_KEY_FRONT_CAMERA_PARAM = "front_camera_param";           //前置摄像头参数
    public final static String MPU_SHARE_KEY_EXT_CAMERA_PARAM = "ext_camera_param";                //外接USB摄像头参数(UVC)
    public final static String MPU_SHARE_KEY_WIFI_CAMERA_PARAM = "wifi_camera_param";             //WIFI摄像头参数

    /**
     * Only back and front have videocolorctl keys; no other source in this class has one.
     */
    public final static String MPU_SHARE_KEY_BACK_CAMERA_VIDEOCOLORCTL = "back_camera_videocolorctl";              //后置摄像头参数属性
    public final static String MPU_SHARE_KEY_FRONT_CAMERA_VIDEOCOLORCTL = "front_camera_videocolorctl";           //前置摄像头参数属性

    /**
     * These three flags and enable.police.id.osd share the enable. prefix and .osd ending. They
     * are separate texts from device_id and device_name below.
     */
    public final static String MPU_SHARE_KEY_ENABLE_DEVICE_ID_OSD = "enable.device.id.osd";           //控制osd是否显示ID
    public final static String MPU_SHARE_KEY_ENABLE_DEVICE_NAME_OSD = "enable.device.name.osd";           //控制osd是否显示设备名
    public final static String MPU_SHARE_KEY_ENABLE_USER_NAME_OSD = "enable.user.name.osd";           //控制osd是否显示用户名

    public final static String MPU_SHARE_KEY_DEVICE_ID = "device_id";
    public final static String MPU_SHARE_KEY_DEVICE_NAME = "device_name";
    public final static String MPU_SHARE_KEY_CAMERA_INDEX = "mpu_camera_index";                     //选择的摄像头索引号
    public final static String MPU_SHARE_KEY_CAMERA_SNAPSHOTPARAM = "camera_snapshot_param";        //拍照参数

    public static final String MPU_SHARE_KEY_FILE_FORMAT_TYPE = "mpu_file_format_type";
    public static final String MPU_SHARE_KEY_PHOTO_FILE_FORMAT_TYPE = "mpu_photo_file_format_type";

    public static final String MCU_SHARE_KEY_RECORD_ENCODE= "mcu_record_encode";
    public static final String MCU_SHARE_KEY_RECORD_VIDEO_BITRATE_MODE = "mcu_record_video_bitrate_mode";

    public  final static String MPU_SHARE_KEY_FILE_UPLOAD_PROTOCOL = "mpu.file_upload_protocol";
    public  final static String MPU_SHARE_KEY_INTERCOM_USE_PS_CODE_STREAM_28181 = "intercom.use.ps.28181";

    public  final static String MPU_SHARE_KEY_ENABLE_AUDIO_ALARM_CHANNEL_28181 = "enable.audio.alarm.channel.28181";
    public  final static String MPU_SHARE_KEY_ENABLE_PS_AUDIO_MERGE = "enable.ps.audio.merge.28181";
    public  final static String MPU_SHARE_KEY_ENABLE_TIME_ADJUSTMENT = "enable.time.adjustment.28181";
    public  final static String MPU_SHARE_KEY_UDP_INTERCOM_PORT_REUSE_28181 = "udp.port.reuse.28181";

    public final static String MPU_SHARE_KEY_PLATFORM_TEXT_TO_SPEECH = "enable.platform.text.to.speech";

    /**
     * The encryption flag and the encryption string share the mpu.platform.audio.video.encryption.
     * prefix and differ only in their last word.
     */
    public final static String MPU_SHARE_KEY_PLATFORM_AUDIO_VIDEO_ENCRYPTION_ENABLE = "mpu.platform.audio.video.encryption.enable";
    public final static String MPU_SHARE_KEY_PLATFORM_AUDIO_VIDEO_ENCRYPTION_STRING = "mpu.platform.audio.video.encryption.string";

    public final static String MPU_SHARE_KEY_FIRST_DATA_TYPE = "enable.first.data.type";

    public final static String MPU_SHARE_KEY_ENABLE_POLICE_ID_OSD = "enable.police.id.osd";

    /**
     * osd.config is the tail of photo.osd.config one line down, so an endsWith("osd.config") test
     * matches both, though they are separate entries.
     */
    public final static String MPU_SHARE_KEY_OSD_CONFIG = "osd.config";
    public final static String MPU_SHARE_KEY_PHOTO_OSD_CONFIG = "photo.osd.config";

    /**
     * osd_custom_edit is the start of osd_custom_edit_photo. These keys use underscores while the
     * size and type keys use dots, and the two styles are not interchangeable.
     */
    public final static String MPU_SHARE_KEY_OSD_CUSTOM_TEXT = "osd_custom_text";
    public final static String MPU_SHARE_KEY_OSD_CUSTOM_EDIT = "osd_custom_edit";
    public final static String MPU_SHARE_KEY_OSD_PHOTO_TEXT_SIZE = "osd.photo.text.size";
    public final static String MPU_SHARE_KEY_OSD_CUSTOM_EDIT_PHOTO = "osd_custom_edit_photo";

    public final static String MPU_SHARE_KEY_OSD_VIDEO_TEXT_SIZE = "osd.video.text.size";
    public final static String MPU_SHARE_KEY_OSD_TYPE = "osd.type";

    public final static String MPU_SHARE_KEY_RESTART_STATE = "restart.state";
    public final static String MPU_SHARE_KEY_SYNC_FILE_DELETE = "sync.file.delete";
    /**
     * ptt.hdx.28181 and mpu.ptt.hdx are separate keys. Neither contains the other, though both
     * contain ptt.hdx, so a contains("ptt.hdx") test matches both.
     */
    public final static String MPU_SHARE_KEY_PTT_HDX_28181 ="ptt.hdx.28181";
    public final static String MPU_SHARE_KEY_PTT_HDX ="mpu.ptt.hdx";


}
