/*
 * Plain mutable holder for one network theme entry's four public string fields, with no
 * validation.
 */
package gn.com.android.theme.net;

public class NetThemeItemInfo {
    public String mTitle;
    public String mIdentify;
    public String mPreurll;
    public String mDownloadurl;
}
