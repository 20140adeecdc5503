/*
 * Shows the download list held by HomeActivity, or an empty-state layout when that list is empty,
 * along with a native ad in a banner template. onCreateView reads the host activity before
 * initViews because initViews uses its mFileAdapter. initViews assigns mPreferencesManager, which
 * onCreateView then reads to hide the banner for premium users.
 */
package com.drarazo.downloadfacebookvideo.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

// Download Fragment that show data in Recycler View
public class DownloadFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ConstraintLayout mNoDownloadConstrainLayout;
    private PreferencesManager mPreferencesManager;
    private HomeActivity mHomeActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        mHomeActivity = (HomeActivity)getActivity();
        initViews(root);
        if(mPreferencesManager.getConfigData().isPremium()){
            root.findViewById(R.id.my_banner_template).setVisibility(View.GONE);
        }
        return root;
    }

    private void initViews(View view) {
        mNoDownloadConstrainLayout = view.findViewById(R.id.noDownload_constraintLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mPreferencesManager = PreferencesManager.getInstance(this.getContext());
        // Detaching first keeps the list empty when there are no downloads. The adapter belongs to
        // HomeActivity and is reattached to each new view rather than recreated.
        mRecyclerView.setAdapter(null);
        // The item count is read only once, when the view is built, so the empty-state choice is
        // not revisited if the count changes later.
        if(mHomeActivity.mFileAdapter.getItemCount() == 0){
            mNoDownloadConstrainLayout.setVisibility(View.VISIBLE);
        }else{
            mNoDownloadConstrainLayout.setVisibility(View.GONE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(DownloadFragment.this.getContext()));
            mRecyclerView.setAdapter(mHomeActivity.mFileAdapter);
        }

        // load custom ads
        AdLoader adLoader = new AdLoader.Builder(mHomeActivity,
                Util.NATIVE_AD_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(
                            UnifiedNativeAd ad) {
                        // If this callback occurs after the fragment is detached or removed, destroy the ad and return
                        if (isDetached() || !isAdded()) {
                            ad.destroy();
                            return;
                        }
                        if (mHomeActivity != null && isAdded()) {
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(getResources().getColor(R.color.gnt_white))).build();
                            // Uses the view passed to initViews, so the ad fills the template in
                            // the layout that requested it.
                            TemplateView template = view.findViewById(R.id.my_banner_template);
                            template.setStyles(styles);
                            template.setNativeAd(ad);
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
