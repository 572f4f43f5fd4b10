/*
 * Stores and looks up the image key for a theme path; GridAdapter calls getResImage for each cell.
 */
package gn.com.android.theme.local;

public interface IGridScene {
	public void setResImage(String path);
	
	public String getResImage(String path);

}
