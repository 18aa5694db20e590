package com.mivibex.dispatch.view.sortlist;

/**
 * One row of the letter-sorted online user list: the shown name, the user ID, the index letter
 * ("A"-"Z" or "#") and the row's check state.
 */
public class SortModel {
	private String name;
	private String userName;
	private String sortLetters;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
