/*
 * Single-action interface whose doApplyOperate ApplyOperator invokes after building the scene.
 */
package gn.com.android.theme.module;

public interface ApplyScene {

	public void doApplyOperate();
}
