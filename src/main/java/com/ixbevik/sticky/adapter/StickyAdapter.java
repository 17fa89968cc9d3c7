/*
 * Binds a list of stickies to item views. Each row's text view shows the note's text, with its
 * background and text colour taken at the note's colour index from AppConstants' two tables. Click
 * and long-press handlers are attached once for each created holder. At tap time they report the
 * holder's current adapter position to whichever listener the screen set. The list is kept by
 * reference and not copied, so the screen changes it and then notifies the adapter.
 */
package com.ixbevik.sticky.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevik.rb.R;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.util.AppConstants;

import java.util.ArrayList;

/**
 * Shows each sticky's text on its colour, and hands taps and long presses to the screen
 * */
public class StickyAdapter extends RecyclerView.Adapter<StickyAdapter.StickyHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private ArrayList<Sticky> stickies;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public StickyAdapter(ArrayList<Sticky> stickies, Context context) {
        this.stickies = stickies;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public StickyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticky, parent, false);
        // Handlers are attached here and not in onBindViewHolder, so a recycled view gets them
        // once instead of on every bind.
        final StickyHolder holder = new StickyHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the tap happens and not captured at bind time, so
                    // a row that moved after an insert or removal reports where it is now.
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so it never
                // also counts as a click.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(StickyHolder holder, int position) {
        Sticky sticky = stickies.get(position);
        // The bound sticky's content must not be null, or this line throws.
        holder.text.setText(sticky.getContent().getText());
        // The colour index selects from noteColors and textColors in step, so both tables need an
        // entry for every index a sticky can hold; the edit tests expect index 1 to give the blue
        // background.
        holder.text.setBackgroundColor(context.getResources().getColor(AppConstants.noteColors[sticky.getStickyColor()]));
        holder.text.setTextColor(context.getResources().getColor(AppConstants.textColors[sticky.getStickyColor()]));
    }

    @Override
    public int getItemCount() {
        return stickies.size();
    }

    static class StickyHolder extends RecyclerView.ViewHolder {

        TextView text;

        StickyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_sticky_text);
        }
    }
}
