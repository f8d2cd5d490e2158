/*
 * Base for dialogs with up to two tabs. Titles come from the constructor. The title and f4 views
 * act as tab headers, and the f3 and f5 containers are exposed as tabContent and panel for
 * subclasses to fill. Clicking a header selects it, clears the other and calls onTabSelected. With
 * one title the second header is disabled and no tab listeners or selection are set up.
 */
package net.caltano.eliminate.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.hlzzx.R;

public abstract class TabDialog extends BaseDialog {


    /**
     * Assigned in onViewCreated, so they are null until then. Subclasses fill them after calling
     * super.
     */
    public ViewGroup tabContent;
    public ViewGroup panel;

    private TextView[] tabs = new TextView[2];

    private final String[] tabTitles;

    public TabDialog(final String... tabTitles) {
        this.tabTitles = tabTitles;
    }

    private void selectTab(final int index) {
        final TextView tab = tabs[index];
        // Choosing the already selected tab does nothing, so onTabSelected fires only on a real
        // change.
        if (!tab.isSelected()) {
            final ViewGroup group = (ViewGroup) tab.getParent();
            // Removing and re-adding moves the tab to the last child position, so it draws above
            // its sibling.
            group.removeView(tab);
            group.addView(tab);
            tab.setSelected(true);
            // 1 - index maps 0 to 1 and 1 to 0, giving the other tab.
            tabs[1 - index].setSelected(false);
            onTabSelected(index);
        }
    }

    public void onTabSelected(final int index) { }

    @Override
    protected final int getLayoutResId() {
        return R.layout.al;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.f4:
                selectTab(1);
                break;
            case R.id.title:
                selectTab(0);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabContent = view.findViewById(R.id.f3);
        panel = view.findViewById(R.id.f5);

        tabs[0] = view.findViewById(R.id.title);
        tabs[1] = view.findViewById(R.id.f4);

        // At least one title is required, because index 0 is read without a check.
        tabs[0].setText(this.tabTitles[0]);

        if (tabTitles.length == 1) {
            tabs[1].setEnabled(false);
        } else {
            tabs[1].setText(this.tabTitles[1]);
            tabs[0].setOnClickListener(this);
            tabs[1].setOnClickListener(this);
            // This fires onTabSelected(0) inside super.onViewCreated, before any subclass code
            // that follows its super call.
            selectTab(0);
        }
    }
}
