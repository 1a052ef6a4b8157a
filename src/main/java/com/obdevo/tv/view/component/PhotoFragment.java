/*
 * Shows one picture in a zoomable PhotoView, loading it through ImageLoadUtils and using the
 * loader's callbacks to show a spinning loading icon or an error icon in a separate state view.
 * The url is stored in the arguments bundle so a re-created fragment can read it back in
 * onCreateView. A url whose path type is SMB is first turned into an openable url by LanFile. A
 * tap on the picture goes through PhotoTapListener to the FinishedCallback, which is dropped along
 * with the views in onDestroyView.
 */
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
import com.obdevo.tv.util.ImageLoadUtils;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("ValidFragment")
public class PhotoFragment extends android.support.v4.app.Fragment implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    private  PhotoView photoView;
    private String url;
    private String imageUrl;
    private ImageView stateView;
    private Animation loadingAnimation;

    /**
     * Decodes at the exact target size, keeps decoded bitmaps in the memory cache but not on disk,
     * and applies EXIF orientation.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();

    /**
     * Cleared in onDestroyView(), so users check it for null.
     */
    FinishedCallback callback;
    /** Used when the fragment is re-created: the url comes back from the arguments, the callback from the activity. */
    public PhotoFragment() {
    }

    @SuppressLint("ValidFragment")
    public PhotoFragment(FinishedCallback callback, String url){
        super();
        this.url = url;
        this.callback = callback;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        // Read from the arguments rather than the field, because after re-creation through the
        // no-argument constructor only the bundle still holds the url.
        url = getArguments().getString("url");
        // A callback passed to the constructor takes precedence; otherwise the hosting activity is
        // used if it implements FinishedCallback, so callback can stay null.
        if (callback == null && getActivity() instanceof FinishedCallback) {
            callback = (FinishedCallback) getActivity();
        }
        stateView = (ImageView) view.findViewById(R.id.state_view);
        photoView = (PhotoView) view.findViewById(R.id.photo_im);
        photoView.setOnViewTapListener(new PhotoTapListener(PhotoFragment.this));

        // imageUrl is what gets loaded, while url keeps the path as given; the two differ only for
        // SMB paths.
        imageUrl = url;
        if(PathTypes.getPathType(url) == PathTypes.PathType.SMB){
            imageUrl = LanFile.toOpenUrl(url);
        }

        ImageLoadUtils.displayImage(imageUrl, photoView, displayOptions, this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner before the views are released; the nulls that follow make later loader
        // callbacks and taps do nothing, since each checks for null first.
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
    public void onLoadingStarted(String url, View view) {
        showLoading();
    }

    @Override
    public void onLoadingFailed(String url, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Hiding the spinner sets the state view to GONE, so it is made visible again here with
        // the error image.
        hideLoading();
        if(stateView != null){
            stateView.setImageResource(R.drawable.pic_loading_error);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        hideLoading();
    }

    @Override
    public void onLoadingCancelled(String url, View view) {
        hideLoading();
    }

    /**
     * One full turn about the view's centre every 650 ms, at constant speed, repeated without end.
     */
    private void createLoadingAnimation(){
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(650);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void startLoadingAnimation(){
        // Created lazily once and then reused; onDestroyView drops it, so the next view builds a
        // fresh one.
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
        // Only acts while the state view is visible, so after the first call, repeated calls from
        // several loader callbacks do nothing.
        if(stateView != null && stateView.getVisibility() == View.VISIBLE){
            stopLoadingAnimation();
            stateView.setVisibility(View.GONE);
        }
    }
}
