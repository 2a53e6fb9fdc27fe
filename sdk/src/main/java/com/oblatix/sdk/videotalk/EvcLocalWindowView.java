/*
 * A CameraLivingView under the SDK's own name. Both constructors pass straight to the parent, and
 * the attribute form lets it be inflated from layout XML.
 */
package com.oblatix.sdk.videotalk;

import android.content.Context;
import android.util.AttributeSet;

import com.oblatix.mediarecoder.ui.CameraLivingView;

/** 本地画面窗口 */
public class EvcLocalWindowView extends CameraLivingView {

    public EvcLocalWindowView(Context context) {
        super(context);
    }

    public EvcLocalWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
