/*
 * Abstract image loader with one process-wide instance, plus placeholder providers for ImageViews.
 * Six static bitmaps are decoded lazily from drawable resources when a provider is first applied,
 * and decoded again if found recycled. Round variants pass through Helpers.getRoundedCornerBitmap,
 * while rect variants keep the resource bitmap. The final convenience methods fill in a provider,
 * the small-size flag and RECT_TYPE, then delegate to the abstract loadPhoto overloads that
 * PhotoManagerImpl supplies. Callers reach it through getInstance, which builds that
 * implementation on first use.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

public abstract class PhotoManager {

	/**
	 * Cached default bitmaps shared by every view; each stays null until its provider is first
	 * applied and is reloaded whenever it is found recycled.
	 */
	private static Bitmap mDefaultLoadingPic;
	private static Bitmap mDefaultRectLoadingPic;
	private static Bitmap mDefaultPic;
	private static Bitmap mDefaultRectPic;
	private static Bitmap mDefaultPhoto;
	private static Bitmap mDefaultRectPhoto;
	
	/**
	 * Each provider sets its cached bitmap on the view at once; this one is the placeholder used
	 * by loadPhoto(view, uri, boolean).
	 */
	public final static DefaultImageProvider DEFAULT_LOADING_PICTURE = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getLoadingPic(view));
		}
	};
	public final static DefaultImageProvider RECT_LOADING_PICTURE = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getRectLoadingPic(view));
		}
	};

	public final static DefaultImageProvider DEFAULT_PICTURE = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getDefaultPic(view));
		}
	};
	
	public final static DefaultImageProvider DEFAULT_RECT_PICTURE = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getDefaultRectPic(view));
		}
	};
	
	public final static DefaultImageProvider DEFAULT_PHOTO = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getDefaultPhoto(view));
		}
	};
	
	public final static DefaultImageProvider DEFAULT_RECT_PHOTO = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view) {
			view.setImageBitmap(getDefaultRectPhoto(view));
		}
	};
	
	/**
	 * Decodes the resource through the view's context, which is why every getter takes a view,
	 * then caches the result of Helpers.getRoundedCornerBitmap instead of the raw bitmap.
	 */
	private static Bitmap getLoadingPic(View view) {
		if (mDefaultLoadingPic == null || mDefaultLoadingPic.isRecycled()) {
			// The cast assumes the drawable resource yields a BitmapDrawable; any other drawable
			// type throws ClassCastException here.
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.image_loading);
			Bitmap bit = bitDraw.getBitmap();
			mDefaultLoadingPic = Helpers.getRoundedCornerBitmap(bit);
			
			// The source bitmap is recycled once converted, so only the converted result is kept
			// in the field.
			if(bit!=null&&!bit.isRecycled()){
				bit.recycle();
			}
			
		}

		return mDefaultLoadingPic;
	}
	private static Bitmap getRectLoadingPic(View view) {
		if (mDefaultRectLoadingPic == null || mDefaultRectLoadingPic.isRecycled()) {
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.image_loading_rect);
			Bitmap bit = bitDraw.getBitmap();
			// The rect variants cache the resource bitmap itself and skip both the conversion and
			// the recycle step used by the round variants.
			mDefaultRectLoadingPic = bit;
		}

		return mDefaultRectLoadingPic;
	}

	
	private static Bitmap getDefaultPic(View view) {
		if (mDefaultPic == null || mDefaultPic.isRecycled()) {
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.default_picture);
			Bitmap bit = bitDraw.getBitmap();
			mDefaultPic = Helpers.getRoundedCornerBitmap(bit);
			
			if(bit!=null&&!bit.isRecycled()){
				bit.recycle();
			}
			
		}

		return mDefaultPic;
	}
	private static Bitmap getDefaultRectPic(View view) {
		if (mDefaultRectPic == null || mDefaultRectPic.isRecycled()) {
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.default_picture_rect);
			Bitmap bit = bitDraw.getBitmap();
			mDefaultRectPic = bit;
		}
		
		return mDefaultRectPic;
	}
	
	
	private static Bitmap getDefaultPhoto(View view) {
		if (mDefaultPhoto == null || mDefaultPhoto.isRecycled()) {
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.default_photo);
			Bitmap bit = bitDraw.getBitmap();
			mDefaultPhoto = Helpers.getRoundedCornerBitmap(bit);
			
			if(bit!=null&&!bit.isRecycled()){
				bit.recycle();
			}
			
		}
		
		return mDefaultPhoto;
	}
	private static Bitmap getDefaultRectPhoto(View view) {
		if (mDefaultRectPhoto == null || mDefaultRectPhoto.isRecycled()) {
			BitmapDrawable bitDraw = (BitmapDrawable) view.getContext().getResources()
					.getDrawable(R.drawable.default_photo_rect);
			Bitmap bit = bitDraw.getBitmap();
			mDefaultRectPhoto = bit;
		}
		
		return mDefaultRectPhoto;
	}

	
	/**
	 * Placeholder strategy handed to the loadPhoto overloads; the six constants above are its
	 * built-in implementations.
	 */
	public abstract static class DefaultImageProvider  {
		public abstract void applyDefaultImage(ImageView view);
	}
	
	static final String TAG = "BBStoryPhotoManager";
	
	public static final String COVER_PREFIX="Cover_";
	public static final String THUMBNAIL_PREFIX="Thumbnail_";
	public static final String THUMBNAIL_KEY="GetImageThumbnail?imgURL=";
	
	/**
	 * Lazily created by getInstance and then reused for the life of the process.
	 */
	private static PhotoManager mPhotoManager;
	
	public abstract void loadPhoto(ImageView view, String photoUri,
			DefaultImageProvider defaultProvider, boolean loadsizeIsSmall);
	
	public abstract void refreshCache();
	
	public abstract void removePhoto(ImageView view);
	
	public abstract void pause();
	
	public abstract void preloadPhotosInBackground();
	
	public abstract void resume();
	
	public abstract void loadPhoto(ImageView view, String storyId, String photoUri,
			DefaultImageProvider defaultProvider);
	
	public abstract void loadPhoto(ImageView view, String storyId, String photoUri,
			DefaultImageProvider defaultProvider, int imageType);
	
	/**
	 * Body is empty here, so loadRectPhoto, which calls this overload, only loads something when a
	 * subclass overrides it.
	 */
	public void loadPhoto(ImageView view, String photoUri,
			DefaultImageProvider defaultProvider, boolean loadsizeIsSmall, int type){
		
	}
	
	/**
	 * Marker the rect helpers pass as type or imageType; the round loads omit it.
	 */
	protected static final int RECT_TYPE = 1;
	
	/**
	 * The first call builds the implementation from the application instance; later calls return
	 * the same object.
	 */
	public static PhotoManager getInstance() {
		if (mPhotoManager == null) {
			Context ctx = BBStoryApplication.getInst();
			mPhotoManager = createContactPhotoManager(ctx);
		}
		return mPhotoManager;
	}
	
	/**
	 * Makes a new PhotoManagerImpl on every call; only getInstance keeps one.
	 */
	public static synchronized PhotoManager createContactPhotoManager(Context context) {
		return new PhotoManagerImpl(context);
	}

	public final void loadPhotoByID(ImageView view, String id, String photoUri) {

		loadPhoto(view, id, photoUri, DEFAULT_PICTURE);
	}
	
	public final void loadRectPhotoByID(ImageView view, String id, String photoUri) {
		
		loadPhoto(view, id, photoUri, DEFAULT_RECT_PICTURE, RECT_TYPE);
	}
	
	/**
	 * Tags the view, then loads a small-size image with DEFAULT_PICTURE as placeholder.
	 */
	public final void loadPhoto(ImageView view, String photoUri) {
		
		setImageShowRound(view);
		loadPhoto(view, photoUri, DEFAULT_PICTURE, true);
	}
	
	public final void loadRectPhoto(ImageView view, String photoUri) {
		
		setImageShowRect(view);
		loadPhoto(view, photoUri, DEFAULT_RECT_PICTURE, true, RECT_TYPE);
	}
	
	/**
	 * Stores true under the image_loading resource id as tag key; setImageShowRound writes the
	 * same key and value.
	 */
	private void setImageShowRect(ImageView view){
		view.setTag(R.drawable.image_loading, true);
	}
	
	private void setImageShowRound(ImageView view){
		view.setTag(R.drawable.image_loading, true);
	}
	
	/**
	 * Fills in loadsizeIsSmall as true, matching loadPhoto(view, uri).
	 */
	public final void loadPhoto(ImageView view, String photoUri,
			DefaultImageProvider defaultProvider) {
		loadPhoto(view, photoUri, defaultProvider, true);
	}

	public final void loadPhoto(ImageView view, String photoUri, boolean loadsizeIsSmall) {
		loadPhoto(view, photoUri, DEFAULT_LOADING_PICTURE, loadsizeIsSmall);
	}
}
