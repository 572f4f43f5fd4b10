/*
 * Asks the subclass for an ApplyScene on each call, then runs it.
 */
package gn.com.android.theme.module;

/**
 * 应用主题的操作类
 */
public abstract class ApplyOperator {
	
	public void doApplyOperate(){
		ApplyScene scene = initScene();
		scene.doApplyOperate();
	}
	
	protected abstract  ApplyScene initScene();

}
