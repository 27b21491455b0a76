/*
 * Builds the banner-style exit dialog: a clickable banner, a row of three configurable shortcut
 * entries, and exit and continue buttons, all filled from the static OperationConfig. onCreateView
 * inflates the layout, finds each view by resource name and caches it in a field, and routes a
 * cancel to the ExitCallback. setUiBeforeShow then loads images, sets labels and attaches click
 * handlers. It depends on the fields that onCreateView sets, so it must run after it. Each click
 * is logged through EventTracker before it opens a page or reports to the callback.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.utils.BrowserUtils;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.ExitManager.ExitCallback;
import com.dalterio.module.config.OperationConfig;
import com.dalterio.module.track.EventTracker;

public class NormalExitDialog extends BaseDialog<NormalExitDialog> {

    private LinearLayout contentLayout;
    private ImageView bannerImage;
    private LinearLayout functionLayout;
    private RelativeLayout functionOneLayout;
    private ImageView functionOneIcon;
    private TextView functionOneName;
    private RelativeLayout functionTwoLayout;
    private ImageView functionTwoIcon;
    private TextView functionTwoName;
    private RelativeLayout functionThreeLayout;
    private ImageView functionThreeIcon;
    private TextView functionThreeName;
    private Button exitButton;
    private Button continueButton;
    /**
     * Receives the user's decision. The buttons call it directly, and a cancel reaches onCancel
     * through the cancel listener set in onCreateView.
     */
    private ExitCallback listener;

    public NormalExitDialog(Context context, ExitCallback listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Layout and view ids are resolved from their names through ResUtils, so these strings
        // must match the resource names used by the layout.
        View rootView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("rsdk_exit_type_normal_layout", mContext), null);
        contentLayout = (LinearLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_content_ll", mContext));
        bannerImage = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_banner_img", mContext));
        functionLayout = (LinearLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_ll", mContext));
        functionOneLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_one_rl", mContext));
        functionOneIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_one_img", mContext));
        functionOneName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_one_tv", mContext));
        functionTwoLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_two_rl", mContext));
        functionTwoIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_two_img", mContext));
        functionTwoName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_two_tv", mContext));
        functionThreeLayout = (RelativeLayout) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_three_ll", mContext));
        functionThreeIcon = (ImageView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_three_img", mContext));
        functionThreeName = (TextView) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_function_three_tv", mContext));
        exitButton = (Button) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_exit_btn", mContext));
        continueButton = (Button) rootView.findViewById(ResUtils.getResId("rsdk_exit_n_continue_btn", mContext));
        // Touches outside the dialog are ignored, so a cancel comes from paths such as the back
        // key. The listener below turns it into listener.onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // The banner loads only when an image URL is configured. A failed load leaves the view
        // unchanged because onLoadFailed does nothing.
        if (!TextUtils.isEmpty(OperationConfig.bannerImage)) {
            ImageLoader.with(mContext).load(OperationConfig.bannerImage, bannerImage, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String errorMessage) {

                }
            });
        }
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_img");
                // Without a configured link, the banner opens a fixed portal page instead.
                if (TextUtils.isEmpty(OperationConfig.bannerUrl)) {
                    BrowserUtils.openUrl(mContext, "http://m.portal.example");
                } else {
                    BrowserUtils.openUrl(mContext, OperationConfig.bannerUrl);
                }
            }
        });
        // The function row is shown only when all three entries have a name
        if (TextUtils.isEmpty(OperationConfig.tagItems.get(0).getName())
                || TextUtils.isEmpty(OperationConfig.tagItems.get(1).getName())
                || TextUtils.isEmpty(OperationConfig.tagItems.get(2).getName())) {
            functionLayout.setVisibility(View.GONE);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
        }
        // An entry gets its icon and label only when both its icon and its name are set, otherwise
        // its views keep their layout defaults. The click handler below is attached in either
        // case.
        if (!TextUtils.isEmpty(OperationConfig.tagItems.get(0).getIcon())
                && !TextUtils.isEmpty(OperationConfig.tagItems.get(0).getName())) {
            ImageLoader.with(mContext).load(OperationConfig.tagItems.get(0).getIcon(), functionOneIcon, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String errorMessage) {

                }
            });
            functionOneName.setText(OperationConfig.tagItems.get(0).getName());
        }
        functionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_gift");
                // The URL is read when the user clicks, not when the dialog was built. An empty
                // value opens the gift page from WebPageConfig.
                if (TextUtils.isEmpty(OperationConfig.tagItems.get(0).getUrl())) {
                    BrowserUtils.openUrl(mContext, WebPageConfig.giftUrl);
                } else {
                    BrowserUtils.openUrl(mContext, OperationConfig.tagItems.get(0).getUrl());
                }
            }
        });
        if (!TextUtils.isEmpty(OperationConfig.tagItems.get(1).getIcon())
                && !TextUtils.isEmpty(OperationConfig.tagItems.get(1).getName())) {
            ImageLoader.with(mContext).load(OperationConfig.tagItems.get(1).getIcon(), functionTwoIcon, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String errorMessage) {

                }
            });
            functionTwoName.setText(OperationConfig.tagItems.get(1).getName());
        }
        functionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_bbs");
                // An empty URL for the second entry falls back to the forum page from
                // WebPageConfig.
                if (TextUtils.isEmpty(OperationConfig.tagItems.get(1).getUrl())) {
                    BrowserUtils.openUrl(mContext, WebPageConfig.forumUrl);
                } else {
                    BrowserUtils.openUrl(mContext, OperationConfig.tagItems.get(1).getUrl());
                }
            }
        });
        if (!TextUtils.isEmpty(OperationConfig.tagItems.get(2).getIcon())
                && !TextUtils.isEmpty(OperationConfig.tagItems.get(2).getName())) {
            ImageLoader.with(mContext).load(OperationConfig.tagItems.get(2).getIcon(), functionThreeIcon, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(ImageView view, Bitmap bitmap, String url) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String url, String errorMessage) {

                }
            });
            functionThreeName.setText(OperationConfig.tagItems.get(2).getName());
        }
        functionThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_vip");
                // An empty URL for the third entry falls back to the same portal page the banner
                // uses.
                if (TextUtils.isEmpty(OperationConfig.tagItems.get(2).getUrl())) {
                    BrowserUtils.openUrl(mContext, "http://m.portal.example");
                } else {
                    BrowserUtils.openUrl(mContext, OperationConfig.tagItems.get(2).getUrl());
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_quit1");
                // The callback hears the decision before the dialog closes. dismiss is not a
                // cancel, so the cancel listener does not also fire and exit reports only
                // onConfirm.
                listener.onConfirm();
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(mContext, "quit_button_continue1");
                // Continue reports onCancel here directly. Because dismiss does not trigger the
                // cancel listener, the callback does not receive a second onCancel.
                listener.onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // The display event is logged after super.show on every call, so showing the same dialog
        // again counts again.
        super.show();
        EventTracker.trackEvent(mContext, "quit_img_index");
    }
}
