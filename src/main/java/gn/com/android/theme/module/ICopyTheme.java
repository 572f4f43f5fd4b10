/*
 * File-copy contract taking source and destination paths; CopyThemeChannel implements it.
 */
package gn.com.android.theme.module;

/**
 * IO操作模块的接口
 */
public interface ICopyTheme {
	
	void copyFile(String olePath, String newPath);
}
