/*
 * Shows one image full screen with pinch zoom. onCreate reads the image path from the arguments.
 * onActivityCreated then attaches PhotoView zoom to the image view, shows the progress bar and
 * starts a Glide load from either a network address or a local file. The shared request listener
 * hides the progress bar whether the load succeeds or fails, and a tap on the photo finishes the
 * host activity.
 */
package com.zalvolio.wyh.fragment.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvolio.wyh.BaseFragment;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.util.UriUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseFragment {

    private String imageUrlPath;
    private ImageView imageView;
    private ProgressBar progressBar;

    private PhotoViewAttacher photoViewAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments imageUrlPath stays null, yet the load below still runs with it.
            imageUrlPath = getArguments().getString(Constants.EXTRA_IMAGE_PATH_URL);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_image_detail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = findViewById(R.id.f_image_detail_progressBar);
        imageView = findViewById(R.id.f_image_detail_img);

        // The attacher wraps the view before any image arrives, and imageLoadEnd refreshes it once
        // the drawable is set.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // Any path that is not a network address is treated as a local file path and turned into a
        // file Uri for Glide.
        if (UriUtil.isNet(imageUrlPath)) {
            Glide.with(this).load(imageUrlPath)
                    .listener(glideRequestListener)
                    .thumbnail(1.0f)
                    .into(imageView);
        } else {
            Glide.with(this).load(Uri.fromFile(new File(imageUrlPath)))
                    .listener(glideRequestListener)
                    .thumbnail(1.0f)
                    .into(imageView);
        }
    }

    /**
     * Both callbacks return false, so Glide still sets the image or its error drawable on the view
     * itself. The listener only ends the loading state.
     */
    private RequestListener glideRequestListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            imageLoadEnd();
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            imageLoadEnd();
            return false;
        }
    };

    private void imageLoadEnd() {
        progressBar.setVisibility(View.GONE);
        // update() makes the attacher measure the new drawable; without it zoom limits follow the
        // empty view. Glide gives the view its drawable only after this listener returns, so the
        // update is posted to run after that.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                photoViewAttacher.update();
            }
        });
    }
}
