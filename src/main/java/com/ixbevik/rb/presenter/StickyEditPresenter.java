/*
 * Drives the sticky edit screen. Each save shows a saving indicator on the view, hands a sticky to
 * the repository and, from the repository callback, either closes the screen with a result or
 * hides the indicator and shows a failure toast. New stickies are built from the view's current
 * inputs, while updates take a sticky the caller has already prepared.
 */
package com.ixbevik.rb.presenter;

import android.content.Context;
import android.widget.Toast;

import com.ixbevik.rb.R;
import com.ixbevik.sticky.db.AsyncStickyRepository;
import com.ixbevik.sticky.db.StickyRepository;
import com.ixbevik.sticky.db.StickyResultCallback;
import com.ixbevik.rb.bean.Content;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.view.StickyEditView;

/**
 * Model view presenter, handle the sticky edit view
 * */
public class StickyEditPresenter {
    private StickyEditView view;
    private StickyRepository repository;

    public StickyEditPresenter(StickyEditView _view){
        this.view = _view;
        // The view reference is held for the whole life of the presenter and is used again inside
        // every repository callback.
        this.repository = new AsyncStickyRepository();
    }

    /**
     * add a sticky
     * @param context
     */
    public void addSticky(final Context context){
        view.showSaving();
        Sticky sticky = buildSticky();
        // insert takes the context first, unlike update and delete, which take the sticky first.
        repository.insert(context, sticky, new StickyResultCallback() {
            @Override
            public void onSuccess(Long result) {
                // Only a result other than -1 closes the screen; a -1 result leaves the editor
                // open, hides the indicator and shows no message.
                if(result != -1){
                    view.finishWithResult();
                }
                view.hideSaving();
            }

            @Override
            public void onFailure() {
                view.hideSaving();
                Toast.makeText(context, R.string.saveFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * update a sticky
     * @param sticky
     * @param context
     */
    public void updateSticky(Sticky sticky, final Context context){
        view.showSaving();
        // The sticky is passed as given and buildSticky is not used here, so the caller must
        // already have copied the edited values into it.
        repository.update(sticky, context, new StickyResultCallback() {
            @Override
            public void onSuccess(Long result) {
                if(result != -1){
                    view.finishWithResult();
                }
                view.hideSaving();
            }

            @Override
            public void onFailure() {
                view.hideSaving();
                Toast.makeText(context, R.string.saveFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * build a sticky from the currently edited content
     */
    private Sticky buildSticky(){
        // Starts from a fresh Sticky and Content, so only text, image, start time, end time and
        // color come from the view; every other field keeps its default.
        Sticky sticky = new Sticky();
        Content content = new Content();
        content.setText(view.getContent());
        content.setImage(view.getImage());
        sticky.setContent(content);
        sticky.setStartTime(view.getStartTime());
        sticky.setEndTime(view.getEndTime());
        sticky.setStickyColor(view.getStickyColor());
        return sticky;
    }
}
