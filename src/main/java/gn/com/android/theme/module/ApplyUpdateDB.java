/*
 * Type exposing one no-argument operation, applayUpdateDB.
 */
package gn.com.android.theme.module;

/**
 * 需要更新主题数据库的操作接口
 */
public interface ApplyUpdateDB {

	public void applayUpdateDB();
}
