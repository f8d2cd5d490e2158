/*
 * Base for pages that wrap their inflated layout in a SwipeContainer, which is built in onCreate
 * and returned as the root view. A back press pops the back stack and always reports it as
 * handled. The hidden state is saved and re-applied when the fragment is recreated. Hiding the
 * page also hides the view held by the container's SwipeAnimation. A custom animation is used only
 * while animationEnabled is set.
 */
package net.caltano.ui.swipeback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.caltano.base.R;
import net.caltano.stats.Logger;
import net.caltano.ui.BaseFragment;
import net.caltano.util.ScreenUtils;

/**
 * 支持侧滑的Fragment基类
 */
public abstract class SwipeBackFragment
        extends BaseFragment {
    /**
     * Package-private and false by default. Only while it is true does onCreateAnimation return
     * slideAnimation instead of the default.
     */
    boolean animationEnabled = false;
    private Animation slideAnimation;
    private SwipeContainer container;

    /**
     * Hides the keyboard before popping. It returns true even if the pop fails, so a back press on
     * this page never reaches BaseActivity's dialog or exit steps.
     */
    public final boolean closeFragment() {
        mAdding = false;
        try {
            View view = getActivity().getCurrentFocus();
            ScreenUtils.hideKeyboard(view);
            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();
            fragmentManager.popBackStack();
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        if (view != null) {
            // Pages are stacked in one container, so making the root clickable consumes touches on
            // empty areas instead of letting them reach the page beneath.
            view.setClickable(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return closeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-applies the hidden flag written by onSaveInstanceState when the fragment is
        // recreated.
        if (savedInstanceState != null) {
            boolean hidden = savedInstanceState
                    .getBoolean("SWIPE_BACK_STATE_HIDDEN");
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            if (hidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
        // The only animation used when animationEnabled is true is no_anim.
        slideAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.no_anim);
        // A new full-size, transparent container is created in each onCreate, before onCreateView
        // runs.
        container = new SwipeContainer(
                getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        Animation animation = this.slideAnimation;
        if (!this.animationEnabled) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,
                savedInstanceState);
        SwipeContainer swipeContainer = this.container;
        // The inflated layout becomes the only child of the swipe container (a view made again
        // replaces the old layout), which is returned as the fragment's root. The container keeps
        // references to both this fragment and the layout.
        swipeContainer.removeAllViews();
        swipeContainer.addView(view);
        swipeContainer.fragment = this;
        swipeContainer.view = view;
        return this.container;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is handled: showing the page again does not restore the back view's
        // visibility.
        if (hidden) {
            SwipeContainer swipeContainer = this.container;
            if (swipeContainer != null) {
                SwipeAnimation animation = swipeContainer.animation;
                if (animation != null) {
                    View backView = animation.getView();
                    if (backView != null) {
                        backView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onCreate reads back.
        outState.putBoolean("SWIPE_BACK_STATE_HIDDEN", isHidden());
    }
}
