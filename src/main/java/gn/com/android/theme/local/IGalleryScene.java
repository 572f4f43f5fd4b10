/*
 * Builds gallery items from an image path and a list of theme resources.
 */
package gn.com.android.theme.local;

import java.util.List;

public interface IGalleryScene {
public List<GalleryItem> initGaleryRes(String imagepath,List<String> mThemeResList);
}
