/*
 * Holds one option string, set and read back unchanged, null until set.
 */
package com.galtato.library.feedback;

public class SHFeedbackListModel {

	private String mOption;

	public void setOption(String option)
	{
		this.mOption = option;
	}

	public String getOption()
	{		
		return this.mOption;
	}
}
