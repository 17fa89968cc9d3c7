/*
 * Gives every screen one fixed start-up sequence. It inflates the layout the subclass names. When
 * asked, it installs and titles the toolbar, with an optional back arrow that finishes the screen.
 * It then tints the status bar and calls initViews and then initData. Subclasses answer the
 * abstract questions, and the shared helpers show toasts, check for a connected network before
 * work and start screens for a result with optional extras.
 */
package com.ixbevik.rb;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.ixbevik.rb.util.StatusBarUtil;

/**
 * The base of every screen: sets the layout, the toolbar and the status bar colour,
 * then lets the screen find its views and load its data
 * */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup and initViews, because both search it
        // for views; when hasToolbar returns true it must contain R.id.toolbar, or toolbar is null
        // and setTitle throws.
        setContentView(getLayoutId());
        if (hasToolbar()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getTitleResId());
            setSupportActionBar(toolbar);
            if (shouldShowBackArrow()) {
                // getSupportActionBar returns the toolbar installed just above, which is why it is
                // not null here.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                StatusBarUtil.setBackArrow(this, getSupportActionBar());
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing without setResult means a caller that used navigateForResult
                        // receives RESULT_CANCELED.
                        finish();
                    }
                });
            }
        }
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        // initViews runs before initData, so loading code can rely on the views already being
        // found.
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract boolean hasToolbar();

    protected abstract int getTitleResId();

    protected abstract boolean shouldShowBackArrow();

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return true when a network is connected, else tells the user and returns false
     */
    public boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which is treated as offline
        // just like a network that is present but not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        showToast(R.string.noNetwork);
        return false;
    }

    public void navigateForResult(Class<?> cls, int requestCode) {
        navigateForResult(cls, requestCode, null);
    }

    public void navigateForResult(Class<?> cls, int requestCode, Bundle data) {
        Intent intent = new Intent(this, cls);
        // A null bundle adds no extras; the two-argument overload starts screens this way.
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, requestCode);
    }
}
