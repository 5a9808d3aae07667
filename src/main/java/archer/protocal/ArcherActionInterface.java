/*
 * Declares how a view accepts a target object that receives its actions.
 */
package archer.protocal;

public interface ArcherActionInterface {
	void addArcherTarget(Object _target);
}
