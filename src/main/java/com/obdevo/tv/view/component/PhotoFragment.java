package com.obdevo.tv.view.component;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.pic.FinishedCallback;
import com.obdevo.tv.util.ImageUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one zoomable image, with a spinner while it loads and an error icon on failure; a tap runs
 * callback.
 */
@SuppressLint("ValidFragment")
public class PhotoFragment extends android.support.v4.a.e_2 implements com.b.a.b.f.a_2 {
    private  PhotoView photoView;
    private String url;
    private String imageUrl;
    private ImageView stateView;
    private Animation loadingAnimation;

    private com.b.a.b.c_2 displayOptions = new com.b.a.b.c_2.a_2().a(com.b.a.b.a.d_2.EXACTLY).a(true).b(false).c(true).a();

    /**
     * Cleared in k(), so users check it for null.
     */
    FinishedCallback callback;
    @SuppressLint("ValidFragment")
    public PhotoFragment(FinishedCallback callback, String url){
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        stateView = (ImageView) view.findViewById(R.id.state_view);
        photoView = (PhotoView) view.findViewById(R.id.photo_im);
        photoView.setOnViewTapListener(new PhotoTapListener(PhotoFragment.this));

        // url keeps the path as given; imageUrl is what is actually loaded, rewritten for SMB
        // paths via LanFile.
        imageUrl = url;
        if(PathTypes.getPathType(url) == PathTypes.PathType.SMB){
            imageUrl = LanFile.getLoadUrl(url);
        }

        ImageUtils.displayImage(imageUrl, photoView, displayOptions, this);

        return view;
    }

    @Override
    public void k() {
        // hideLoading must run before stateView is nulled, since it does nothing once stateView is
        // null.
        super.k();
        hideLoading();
        photoView = null;
        stateView = null;
        callback = null;
        loadingAnimation = null;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void a(String url, View view) {
        // The spinner shows here; every other callback below hides it.
        showLoading();
    }

    @Override
    public void a(String url, View view, com.b.a.b.a.b_2 failReason) {
        hideLoading();
        // The error icon reuses stateView, shown after the spinner is cleared.
        if(stateView != null){
            stateView.setImageResource(R.drawable.pic_loading_error);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(String url, View view, Bitmap bitmap) {
        hideLoading();
    }

    @Override
    public void b(String url, View view) {
        hideLoading();
    }

    private void createLoadingAnimation(){
        // One full turn about the centre every 650 ms, repeating without end.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(650);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void startLoadingAnimation(){
        // Built on first use; callers have already checked stateView for null.
        if(loadingAnimation == null){
            createLoadingAnimation();
        }
        stateView.startAnimation(loadingAnimation);
    }

    private void stopLoadingAnimation(){
        stateView.clearAnimation();
    }

    protected void showLoading() {
        if(stateView != null){
            stateView.setVisibility(View.VISIBLE);
            stateView.setImageResource(R.drawable.pic_loading);
            startLoadingAnimation();
        }
    }

    protected void hideLoading() {
        // Only acts while stateView is visible, so repeated calls change nothing.
        if(stateView != null && stateView.getVisibility() == View.VISIBLE){
            stopLoadingAnimation();
            stateView.setVisibility(View.GONE);
        }
    }
}
