package com.ixlazo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.common.io.Files;
import com.ixlazo.n38287.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

/**
 * Retained fragment without a view that downloads images with the app's ImageLoader and saves
 * them into the device's Pictures folder, where the gallery finds them.
 */
public class DownloadFragment extends Fragment {

    public static final String TAG = DownloadFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment, and so its tag lookup, across activity
        // re-creation.
        setRetainInstance(true);
    }

    public void download(String url) {
        // getActivity must be non-null, so the fragment must be attached. The application context
        // is captured because the callbacks can fire after the activity is gone.
        final Context context = getActivity().getApplicationContext();

        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            // ImageLoader holds the view that it loads for only weakly; kept here, a collection can't cancel the download
            private View target;

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                target = view;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The cached file is copied rather than the bitmap re-encoded, so this needs the
                // loader configured with a disc cache; otherwise cached is null and the failure
                // toast shows.
                File cached = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // E.g. a URL whose path ends in /img/cat.jpg is saved as Pictures/cat.jpg,
                // replacing any file of that name; the query is not part of the name.
                File image = new File(pictures, Uri.parse(imageUri).getLastPathSegment());

                try {
                    if (cached == null) {
                        throw new IOException("Not in the disc cache");
                    }
                    pictures.mkdirs();
                    Files.copy(cached, image);
                    // Scanning adds the file to the media store so that gallery apps list it.
                    MediaScannerConnection.scanFile(context, new String[] {image.getAbsolutePath()}, null, null);
                    Toast.makeText(context, R.string.image_saved, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.e(TAG, "Image " + imageUri + " not saved", e);
                    Toast.makeText(context, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e(TAG, "Image " + imageUri + " not loaded: " + failReason.getType());
                Toast.makeText(context, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
