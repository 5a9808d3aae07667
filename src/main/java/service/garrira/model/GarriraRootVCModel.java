/*
 * Extends the base root model with a few public string fields and a localParams accessor;
 * setDefaultValue only defers to the parent, so these fields start as null.
 */
package service.garrira.model;

import saber.model.SaberRootVCModel;

/**
 * 根控制器model
 * 
 */
public class GarriraRootVCModel extends SaberRootVCModel{
	public String fakePresent;
	public String bottomTabBarStatus;  //底部导航的状态 
	public String newSuccessText;   //付款成功
	public String localParams;
	public String getLocalParams() {
		return localParams;
	}
	public void setLocalParams(String localParams) {
		this.localParams = localParams;
	}
	@Override
	public void setDefaultValue() {
		super.setDefaultValue();
	}
	
	
}
