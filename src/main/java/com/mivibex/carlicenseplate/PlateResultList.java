/*
 * Collects plate records parsed from a byte buffer and joins them into text. SetBuf appends num
 * fixed 120-byte PlateStruct records read back to back from offset 0 without clearing first, so
 * clear must run before reuse; plateresult is a separate flag set by callers.
 */
package com.mivibex.carlicenseplate;

import java.util.ArrayList;

//车牌信息结构表
public class PlateResultList {
    public ArrayList<PlateStruct> m_resultlist;
    boolean plateresult;

    public PlateResultList() {
        plateresult = false;
        m_resultlist = new ArrayList<PlateStruct>();
    }

    public void setResult(boolean t) {
        plateresult = t;
    }

    public boolean getResult() {
        return plateresult;
    }

    public void SetBuf(byte[] buf, int num) {
        for (int i = 0; i < num; i++) {
            PlateStruct plate = new PlateStruct();
            plate.SetBuf(buf, i * PlateStruct.totalsize);
            m_resultlist.add(plate);
        }
    }

    public void clear() {
        m_resultlist.clear();
    }

    /**
     * Joins each plate's "number,color" with ';', e.g. two plates give "N1,C1;N2,C2"; an empty
     * list gives an empty string.
     */
    public String getCarnum() {
        String numstr = "";
        for (int i = 0; i < m_resultlist.size(); i++) {
            if (i != 0)
                numstr += ";";
            numstr += m_resultlist.get(i).getplatenum();
        }
        return numstr;
    }

}
