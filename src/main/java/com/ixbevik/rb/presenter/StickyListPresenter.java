/*
 * Drives the sticky list screen. It shows a refresh indicator, asks the repository for all
 * stickies and replaces what the view shows with the result, toggling an empty placeholder.
 * Deleting removes a sticky from the view only after the repository reports success, with its own
 * progress indicator and a toast on failure.
 */
package com.ixbevik.rb.presenter;

import android.content.Context;
import android.widget.Toast;

import com.ixbevik.rb.R;
import com.ixbevik.sticky.db.AsyncStickyRepository;
import com.ixbevik.sticky.db.StickyListCallback;
import com.ixbevik.sticky.db.StickyRepository;
import com.ixbevik.sticky.db.StickyResultCallback;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.view.StickyListView;

import java.util.ArrayList;

/**
 * Model view presenter, handle the sticky list view
 * */
public class StickyListPresenter {

    private StickyListView view;
    private StickyRepository repository;

    public StickyListPresenter(StickyListView _view){
        this.view = _view;
        this.repository = new AsyncStickyRepository();
    }


    /**
     * load all stickies from database
     * @param context
     */
    public void loadStickies(Context context){
        view.showRefreshing();
        repository.loadAll(context, new StickyListCallback() {
            @Override
            public void onLoaded(final ArrayList<Sticky> stickies) {
                // The placeholder follows the loaded size: zero stickies shows it, while three
                // stickies hide it.
                if(stickies.size() == 0){
                    view.showEmptyView();
                }else{
                    view.hideEmptyView();
                }
                // Clearing before adding makes each load replace the list instead of appending
                // duplicates of stickies already shown.
                view.clearShown();
                view.addStickies(stickies);
                view.hideRefreshing();
                // The adapter is notified last, after the list contents and the indicators are
                // settled.
                view.notifyAdapter();
            }
        });
    }

    /**
     * delete the sticky from the repository and remove it from the view
     * @param sticky
     * @param context
     */
    public void deleteSticky(final Sticky sticky, final Context context){
        view.showDeleteProgress();
        repository.delete(sticky, context, new StickyResultCallback() {
            @Override
            public void onSuccess(Long result) {
                // The result value is not checked, so any success callback removes the sticky from
                // the view; the same Sticky object given to deleteSticky is passed to
                // removeSticky.
                view.removeSticky(sticky);
                view.notifyAdapter();
                view.hideDeleteProgress();
            }

            @Override
            public void onFailure() {
                view.hideDeleteProgress();
                Toast.makeText(context, R.string.delFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
