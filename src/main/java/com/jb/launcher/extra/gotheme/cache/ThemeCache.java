/*
 * Holds process-wide theme, icon and widget item lists, a lookup map and a loaded-items list in
 * static fields. clearAll swaps each field for a new empty collection, so any code still holding
 * an old reference keeps the old contents.
 */
package com.jb.launcher.extra.gotheme.cache;

import java.util.ArrayList;
import java.util.HashMap;

public final class ThemeCache {
	public static ArrayList themeItems;
    public static ArrayList iconItems;
    public static ArrayList widgetItems;
    
    public static HashMap itemMap;
    
    public static ArrayList loadedItems;

    public static void clearAll() {
            themeItems = new ArrayList();
		    iconItems = new ArrayList();
		    widgetItems = new ArrayList();
		    
            itemMap = new HashMap();
		    
		    loadedItems = new ArrayList();
    }

    static {
            themeItems = new ArrayList();
    
            iconItems = new ArrayList();
    
            widgetItems = new ArrayList();
    
            itemMap = new HashMap();
    
            loadedItems = new ArrayList();
    }

}
