/*
 * Base activity that tells an ActivityTracker each time it resumes. After creation, it replaces
 * the action bar title with a custom inflated layout, but only when the theme's action bar style
 * is the app's own style. The subtitle in that layout is shown, holding the activity title, only
 * when the theme's subtitleTextStyle resolves to a true boolean. Choosing the home item finishes
 * the activity, and other items go to the superclass.
 */
package com.telteno.ms.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telteno.safewifilib.R;

import common.ActivityTracker;
import common.ServiceLocator;
import common.ServiceRegistry;

@Deprecated
public abstract class TrackableActivity extends FragmentActivity {

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is looked up on every resume rather than kept in a field.
        ServiceRegistry.require(ActivityTracker.class, "");
        ((ActivityTracker)ServiceLocator.get(ActivityTracker.class, null, null)).onActivityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, and with resolveRefs
        // true it follows attribute references.
        boolean hasActionBar = getTheme().resolveAttribute(android.R.attr.actionBarStyle, typedValue, true);

        TypedValue subtitleTextStyleTypedValue = new TypedValue();
        boolean hasSubtitle = getTheme().resolveAttribute(R.attr.subtitleTextStyle, subtitleTextStyleTypedValue, true);

        if(!hasActionBar) {
            // No Action Bar in this theme
            return;
        }

        // A style still resolves as a reference to its resource id, so any action bar style other
        // than this one leaves the bar untouched.
        if((typedValue.type == TypedValue.TYPE_REFERENCE)
                && (typedValue.data == R.style.Widget_AppTheme_ActionBar)) {
            boolean showSubtitle = false;

            // A subtitleTextStyle that holds anything but a true boolean, such as a style
            // reference, keeps the subtitle hidden.
            if(hasSubtitle
                    && (subtitleTextStyleTypedValue.type == TypedValue.TYPE_INT_BOOLEAN)
                        && (subtitleTextStyleTypedValue.data != 0)) {
                showSubtitle = true;
            }

            ActionBar actionBar = getActionBar();

            if(actionBar != null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the root's layout params, which is why
                // explicit ActionBar params are built below.
                View titleView = inflater.inflate(R.layout.ms_custom_action_bar_title, null);

                if(showSubtitle) {
                    TextView subTitle = (TextView) titleView.findViewById(R.id.subtitle);
                    subTitle.setVisibility(View.VISIBLE);

                    subTitle.setText(getTitle());
                }

                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL);

                actionBar.setCustomView(titleView, params);
                // Turning on the home-as-up affordance is what lets onOptionsItemSelected receive
                // android.R.id.home.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled by simply finishing, returning to whatever activity is beneath
                // rather than to a declared parent.
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
