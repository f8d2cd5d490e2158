/*
 * Shows a retry screen with one click handler that reports a launch through UserApi and waits for
 * the result: a non-negative code closes the fragment and a negative one shows a toast.
 */
package net.caltano.eliminate.connect;

import android.os.Bundle;
import android.view.View;

import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.user.UserApi;
import net.caltano.hlzzx.R;
import net.caltano.ui.BaseFragment;

public final class ConnectFragment extends BaseFragment implements View.OnClickListener, DataLoadedListener {

    @Override
    public final boolean onBackPressed() {
        // Back finishes the whole host activity rather than only this fragment, and returning true
        // marks the press as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public final void onClick(View view) {
        new UserApi(view.getContext(), this).reportLaunch();
    }

    @Override
    public final void onDataLoaded(int code) {
        if (code >= 0) {
            close();
        } else {
            showToast("连接失败");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        view.findViewById(R.id.g6).setOnClickListener(this);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.ar;
    }
}
