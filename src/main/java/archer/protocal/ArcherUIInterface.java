/*
 * Declares a hook that sets a custom view's enabled state from a string.
 */
package archer.protocal;

/**
 * 自定义按钮可单独响应enable属性 
 *
 */
public interface ArcherUIInterface {
  void archerEnable(String enable);
}
