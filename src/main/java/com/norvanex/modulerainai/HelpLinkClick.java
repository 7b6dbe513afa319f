/*
 * Click listener that opens a fixed help page as a light app through ActivityLauncher, using the
 * activity obtained from the owning AiHelpView.
 */
package com.norvanex.modulerainai;

import android.view.View;

import app.util.ActivityLauncher;

class HelpLinkClick implements View.OnClickListener {
    final AiHelpView aiHelpView;

    HelpLinkClick(final AiHelpView aiHelpView) {
        this.aiHelpView = aiHelpView;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startLightApp(AiHelpView.getActivity(aiHelpView), "https://forum.example/index.php/archives/90/");
    }
}
