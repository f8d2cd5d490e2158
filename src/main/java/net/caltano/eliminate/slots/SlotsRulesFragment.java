/*
 * Shows a tab dialog titled "摇奖规则". After the base dialog builds its view, the rules layout is
 * inflated into the inherited tabContent container.
 */
package net.caltano.eliminate.slots;

import android.os.Bundle;
import android.view.View;

import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;

public final class SlotsRulesFragment extends TabDialog {

    public SlotsRulesFragment() {
        super("摇奖规则");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.inflate(view.getContext(), R.layout.br, tabContent);
    }
}
