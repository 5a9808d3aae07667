package com.garrira.android.v2.app.finance.model;

/**
 * Plain field holder with no behaviour; any field may be null.
 */
public class TextItemData {

	public String documentType;
	
	public String documentId;
	
	public String subject;
	
	public String body;
	
	public String detailLink;
	
	public String imageUrl;
	
	// Values handed on by position (see InvestDetailJump).
	public String firstText, secondText, thirdText, fourthText, fifthText, sixthText;

}
