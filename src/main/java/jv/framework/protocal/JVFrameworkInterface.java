/*
 * Contract with one method for screens whose displayed content can be reloaded on demand.
 */
package jv.framework.protocal;

public interface JVFrameworkInterface {
	/**
	 * 刷新界面内容
	 */
	public void refreshInfoContent();
}
