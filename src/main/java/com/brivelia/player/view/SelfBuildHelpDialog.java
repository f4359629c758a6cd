/*
 * Builds a help dialog whose second line shows the device's IP address and a port as an http
 * address, with the address in bold. The window is sized when the dialog is shown, and a touch
 * outside closes it.
 */
package com.brivelia.player.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Window;
import android.widget.TextView;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.util.InstalledAppsUtil;
import com.xw.app.main.R;

public class SelfBuildHelpDialog extends Dialog {
    public SelfBuildHelpDialog(@NonNull Context context) {
        super(context, R.style.wifi_build_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_self_build_help);
        TextView tip2 = findViewById(R.id.self_b_h_2);

        // The address combines InstalledAppsUtil.getIpAddress() with SoManagerUtil.getVstPort().
        String ip = "电脑端输入IP地址: http://" + InstalledAppsUtil.getIpAddress() + ":" + SoManagerUtil.getVstPort();
        SpannableString spannableString = new SpannableString(ip);
        // 地址部分加粗显示
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 11, ip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip2.setText(spannableString);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void show() {
        super.show();
        Window w = getWindow();
        // The size is applied after super.show() and uses the design values 750 by 354, both
        // scaled with getFitWidth.
        w.setLayout(ScreenParameter.getFitWidth(getContext(), 750), ScreenParameter.getFitWidth(getContext(), 354));
    }
}
