/*
 * Binds a list of ThemeInfo items to grid cells and holds the state the other grid classes share:
 * the item list, a handler that rebinds the grid, and one click listener for every cell. Layouts,
 * views, drawables and strings are all found by name through getIdentifier at run time. Each
 * item's selected flag decides whether its cell shows the download button or the progress bar.
 * Download callbacks reset that flag and post to the handler, so the next getView shows the new
 * state.
 */
package com.jb.launcher.extra.gotheme.grid;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.launcher.extra.gotheme.util.ImageLoader;

import java.util.ArrayList;

public final class ThemeGridAdapter extends BaseAdapter
{
    Context context;
    final Handler handler;
    ArrayList items;
    
    /**
     * The handler and click listener only keep a reference to the adapter, so building them before
     * context and items are set does no harm.
     */
    public ThemeGridAdapter(final Context context, final ArrayList items) {
        super();
        this.handler = new UpdateHandler(this);
        this.clickListener = new ItemClickListener(this);
        this.context = context;
        this.items = items;
    }
    
    /**
     * Builds an ongoing download notification with lights, whose custom view shows the download
     * icon, and posts it with the item's state as id. Posting again with the same state replaces
     * the earlier notification, and FLAG_UPDATE_CURRENT makes the click intent for that request
     * code be updated rather than duplicated.
     */
    public Notification buildNotification(final ThemeInfo themeInfo) {
        final Notification notification = new Notification(this.context.getResources().getIdentifier("go_notification_download_icon", "drawable", this.context.getPackageName()), themeInfo.name + " " + this.context.getResources().getString(this.context.getResources().getIdentifier("go_theme_enter_download", "string", this.context.getPackageName())), 1000L);
        final NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.contentView = new RemoteViews(this.context.getPackageName(), this.context.getResources().getIdentifier("go_theme_notification_download", "layout", this.context.getPackageName()));
        notification.contentView.setImageViewResource(this.context.getResources().getIdentifier("imageView", "id", this.context.getPackageName()), this.context.getResources().getIdentifier("go_notification_download_icon", "drawable", this.context.getPackageName()));
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notification.contentIntent = PendingIntent.getActivity(this.context, themeInfo.state, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(themeInfo.state, notification);
        return notification;
    }
    
    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must trigger the
     * rebind.
     */
    public void setItems(final ArrayList items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object getItem(final int n) {
        return this.items.get(n);
    }
    
    @Override
    public long getItemId(final int n) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return n;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        final ThemeInfo themeInfo = (ThemeInfo)this.items.get(position);
        // The context is cast to Activity here, so the adapter must be given an Activity to read
        // the display width.
        final int width = ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth();
        // The picture area is a quarter of the display width wide and 18/44 of it tall, using
        // integer division: a 720-pixel display gives 180 by 294.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4, width * 18 / 44);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (convertView == null) {
            // A new cell is inflated only when no recycled one is offered; recycled cells keep
            // their old tags.
            convertView = LayoutInflater.from(this.context).inflate(this.context.getResources().getIdentifier("go_theme_net_gridview_item", "layout", this.context.getPackageName()), null);
        }
        convertView.findViewById(this.context.getResources().getIdentifier("pic_layout", "id", this.context.getPackageName())).setLayoutParams(layoutParams);
        final TextView textView = (TextView)convertView.findViewById(this.context.getResources().getIdentifier("item_name", "id", this.context.getPackageName()));
        final ImageView imageView = (ImageView)convertView.findViewById(this.context.getResources().getIdentifier("item_image", "id", this.context.getPackageName()));
        final View downloadContent = convertView.findViewById(this.context.getResources().getIdentifier("download_content", "id", this.context.getPackageName()));
        final ImageView typeImage = (ImageView)convertView.findViewById(this.context.getResources().getIdentifier("type_image", "id", this.context.getPackageName()));
        final ProgressBar progressBar = (ProgressBar)convertView.findViewById(this.context.getResources().getIdentifier("theme_download_bar", "id", this.context.getPackageName()));
        final Button button = (Button)convertView.findViewById(this.context.getResources().getIdentifier("download_btn", "id", this.context.getPackageName()));
        // Tagging the bar with the item lets DownloadProgressListener skip updates once this
        // recycled bar shows a different item.
        progressBar.setTag(themeInfo);
        if (themeInfo.downloads == 2) {
            typeImage.setVisibility(View.VISIBLE);
        }
        else {
            typeImage.setVisibility(View.GONE);
        }
        // Selected is set when a download starts and cleared on completion or failure, so a
        // downloading item shows its progress bar in place of the button.
        if (themeInfo.selected) {
            convertView.findViewById(this.context.getResources().getIdentifier("download_btn", "id", this.context.getPackageName())).setVisibility(View.GONE);
            convertView.findViewById(this.context.getResources().getIdentifier("theme_download_bar", "id", this.context.getPackageName())).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(this.context.getResources().getIdentifier("download_btn", "id", this.context.getPackageName())).setVisibility(View.VISIBLE);
            convertView.findViewById(this.context.getResources().getIdentifier("theme_download_bar", "id", this.context.getPackageName())).setVisibility(View.GONE);
        }
        textView.setText(themeInfo.name);
        // The preview comes from one of three sources keyed by the item's language field. A null
        // or empty value gives the default drawable. Bytes already in ThemeCache.itemMap are
        // decoded on every bind. Otherwise an asynchronous ImageLoader request is made, whose
        // callback decodes the cached bytes later.
        if ("".equals(themeInfo.language) || themeInfo.language == null) {
            imageView.setImageResource(this.context.getResources().getIdentifier("go_theme_default_bg", "drawable", this.context.getPackageName()));
        }
        else if (ThemeCache.itemMap.get(themeInfo.language) != null) {
            final byte[] array = (byte[])ThemeCache.itemMap.get(themeInfo.language);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(array, 0, array.length));
        }
        else {
            ImageLoader.loadImage(this.context, imageView, themeInfo.language, new ThemeImageCallback(this, themeInfo));
        }
        // The holder is reused from the recycled view and its position, progress bar and button are
        // refreshed, so a click resolves to the row shown now.
        ThemeViewHolder themeViewHolder;
        if ((themeViewHolder = (ThemeViewHolder)downloadContent.getTag()) != null) {
            themeViewHolder.position = position;
            themeViewHolder.progressBar = progressBar;
        }
        else {
            themeViewHolder = new ThemeViewHolder(this, position, progressBar);
        }
        themeViewHolder.button = button;
        downloadContent.setTag(themeViewHolder);
        // One listener serves every cell; the download area and image carry the holder tag it
        // reads, while the cell view gets the listener but no holder tag.
        downloadContent.setOnClickListener(this.clickListener);
        convertView.setOnClickListener(this.clickListener);
        imageView.setTag(themeViewHolder);
        imageView.setOnClickListener(this.clickListener);
        return convertView;
    }
    
    View.OnClickListener clickListener;
}
