package com.TalleLor.dangdutadella2019terlengkap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: sets the content view, the toolbar as action bar and Up navigation,
 * and reports the toolbar colours to the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Up navigation: a screen can go up when a parent class it names is another loadable screen.
     */
    public static class ParentNavigation {
        public boolean isReachable(Activity activity, String style) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                String className = activity.getPackageName() + "." + name;
                if (!className.equals(activity.getClass().getName())) {
                    try {
                        Class.forName(className);
                        return true;
                    } catch (ClassNotFoundException e) {
                        // not a screen of this app
                    }
                }
            }
            return false;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * the toolbar's colour and its text colour, -1 for none
     */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    /**
     * called when the ads may load after the content is shown
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        onToolbarSwatchReady(-1, -1);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * the screen's own menu is already inflated; addDefaults is for menus that add none
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addDefaults) {
        return super.onCreateOptionsMenu(menu);
    }
}
