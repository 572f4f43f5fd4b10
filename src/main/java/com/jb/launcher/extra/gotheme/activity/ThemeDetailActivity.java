/*
 * Screen that shows one theme's preview pages and its description, and lets the user apply or
 * uninstall the theme. onCreate reads the theme data from the launching intent, builds the page
 * indicators and a popup menu, and starts HandlerKickThread so that PreviewHandler adds the pages
 * shortly after. Menu rows switch between the pages and the info text by matching row text, and
 * the back key leaves the info text before it can close the screen. onActivityResult closes the
 * screen once the theme package is no longer installed.
 */
package com.jb.launcher.extra.gotheme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.launcher.IntentUtils;
import com.jb.launcher.extra.gotheme.ui.ThemeDetailScrollLayout;
import com.jb.launcher.extra.gotheme.util.res.ResourceUtils;
import com.jb.theme.facade.achieve.AbstractGoThemeFacade;

import java.util.ArrayList;

public class ThemeDetailActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  String themePackageName;
  String themeName;
  String themeInfoText;
  String currentPackageName;
  String themeType;
  /**
   * Index of the first preview name that becomes a page. onCreate sets it to 0 when there are
   * fewer than two names, so a single preview is still shown.
   */
  int startIndex = 1;
  int previewCount;
  /**
   * Context of the theme package, used by PreviewHandler to resolve preview drawables by name.
   */
  Context themeContext;
  ArrayList previewNames;
  ThemeDetailScrollLayout scrollLayout;

  MenuAdapter menuAdapter;
  private ImageButton menuButton;
  private PopupWindow menuPopup;
  private ListView menuList;
  private Button backButton;
  private Button selectButton;
  private TextView themeInfoView;
  LinearLayout indicatorLayout;
  /**
   * Menu labels loaded in onCreate. onItemClick and menuItems compare rows against them by text.
   */
  String deleteText;
  String infoTitleText;
  String previewText;
  /**
   * Shared with PreviewHandler. onCreate sets inSampleSize before any page is decoded.
   */
  BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  Handler handler = new PreviewHandler(this);
  BroadcastReceiver packageReceiver;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs for the uninstall request made in onItemClick. If the user cancelled, the package is
    // still installed and the screen stays open.
    boolean isInstalled = IntentUtils.isAppInstalled(this, themePackageName);
    if (!isInstalled) {
      finish();
    }
  }

  public void onClick(View view) {
    if (view.getId() == getResources().getIdentifier("back_view", "id", getPackageName())) {
      finish();
    } else if (view.getId() == getResources().getIdentifier("menu_btn", "id", getPackageName())) {
      // A new popup is built on each tap around the same menuList. It is half the display width
      // wide and focusable, so it takes key input.
      menuPopup =
          new PopupWindow(menuList, getWindowManager().getDefaultDisplay().getWidth() / 2,
              RelativeLayout.LayoutParams.WRAP_CONTENT, true);
      // An empty BitmapDrawable background, together with outside-touchable, lets a tap outside
      // the popup close it.
      menuPopup.setBackgroundDrawable(new BitmapDrawable());
      menuPopup.setFocusable(true);
      menuPopup.setOutsideTouchable(true);
      menuPopup.showAsDropDown(view, 0, 0);
      menuPopup.update();
    } else if (view.getId() == getResources().getIdentifier("select_theme_btn", "id",
        getPackageName())) {
      // Themes of this type open through their own package's launch intent and this screen stays
      // open. All other themes are applied through the launcher, and the screen closes.
      if (themeType != null && themeType.equals("Getjar")) {
        Intent intent =
            getPackageManager().getLaunchIntentForPackage(themePackageName);
        startActivity(intent);
      } else {
        launchThemeLauncher(this, themePackageName);
        finish();
      }

    }

  }

  /**
   * Starts the launcher component with the theme as the theme-package extra, then records it as
   * the current theme. The launcher component's own package is sent under the alias
   * default_theme_package_3 and mapped back before saving, so that package is stored under its
   * real name. Any other name is sent and stored unchanged. A null name does nothing.
   */
  public static void launchThemeLauncher(Context context, String packageName) {
    if (packageName != null) {
      if (packageName.equals("com.gau.go.launcherex.os")) {
        packageName = "default_theme_package_3";
      }
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("com.gau.go.launcherex.os",
          "com.jiubang.ggheart.apps.desks.diy.GoLauncher"));
      intent.putExtra("theme-package", packageName);
      context.startActivity(intent);
      packageName =
          packageName.equals("default_theme_package_3") ? "com.gau.go.launcherex.os" : packageName;
      AbstractGoThemeFacade.setCurrThemePackageName(context, packageName);
    }
  }

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(getResources().getIdentifier("go_theme_detail_activity", "layout",
        getPackageName()));
    // Halves each side of every bitmap PreviewHandler decodes, so a page holds about a quarter of
    // the pixels.
    decodeOptions.inSampleSize = 2;

    Intent intent = getIntent();
    // The intent must carry a data bundle with at least packageName and previewNameList. A missing
    // bundle, list or package name throws later in this method.
    Bundle data = intent.getBundleExtra("data");
    themePackageName = data.getString("packageName");
    themeName = data.getString("name");
    themeInfoText = data.getString("themeInfo");
    currentPackageName = data.getString("currentPkgName");
    themeType = data.getString("themetype");
    previewNames = data.getStringArrayList("previewNameList");

    themeContext = ResourceUtils.getPackageContext(this, themePackageName);

    if (previewNames.size() != 1 && previewNames.size() != 0) {

    } else {
      // With zero or one name, pages start at index 0; with two or more, name 0 is skipped. For
      // example, four names give startIndex 1 and previewCount 3, and one name gives 0 and 1.
      startIndex = 0;
    }

    previewCount = previewNames.size() - startIndex;

    scrollLayout =
        (ThemeDetailScrollLayout) findViewById(getResources().getIdentifier(
            "themeDetailScrollLayout", "id", getPackageName()));
    backButton = (Button) findViewById(getResources().getIdentifier("back_view", "id", getPackageName()));
    backButton.setText(themeName);
    RelativeLayout.LayoutParams backlayoutParam =
        new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() / 2,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    backButton.setLayoutParams(backlayoutParam);

    backButton.setOnClickListener(this);
    themeInfoView =
        (TextView) findViewById(getResources().getIdentifier("themeInfo", "id", getPackageName()));
    themeInfoView.setText(themeInfoText);
    menuButton = (ImageButton) findViewById(getResources().getIdentifier("menu_btn", "id", getPackageName()));

    menuButton.setOnClickListener(this);
    menuList = new ListView(this);
    deleteText =
        getResources().getString(
            getResources().getIdentifier("go_theme_delete", "string", getPackageName()));
    infoTitleText =
        getResources().getString(
            getResources().getIdentifier("go_theme_info_title", "string", getPackageName()));
    previewText = getResources().getString(
        getResources().getIdentifier("go_theme_preivew", "string", getPackageName()));
    String[] menuNames = null;
    // No delete entry is shown for the launcher component's own package or for the theme currently
    // in use.
    if (themePackageName.equals("com.gau.go.launcherex.os")
        || themePackageName.equals(currentPackageName)) {
      menuNames = new String[] {infoTitleText};
    } else {
      menuNames = new String[] {deleteText, infoTitleText};
    }
    menuAdapter = new MenuAdapter(this, menuNames);
    menuList.setAdapter(menuAdapter);
    menuList.setCacheColorHint(Color.TRANSPARENT);
    menuList.setBackgroundDrawable(
        getResources().getDrawable(
            getResources().getIdentifier("go_theme_detail_menu_bg", "drawable", getPackageName())));
    menuList.setDivider(getResources().getDrawable(
        getResources().getIdentifier("go_allfunc_allapp_menu_line", "drawable",
            getPackageName())));
    menuList.setDrawingCacheEnabled(true);
    menuList.setOnItemClickListener(this);

    indicatorLayout =
        (LinearLayout) findViewById(getResources().getIdentifier("indiactor_view", "id",
            getPackageName()));
    // One dot per page. Each listener keeps its position i, so tapping dot i snaps to screen i.
    for (int i = 0; i < previewCount; i++) {
      ImageView imageView = new ImageView(this);
      imageView.setImageResource(getResources().getIdentifier("go_guide_indicator_other",
          "drawable", getPackageName()));
      indicatorLayout.addView(imageView);
      imageView.setOnClickListener(new IndicatorClickListener(this, i));
    }
    // A single page hides the dots, and INVISIBLE still keeps their space in the layout.
    if (previewCount == 1) {
      indicatorLayout.setVisibility(View.INVISIBLE);
    }
    scrollLayout.setIndicatorLayout(indicatorLayout);

    selectButton =
        (Button) findViewById(getResources().getIdentifier("select_theme_btn", "id", getPackageName()));
    selectButton.setOnClickListener(this);
    // Pages are not built here. The thread posts to handler after 20 ms, and PreviewHandler adds
    // them on the main thread.
    new HandlerKickThread(this).start();


    packageReceiver = new PackageRemovedReceiver(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a package: URI, so without this data scheme the filter matches none
    // of them.
    filter.addDataScheme("package");
    this.registerReceiver(packageReceiver, filter);
  }

  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(packageReceiver);
  }

  /**
   * Items are matched by their displayed text, so the delete, info and preview strings must
   * differ. Tapping info or preview swaps that menu item to the other one.
   */
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // The row's text, not its position, picks the action, because the menu has one or two rows
    // depending on the theme.
    String textTag = ((TextView) view).getText().toString();
    if (deleteText.equals(textTag)) {
      Uri packageURI = Uri.parse("package:" + themePackageName);
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
      // Request code 0. onActivityResult finishes the screen if the uninstall went through.
      startActivityForResult(uninstallIntent, 0);
    } else if (infoTitleText.equals(textTag)) {
      themeInfoView.setVisibility(View.VISIBLE);
      indicatorLayout.setVisibility(View.GONE);
      scrollLayout.setVisibility(View.GONE);
      // For an uninstallable theme the menu becomes delete and preview; for the launcher's own or
      // the current theme it is just preview.
      menuAdapter.setItems(menuItems(previewText));
      menuAdapter.notifyDataSetChanged();
    } else if (previewText.equals(textTag)) {
      themeInfoView.setVisibility(View.GONE);
      indicatorLayout.setVisibility(View.VISIBLE);
      scrollLayout.setVisibility(View.VISIBLE);
      menuAdapter.setItems(menuItems(infoTitleText));
      menuAdapter.notifyDataSetChanged();
    }

    // menuPopup was set by the menu button tap that showed this list. It is dismissed after every
    // row, including a row whose text matched nothing.
    menuPopup.dismiss();

  }

  /** The menu ending with last; as in onCreate, no delete for the launcher's theme or the one in use. */
  private String[] menuItems(String last) {
    return themePackageName.equals("com.gau.go.launcherex.os") || themePackageName.equals(currentPackageName)
        ? new String[] {last} : new String[] {deleteText, last};
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back while the info text is showing returns to the preview pages and restores the menu
        // ending with the info entry, the same list that menuItems(infoTitleText) gives.
        if (themeInfoView.getVisibility() == View.VISIBLE) {
          themeInfoView.setVisibility(View.GONE);
          indicatorLayout.setVisibility(View.VISIBLE);
          scrollLayout.setVisibility(View.VISIBLE);
          if (themePackageName.equals("com.gau.go.launcherex.os")
              || themePackageName.equals(currentPackageName)) {
            String[] menuArray = new String[1];
            menuArray[0] = infoTitleText;
            menuAdapter.setItems(menuArray);
            menuAdapter.notifyDataSetChanged();
          } else {
            String[] menuArray = new String[2];
            menuArray[0] = deleteText;
            menuArray[1] = infoTitleText;
            menuAdapter.setItems(menuArray);
            menuAdapter.notifyDataSetChanged();
          }

          // Returning here skips super.onKeyDown, so the activity's default back handling does not
          // run and this press does not close the screen.
          return false;
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }
  
}
