/*
 * Shows one photo as a square as wide as the screen, and closes when the surrounding area is
 * tapped. startBigPhotoActivity opens it at once for an empty URL, which shows the default
 * picture. Any other URL first goes through NetValidDialog.netValid with the tag "download_pic",
 * and the screen opens only when that check succeeds.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog.NetValid;

public class BigPhotoActivity extends BaseCollectActivity implements OnClickListener {
   private static final String KEY_URL = "key_url";

@Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_big_photo);
      String url = getIntent().getStringExtra(KEY_URL);
      ImageView photo = (ImageView) findViewById(R.id.photo);
      photo.setOnClickListener(this);
      
      // Height is set equal to width, so a 1080-pixel-wide screen gives a 1080 x 1080 photo.
      ViewGroup.LayoutParams lp = photo.getLayoutParams();
      lp.width = getResources().getDisplayMetrics().widthPixels;
      lp.height = lp.width;
      photo.setLayoutParams(lp);
      
      // The network setting is passed to loadPhoto as canDownload.
      boolean canDownload = NetworkHelper.getInst().isPicCanDownload();
      if (!TextUtils.isEmpty(url)) {
          PhotoManager.getInstance().loadPhoto(photo,
                  UrlHelpers.getOriginalFileUrl(url, UrlHelpers.FileServicerType.mvp), canDownload);
      } else {
          photo.setImageResource(R.drawable.default_picture);
      }
      
      findViewById(R.id.other_area).setOnClickListener(this);
  }
   
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Taps on the photo itself are ignored, so only the surrounding area closes the screen.
		case R.id.photo:
			break;

		case R.id.other_area:
			finish();
			break;
		}
	}
	
	public static void startBigPhotoActivity(final Context context, final String url){
		// An empty URL skips the network check, since there is nothing to download.
		if(TextUtils.isEmpty(url)){
			Intent intent = new Intent(context, BigPhotoActivity.class);
	        intent.putExtra(KEY_URL, url);
	        context.startActivity(intent);
			return;
		}
		NetValidDialog.netValid(context, "download_pic",
	            new NetValid() {
	                @Override
	                public void netValid(String transfer, boolean successed) {
	                    // Opens the screen only when the callback carries the same "download_pic"
	                    // tag and the check succeeded.
	                    if ("download_pic".equals(transfer) && successed) {
	                        if(TextUtils.isEmpty(url)){
	                            Toast.makeText(context, R.string.error_photo_url, Toast.LENGTH_SHORT).show();
                	        } else {
                	            Intent intent = new Intent(context, BigPhotoActivity.class);
                	            intent.putExtra(KEY_URL, url);
                	            context.startActivity(intent);
                	        }
                	    } 
                	}
        	    
		});
	}

}
