package gn.com.android.theme.net;

public class NetThemeJsonData {
    /*
     * Keys of the theme type list in the JSON data returned from the server
     */
    public static final class Stocthemetype {
        public static final String THEME_DATA = "themeTypes";
        public static final String THEME_ID_KEY = "id";
        public static final String THEME_NAME_KEY = "name";
    }
}
