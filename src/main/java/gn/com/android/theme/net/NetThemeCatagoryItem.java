package gn.com.android.theme.net;

/**
 * A store category (an entry of the server's "themeTypes"), listed in the list screen's spinner.
 */
public class NetThemeCatagoryItem {
	public String mId;
	public String mName;

	public String getId() {
		return mId;
	}
}
