/*
 * Serves the shared view held in ThemeGridActivity.mGoView as this fragment's content. If that
 * view is already attached, it is first removed from its old parent, because a view may have only
 * one parent. When the field is null, the fragment has no view.
 */
package gn.com.android.theme;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

@SuppressLint("ValidFragment")
public class GoThemeDownloadFragment extends Fragment {
	@SuppressWarnings("unused")
	private Context mContext;
	public GoThemeDownloadFragment() {
	}

	public GoThemeDownloadFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The shared view outlives each fragment, so a new fragment must detach it from the
		// previous container.
		if (ThemeGridActivity.mGoView != null) {
			ViewParent p = ThemeGridActivity.mGoView.getParent();
			if (p != null) {
				((ViewGroup) p).removeView(ThemeGridActivity.mGoView);
			}
		}
		return ThemeGridActivity.mGoView;
	}
}
