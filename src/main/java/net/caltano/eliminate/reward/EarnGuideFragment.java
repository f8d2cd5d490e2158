/*
 * Shows a static guide tab: the TabDialog base builds the frame with the given title, and this
 * inflates a fixed layout into its tabContent container.
 */
package net.caltano.eliminate.reward;

import android.os.Bundle;
import android.view.View;

import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;

public final class EarnGuideFragment extends TabDialog {

    public EarnGuideFragment() {
        super("赚钱攻略");
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        View.inflate(view.getContext(), R.layout.bk, tabContent);
    }
}
