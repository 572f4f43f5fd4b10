/*
 * Change callbacks keyed by an identify string, kept in DataHelper's list.
 */
package gn.com.android.theme.module;

public interface IDbNotify {
	
	void insert(String identify);
	
	void delete(String identify);
	
	void update(String idenitfy, String[] args);
}
