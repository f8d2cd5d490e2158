package net.caltano.reward.unfreeze;

import android.os.Bundle;
import android.view.View;

import net.caltano.hlzzx.R;
import net.caltano.ui.BaseFragment;

/**
 * How a frozen account is unfrozen.
 */
public final class UnfreezeHelpFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.unfreeze_help;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.unfreeze_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public boolean onBackPressed() {
        return close();
    }
}
