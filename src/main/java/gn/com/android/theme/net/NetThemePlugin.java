/*
 * Receives actions from the Cordova web page of the theme store and forwards each one to callbacks
 * registered in NetThemeUtil's static slots. execute dispatches on the action name, and each
 * forwarding method checks which slots are non-null before calling. getConnectionTheme is the only
 * path that returns a value to the page; it asks the connectivity callback in
 * NetThemeUtil.sCallbackCon.
 */
package gn.com.android.theme.net;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * @Description:主题商城外界消息接收者
 */
public class NetThemePlugin extends Plugin {


	/**
	 * Implementations are stored in NetThemeUtil's fragment, list and preview slots by
	 * registerCallbackPlugin, and the forwarding methods below decide which slot receives each
	 * call.
	 */
	public interface CallbackPlugin{
		public void reloadPreTheme( JSONArray message);
		public void backPressedTheme(JSONArray message);
		public void startNetThemeListActivity(JSONArray message);
		public void startNetThemePreActivity(JSONArray message);
	}
	
	/**
	 * Stored in NetThemeUtil.sCallbackCon; its answer decides whether getConnectionTheme reports
	 * OK or ERROR.
	 */
	public interface CallbackPluginConnect{
		public boolean getConnectionInfo();
	}
	
	/**
	 * Action names match case-insensitively. Only getconnectioninfo returns a result; every other
	 * action, including unknown ones, returns NO_RESULT.
	 */
	@Override
	public PluginResult execute(String action, JSONArray message, String callbackId) {
		// The checks are separate ifs, but the action names differ, so at most one branch runs for
		// any action.
		if("startlistactivity".equalsIgnoreCase(action)){
			startNetThemeListActivity(message);
		}
		if("startpreactivity".equalsIgnoreCase(action)){
			startNetThemePreActivity(message);
		}
		if("reloadpretheme".equalsIgnoreCase(action)){
			reloadPreTheme(message);
		}
		if("getconnectioninfo".equalsIgnoreCase(action)){
			return getConnectionTheme();
		}
		return new PluginResult(PluginResult.Status.NO_RESULT);
	}
	
	//启动预览界面
	public void startNetThemePreActivity(JSONArray message){
		// The list screen takes precedence: when both list and fragment callbacks are registered,
		// only the list callback is called.
		if(NetThemeUtil.sCallbackList!=null){
			NetThemeUtil.sCallbackList.startNetThemePreActivity(message);
		}else if(NetThemeUtil.sCallbackFragment != null){
			NetThemeUtil.sCallbackFragment.startNetThemePreActivity(message);
		}
	}
	//启动列表界面
	public void startNetThemeListActivity(JSONArray message){
		// Only the fragment callback can open the list screen; with no fragment registered the
		// call is dropped.
		if(NetThemeUtil.sCallbackFragment != null){
			NetThemeUtil.sCallbackFragment.startNetThemeListActivity(message);
		}
	}
	public void reloadPreTheme( JSONArray message){
		if(NetThemeUtil.sCallbackPre!=null){
			NetThemeUtil.sCallbackPre.reloadPreTheme(message);
		}
	}
	public void backPressedPreTheme( JSONArray message){
		// The list callback is told first and the preview callback second, both only while a
		// preview callback is registered; without one, nothing is notified.
		if(NetThemeUtil.sCallbackPre!=null&&NetThemeUtil.sCallbackList!=null){
			NetThemeUtil.sCallbackList.backPressedTheme(message);
		}
		if(NetThemeUtil.sCallbackPre!=null){
			NetThemeUtil.sCallbackPre.backPressedTheme(message);
		}
	}
	public PluginResult getConnectionTheme() {
		// Starts as ERROR and becomes OK only when a connectivity callback exists and returns
		// true, so a missing callback and a false answer both give ERROR.
		PluginResult result = new PluginResult(PluginResult.Status.ERROR, true);
		if(NetThemeUtil.sCallbackCon != null){
			boolean con =NetThemeUtil.sCallbackCon.getConnectionInfo();
			if (con) {
				result = new PluginResult(PluginResult.Status.OK, con);
			} 
			
		}
		return result;
	}
	
}
