/*
 * Handles a back tap in the web view by restoring the toolbar header and lowering the activity's
 * depth level by one. It then flags that a history-back was requested and runs history.back() in
 * the web fragment.
 */
package com.gt.filomobilebranch.utility;

import android.view.View;

import com.gt.service.servicemodel.AppContext;

public class WebViewBackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        HeaderUtility.removeAndSetHeader(ActivityUtils.getBaseActivity().getToolbarLeftImgVw(), ActivityUtils.getBaseActivity()
                .getToolbarHeaderImgVw(), ActivityUtils.getBaseActivity().getToolbarHeaderTxtVw(),
                ActivityUtils.getBaseActivity().getToolbarRightImgVw());
        ActivityUtils.getBaseActivity().setDepthLevel(ActivityUtils.getBaseActivity().getDepthLevel() -1);
        AppContext.getInstance().setHistoryBackCalled(true);
        ActivityUtils.getBaseActivity().getGfyWebFragment().evaluateJs("history.back();", null);
    }
}
