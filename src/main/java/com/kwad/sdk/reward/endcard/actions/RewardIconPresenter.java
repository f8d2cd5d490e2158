/*
 * Shows the reward icon on the end card in one of two styles and sends taps on it to the download
 * helper. When the state listener registered in bind runs and the end card is enabled, the old
 * style shows a static icon inside its container. The new style hides the static icon and loads
 * the ad's icon URL into a left or right AnimatedImageView, chosen by screen orientation. loadIcon
 * fetches the image through ImageLoader, decodes it into a FrameSequence and plays it, and falls
 * back to a bitmap or a bundled drawable. unbind removes the listener and stops both animated
 * views.
 */
package com.kwad.sdk.reward.endcard.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwad.sdk.R;
import com.kwad.sdk.core.download.apk.ApkDownloadHelper;
import com.kwad.sdk.core.imageloader.ImageLoader;
import com.kwad.sdk.core.imageloader.core.assist.ImageResult;
import com.kwad.sdk.core.imageloader.core.listener.ImageLoadListener;
import com.kwad.sdk.core.imageloader.utils.IoUtils;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.glide.framesequence.FrameSequence;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardStateListener;
import com.kwad.sdk.common.StringUtils;
import com.kwad.sdk.widget.AnimatedImageView;

import java.io.Closeable;
import java.io.InputStream;

public final class RewardIconPresenter extends RewardPresenter implements View.OnClickListener {
    private ViewGroup iconContainer;
    private ImageView iconView;
    private AnimatedImageView newLeftIconView;
    private AnimatedImageView newRightIconView;
    private RewardStateListener stateListener = new RewardStateListener() {
        @Override
        public final void onStateChanged() {
            String iconUrl;
            if (RewardIconPresenter.this.rewardContext.endCardDisabled) {
                return;
            }
            // Old style: both animated icons are hidden and the static icon and its container are
            // shown. Each view is null-checked first because findViewById returns null when the
            // layout lacks that id.
            if (!RewardIconPresenter.this.rewardContext.newEndCardStyle) {
                AnimatedImageView leftIcon = RewardIconPresenter.this.newLeftIconView;
                if (leftIcon != null) {
                    leftIcon.setVisibility(8);
                }
                AnimatedImageView rightIcon = RewardIconPresenter.this.newRightIconView;
                if (rightIcon != null) {
                    rightIcon.setVisibility(8);
                }
                ImageView staticIcon = RewardIconPresenter.this.iconView;
                if (staticIcon != null) {
                    staticIcon.setVisibility(0);
                    RewardIconPresenter.this.iconView.setOnClickListener(RewardIconPresenter.this);
                }
                ViewGroup container = RewardIconPresenter.this.iconContainer;
                if (container != null) {
                    container.setVisibility(0);
                    return;
                }
                return;
            }
            ImageView staticIcon = RewardIconPresenter.this.iconView;
            if (staticIcon != null) {
                staticIcon.setVisibility(8);
            }
            // New style: a missing template gives an empty URL, which loadIcon turns into the
            // bundled drawable instead of an image load.
            AdTemplate adTemplate = RewardIconPresenter.this.rewardContext.adTemplate;
            if (adTemplate == null) {
                iconUrl = "";
            } else {
                iconUrl = AdInfoHelper.getAdInfo(adTemplate).styleInfo.endCardInfo.callInfo.iconUrl;
            }
            // Example: orientation 1 loads into the left animated icon and makes the container
            // visible. Any other orientation loads into the right icon and sets the container to
            // GONE (8).
            if (RewardIconPresenter.this.rewardContext.screenOrientation == 1) {
                AnimatedImageView leftIcon = RewardIconPresenter.this.newLeftIconView;
                if (leftIcon != null) {
                    RewardIconPresenter.this.loadIcon(leftIcon, iconUrl);
                    RewardIconPresenter.this.newLeftIconView.setVisibility(0);
                    RewardIconPresenter.this.newLeftIconView.setOnClickListener(RewardIconPresenter.this);
                }
                ViewGroup container = RewardIconPresenter.this.iconContainer;
                if (container != null) {
                    container.setVisibility(0);
                    return;
                }
                return;
            }
            AnimatedImageView rightIcon = RewardIconPresenter.this.newRightIconView;
            if (rightIcon != null) {
                RewardIconPresenter.this.loadIcon(rightIcon, iconUrl);
                RewardIconPresenter.this.newRightIconView.setVisibility(0);
                RewardIconPresenter.this.newRightIconView.setOnClickListener(RewardIconPresenter.this);
            }
            ViewGroup container = RewardIconPresenter.this.iconContainer;
            if (container != null) {
                container.setVisibility(8);
            }
        }
    };

    // Loads an animated icon when supported, otherwise falls back to the default drawable
    private void loadIcon(final AnimatedImageView animatedImageView, final String iconUrl) {
        // The bundled drawable is used when the URL is empty or FrameSequence.a() returns false.
        if (!StringUtils.isEmpty(iconUrl) && FrameSequence.a()) {
            // The tag holds the URL of the sequence that is playing, so a repeated state change
            // with the same URL skips the reload. The tag is set only on the frame-sequence path,
            // so a bitmap result is loaded again next time.
            if (!iconUrl.equals(animatedImageView.getTag())) {
                ImageLoader.loadImage(iconUrl, this.rewardContext.adTemplate, ImageLoader.DEFAULT_OPTIONS, new ImageLoadListener() {
                    @Override
                    public final boolean onDecode(String imageUri, InputStream inputStream, ImageResult imageResult) {
                        boolean decoded = false;
                        try {
                            // The stream is closed right after decoding. The return value is true
                            // only when a non-null FrameSequence was produced.
                            FrameSequence frameSequence = FrameSequence.a(inputStream);
                            IoUtils.closeQuietly((Closeable) inputStream);
                            imageResult.frameSequence = frameSequence;
                            if (frameSequence != null) {
                                decoded = true;
                            }
                            return decoded;
                        } catch (Throwable throwable) {
                            KsLogger.printStackTrace(throwable);
                            return false;
                        }
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, ImageResult imageResult) {
                        // A result whose URI differs from the requested URL is ignored, so a stale
                        // load cannot overwrite the icon.
                        if (iconUrl.equals(imageUri)) {
                            // An animated sequence takes priority. Otherwise a bitmap is shown
                            // only if it is present and not recycled, and the view stays unchanged
                            // if neither is usable.
                            if (imageResult.frameSequence != null) {
                                animatedImageView.setWebpStream(imageResult.frameSequence);
                                animatedImageView.setTag(imageUri);
                                animatedImageView.play();
                                return;
                            }
                            if (imageResult.bitmap != null && !imageResult.bitmap.isRecycled()) {
                                animatedImageView.setImageBitmap(imageResult.bitmap);
                            }
                        }
                    }
                });
                return;
            }
            return;
        }
        animatedImageView.setImageResource(R.drawable.ksad_reward_icon_end);
    }

    @Override
    protected final void bindViews() {
        super.bindViews();
        // Any of these lookups may return null, which is why the listener and unbind null-check
        // every view before using it.
        this.iconContainer = (ViewGroup) findViewById(R.id.ksad_end_reward_icon_layout);
        this.iconView = (ImageView) findViewById(R.id.ksad_end_reward_icon);
        this.newLeftIconView = (AnimatedImageView) findViewById(R.id.ksad_end_reward_icon_new_left);
        this.newRightIconView = (AnimatedImageView) findViewById(R.id.ksad_end_reward_icon_new_right);
    }

    @Override
    protected final void unbind() {
        super.unbind();
        this.rewardContext.removeStateListener(this.stateListener);
        // Stops both animated icons so playback does not continue after unbind. Either may be
        // null when the layout lacks its id.
        if (this.newLeftIconView != null) {
            this.newLeftIconView.stop();
        }
        if (this.newRightIconView != null) {
            this.newRightIconView.stop();
        }
    }

    @Override
    protected final void bind() {
        super.bind();
        // The listener runs only between bind and unbind, because unbind removes this same
        // instance.
        this.rewardContext.addStateListener(this.stateListener);
    }

    @Override
    public final void onClick(View view) {
        // Only the static icon and the two animated icons enter the click flow; any other view is
        // ignored.
        if (view != this.iconView && view != this.newLeftIconView && view != this.newRightIconView) {
            return;
        }
        ApkDownloadHelper.handleAdClick(view.getContext(), this.rewardContext.adTemplate, new ApkDownloadHelper.ApkDownloadCallback() {
            @Override
            public final void onHandled() {
                // The click report and onAdClicked run only from onHandled, not directly on the
                // tap.
                AdReportManager.reportClick(RewardIconPresenter.this.rewardContext.adTemplate, 41, RewardIconPresenter.this.rewardContext.rootContainer.getTouchCoords(), RewardIconPresenter.this.rewardContext.reportParams);
                if (RewardIconPresenter.this.rewardContext.adInteractionListener != null) {
                    RewardIconPresenter.this.rewardContext.adInteractionListener.onAdClicked();
                }
            }
        }, this.rewardContext.downloadController, false);
    }
}
