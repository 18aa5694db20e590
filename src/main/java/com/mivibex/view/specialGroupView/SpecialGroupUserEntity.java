/*
 * Holds one member row: the participant info shown by the adapter and a checked flag that keeps
 * the checkbox state across view recycling.
 */
package com.mivibex.view.specialGroupView;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;

public class SpecialGroupUserEntity {
	private BVCU_Conf_Participator_Info pInfo;
	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public BVCU_Conf_Participator_Info getpInfo() {
		return pInfo;
	}
	public void setpInfo(BVCU_Conf_Participator_Info pInfo) {
		this.pInfo = pInfo;
	}
	
}
