/*
 * Builds a preview bitmap for a theme package by loading the package into a fresh AssetManager
 * made through reflection and stacking images read from it. processBitmap splits its key on '#',
 * registers the second field as an asset path, and reads each later field as an entry name through
 * the inherited readResBitmapFromGnz, which gets the cookie and the reflected openNonAsset method.
 * combin2Bitmap merges the loaded layers into one bitmap, with the flag_using drawable on top when
 * two, three or four entries are named. setContext must be called first, because the flag drawable
 * is decoded from mContext's resources.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import gn.com.android.theme.R;
import gn.com.android.theme.bitmap.util.DiskLruCache;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CurrentLocalProcessor extends LocalProcessor {

	private static final String TAG = "CurrentLocalProcessor";
	private Context mContext;

	@Override
	public Bitmap processBitmap(DiskLruCache diskLruCache , final Object data) {
		Bitmap bitmap = null;
		String object = String.valueOf(data);
		// Key layout: field 0 is not read here, field 1 is the package path, and fields 2 onward
		// are entry names. A key with fewer than two fields throws here, before any reflection
		// runs.
		String[] objects = object.split("#");
		final String path = objects[1];

		DebugUtil.debug(TAG, "processBitmap CurrentLocalProcessor" + object + "path" + path);
		Class<?> assetsClass = null;
		Method addAssetPath = null;
		Method openNonAssetMethod = null;
		Method closeMethod = null;
		Object assetsObject = null;
		try {
			assetsClass = Class.forName("android.content.res.AssetManager");
			// If this fails, assetsObject stays null, the loading block below is skipped and null
			// is returned.
			assetsObject = assetsClass.newInstance();
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (assetsClass != null) {
			try {
				addAssetPath = assetsClass.getMethod("addAssetPath", String.class);
				openNonAssetMethod = assetsClass.getMethod("openNonAsset", int.class, String.class);
				assetsClass.getMethod("open", String.class);
				closeMethod = assetsClass.getMethod("close");

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		if (addAssetPath != null && assetsObject != null) {
			try {
				// addAssetPath returns an int cookie for the added path. Every openNonAsset call
				// through readResBitmapFromGnz receives it, so entries are read from this package.
				final int cookie = (Integer) addAssetPath.invoke(assetsObject, path);

				Bitmap flagBitmap = readResBitmapFromResource();
				Bitmap backBitmap = readResBitmapFromGnz(diskLruCache , object, cookie, assetsObject, openNonAssetMethod, objects[2]);
				bitmap = backBitmap;

				// Counts the entry names; the last one stands for the flag. For example,
				// 'k#/p/t.gnz#a#b' splits into four fields and gives 2, which stacks a and the flag
				// bitmap. 'k#/p/t.gnz#a#b#c' gives 3, which stacks a, b and the flag bitmap.
				int length = objects.length - 2;

				if (2 == length){
					bitmap = combin2Bitmap(backBitmap, flagBitmap);
				}else{

					Bitmap backUiBitmap = readResBitmapFromGnz(diskLruCache , object, cookie, assetsObject, openNonAssetMethod, objects[3]);
					if (3 == length){
						DebugUtil.debug(TAG, "= 3" + (backBitmap != null) + (backUiBitmap != null) + (flagBitmap != null));
						bitmap = combin2Bitmap(backBitmap, backUiBitmap, flagBitmap);
					}else{

						Bitmap frontUiBitmap = readResBitmapFromGnz(diskLruCache , object, cookie, assetsObject, openNonAssetMethod, objects[4]);
						// With five or more entry names, nothing is combined and the first entry's
						// bitmap is returned.
						if (4 == length){
							DebugUtil.debug(TAG, "= 4");
							bitmap = combin2Bitmap(backBitmap, backUiBitmap, frontUiBitmap, flagBitmap);
						}
					}
				}
			} catch (IllegalArgumentException e) {
				DebugUtil.debug(TAG, "= IllegalArgumentException 1");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				DebugUtil.debug(TAG, "= IllegalArgumentException 2");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				DebugUtil.debug(TAG, "= IllegalArgumentException 3");
				e.printStackTrace();
			} catch (IOException e) {
				DebugUtil.debug(TAG, "= IllegalArgumentException 4");
				e.printStackTrace();
			} finally {
				// The asset manager is closed whichever branch ran or threw.
				if (closeMethod != null) {
					try {
						closeMethod.invoke(assetsObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	/**
	 * Drops null inputs and wraps the rest as BitmapDrawables in a LayerDrawable, where index 0 is
	 * drawn first and the last layer is on top. The result is rendered through
	 * StaticUtils.drawableToBitmap. If no bitmap survives, the method returns null.
	 */
	private Bitmap combin2Bitmap(Bitmap... bitmaps){
		DebugUtil.debug(TAG, "combin2Bitmap");
		
		List< Bitmap > recyclebles = new ArrayList< Bitmap>();
		Bitmap recycleble = null;
		int len = bitmaps.length;
		
		DebugUtil.debug(TAG, "combin2Bitmap len" + len);
		
		for(int i = 0 ; i< len ; i ++){
			if(bitmaps[i] != null){
				
				recyclebles.add(bitmaps[i]);
			}
		}

		int length = recyclebles.size();
		if(length == 0){
			
			return null;
		}else{
			

			Drawable[] drawables = new Drawable[length];
			for(int i = 0 ; i< length ; i ++){
				drawables[i] = new BitmapDrawable(recyclebles.get(i));
			}
			
			int reduceLeft = 0;
			int reduceTop = 0;
			LayerDrawable layerd = new LayerDrawable(drawables);
			layerd.setFilterBitmap(true);
			
			for(int i = 0 ; i< length ; i ++){
				// All insets are zero, so every layer gets the full bounds of the stack.
				layerd.setLayerInset(i, 0, 0, reduceLeft, reduceTop);
			}
			recycleble = StaticUtils.drawableToBitmap(layerd);
		}

		return recycleble;
	}
	/**
	 * Decodes the flag_using drawable used as the top layer. Any exception, including one from a
	 * null mContext, is printed and gives null.
	 */
	private Bitmap readResBitmapFromResource() {

		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.flag_using);
		}catch (Exception e) {

			e.printStackTrace();
		}
		return mBitmap;
	}
	public void setContext(final Context context) {
		mContext = context;
	}
}
