/*
 * Collects free-text feedback and posts it to the server as a form field named "content". A tap on
 * the button runs submitFeedback, which checks the input, checks the network, shows a progress
 * dialog and then sends an async POST. On success the screen closes; on failure it stays open with
 * a toast. The shared content field is filled by validateInput and read by submitFeedback, so
 * validation must run before the request is built.
 */
package com.ixbevik.rb.view;

import android.app.ProgressDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;

import com.ixbevik.rb.BaseActivity;
import com.ixbevik.rb.R;
import com.ixbevik.rb.util.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FeedBackActivity extends BaseActivity {

    private FloatingActionButton submitButton;
    private EditText feedBackEdit;
    private ProgressDialog progressDialog;
    /**
     * Trimmed feedback text, set only by validateInput and sent as the "content" parameter.
     */
    private String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViews() {
        feedBackEdit = (EditText) findViewById(R.id.edt_feed_back);
        submitButton = (FloatingActionButton) findViewById(R.id.fab_feed_back);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.feedBack;
    }

    @Override
    protected boolean shouldShowBackArrow() {
        return true;
    }

    private boolean validateInput() {
        // Trimming means input that is only spaces or newlines counts as empty and is rejected.
        content = feedBackEdit.getText().toString().trim();
        if (content.equals("")) {
            showToast(R.string.feedBackIsNull);
            return false;
        }
        return true;
    }

    /**
     * Builds one dialog and reuses it; the isShowing check keeps a second tap during a request
     * from showing it twice.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(getString(R.string.commit));
            progressDialog.setMessage(getString(R.string.isCommit));
            progressDialog.show();
        }
    }

    /**
     * Relies on showProgress having created the dialog, which submitFeedback always does before
     * the request starts.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void submitFeedback() {
        if (!validateInput()) {
            return;
        }
        // Returns before any dialog is shown when checkNetwork reports false, so nothing needs
        // hiding.
        if (!checkNetwork()) {
            return;
        }
        showProgress();
        AsyncHttpClient request = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The endpoint is the configured server URL with "feedback" appended directly, with no
        // separator added here.
        request.post(AppConstants.serverUrl() + "feedback", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                hideProgress();
                showToast(R.string.commitSuccess);
                // Only success closes the screen; on failure the typed text stays in the field so
                // it can be sent again.
                FeedBackActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                hideProgress();
                // Shows the response body when there is one, otherwise the throwable's text.
                showToast(s != null ? s : throwable.toString());
            }
        });
    }
}
