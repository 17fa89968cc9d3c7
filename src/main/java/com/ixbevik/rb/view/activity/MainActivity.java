/*
 * Main screen listing stickies in a two-column staggered grid with pull-to-refresh. allStickies
 * holds the full set from the presenter, and shownStickies is the adapter's backing list, rebuilt
 * in place by the menu filters from allStickies. The presenter loads data through loadStickies and
 * calls back through the StickyListView methods such as clearShown, addStickies, notifyAdapter and
 * hideRefreshing. Adding or editing opens AddStickyActivity for a result and reloads on RESULT_OK.
 * The home screen widget is driven by broadcasts with the actions "refresh", "add" and "remove",
 * carrying the sticky id as a string.
 */
package com.ixbevik.rb.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixbevik.rb.BaseActivity;
import com.ixbevik.rb.R;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.presenter.StickyListPresenter;
import com.ixbevik.sticky.adapter.StickyAdapter;
import com.ixbevik.rb.util.PreferenceUtil;
import com.ixbevik.rb.util.StatusBarUtil;
import com.ixbevik.rb.util.UpdateManager;
import com.ixbevik.rb.view.FeedBackActivity;
import com.ixbevik.rb.view.SpaceItemDecoration;
import com.ixbevik.rb.view.StickyListView;

import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends BaseActivity implements StickyListView {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private TextView emptyView;

    private StickyAdapter adapter;
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never reassigned, and
     * notifyAdapter must follow each change.
     */
    private ArrayList<Sticky> shownStickies;
    /**
     * Static and replaced with a fresh list each time initData runs; every filter reads from it.
     */
    public static ArrayList<Sticky> allStickies;
    private ProgressDialog progressDialog;
    private AlertDialog deleteDialog;

    private StickyListPresenter presenter = new StickyListPresenter(this);

    /**
     * Counts back presses inside a two-second window; two presses exit.
     */
    private int backPressCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        new UpdateManager(this).checkUpdate(false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rl_stickys);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add_sticky);
        emptyView = (TextView) findViewById(R.id.noSticky);

        // Uses the R.dimen.space size in pixels for the gap around every card.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space)));
        registerForContextMenu(recyclerView);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1001: request code for adding a new sticky
                navigateForResult(AddStickyActivity.class, 1001);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadStickies(MainActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // Both lists must exist before the adapter is built on shownStickies.
        shownStickies = new ArrayList<>();
        allStickies = new ArrayList<>();
        adapter = new StickyAdapter(shownStickies, this);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new StickyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle data = new Bundle();
                // position indexes shownStickies, the filtered list, so the right sticky is edited
                // whatever filter is on.
                data.putSerializable("sticky", shownStickies.get(position));
                // 1002: request code for editing an existing sticky
                navigateForResult(AddStickyActivity.class, 1002, data);
            }
        });
        adapter.setOnItemLongClickListener(new StickyAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                showContextMenu(view, position);
            }
        });
        // The spinner goes on before loading; it is turned off later through hideRefreshing.
        showRefreshing();
        presenter.loadStickies(this);
        syncWidget();
    }

    private void syncWidget() {
        // The broadcast is sent only while the stored "WIDGET_IS_SHOW" flag is true.
        boolean isShow = PreferenceUtil.getBoolean("WIDGET_IS_SHOW", this);
        if (isShow) {
            sendBroadcast(new Intent("refresh"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        StatusBarUtil.setMenuIconsVisible(menu, true);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.main_menu_all:
                // "All" restores the full set by copying allStickies back into the shown list.
                clearShown();
                shownStickies.addAll(allStickies);
                notifyAdapter();
                break;
            case R.id.main_menu_screen:
                showWidgetStickies();
                break;
            case R.id.main_menu_completed:
                filterCompleted();
                break;
            case R.id.main_menu_doing:
                filterDoing();
                break;
            case R.id.main_menu_plan:
                filterPlanned();
                break;
            default:
                break;
        }
        // Runs after every menu choice, so the empty hint always matches the list that is now
        // shown.
        updateEmptyState();
        return true;
    } 
    
    private void updateEmptyState(){
        if(shownStickies.size() == 0){
            showEmptyView();
        }else{
            hideEmptyView();
        }
    }

    private void showWidgetStickies() {
        clearShown();
        // Widget membership is stored as string ids, so ids are compared as strings.
        Set<String> ids = PreferenceUtil.getStringSet("WIDGET_DATA", this);
        // With no stored set, nothing is shown and the empty hint appears.
        if (ids == null) {
            shownStickies.clear();
            notifyAdapter();
            return;
        }
        for (Sticky s : allStickies) {
            // For example, a sticky with id 7 matches the stored string "7".
            if (ids.contains("" + s.getId())) {
                shownStickies.add(s);
            }
        }
        notifyAdapter();
    }

    /**
     * position is captured at long-press time and looked up in shownStickies only when a menu item
     * is picked.
     */
    private void showContextMenu(View view, final int position) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        StatusBarUtil.setMenuIconsVisible(popupMenu.getMenu(), true);
        getMenuInflater().inflate(R.menu.main_context_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.main_context_menu_del:
                        confirmDelete(position);
                        break;
                    case R.id.main_context_menu_show_to_screen:
                        sendAddWidget(shownStickies.get(position));
                        break;
                    case R.id.main_context_menu_cancel_to_screen:
                        sendRemoveWidget(shownStickies.get(position));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void sendAddWidget(Sticky sticky) {
        boolean isHasWidget = PreferenceUtil.getBoolean("WIDGET_IS_SHOW", this);
        // Without the widget flag set, the user gets a toast and nothing is broadcast.
        if (!isHasWidget) {
            showToast(R.string.widgetIsShow);
            return;
        }
        Intent intent = new Intent("add");
        intent.putExtra("stickyId", "" + sticky.getId());
        sendBroadcast(intent);
    }

    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind)).setMessage(getString(R.string.sureDel));
        // The confirming action sits in the negative-button slot and cancel in the positive slot.
        builder.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes through the presenter and also tells the widget to drop the same id.
                presenter.deleteSticky(shownStickies.get(position), MainActivity.this);
                sendRemoveWidget(shownStickies.get(position));
            }
        });
        builder.setPositiveButton(getString(R.string.cancel), null);
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    private void sendRemoveWidget(Sticky sticky) {
        Intent intent = new Intent("remove");
        intent.putExtra("stickyId", "" + sticky.getId());
        sendBroadcast(intent);
    }

    /**
     * Planned means the start is strictly after now; a sticky starting exactly now is in neither
     * this list nor "doing".
     */
    private void filterPlanned() {
        clearShown();
        long current = System.currentTimeMillis();
        for (Sticky s : allStickies) {
            if (s.getStartTime() > current) {
                shownStickies.add(s);
            }
        }
        notifyAdapter();
    }

    private void filterDoing() {
        clearShown();
        long current = System.currentTimeMillis();
        for (Sticky s : allStickies) {
            // Both bounds are strict: with now at 1000, start 500 and end 2000 match, but start
            // 1000 does not.
            if (s.getStartTime() < current && s.getEndTime() > current) {
                shownStickies.add(s);
            }
        }
        notifyAdapter();
    }

    private void filterCompleted() {
        clearShown();
        long current = System.currentTimeMillis();
        for (Sticky s : allStickies) {
            // Completed means the end is strictly before now; an end equal to now matches no
            // filter.
            if (s.getEndTime() < current) {
                shownStickies.add(s);
            }
        }
        notifyAdapter();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected boolean shouldShowBackArrow() {
        return false;
    }

    public void showRefreshing() {
        // The isRefreshing guard makes repeated calls, such as from onActivityResult, harmless.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showEmptyView() {
        // isShown also depends on ancestor visibility, not only on this view's own flag.
        if (!emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView() {
        if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDeleteProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(getString(R.string.delTitle));
            progressDialog.setMessage(getString(R.string.isDel));
            progressDialog.show();
        }
    }

    @Override
    public void hideDeleteProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void addStickies(ArrayList<Sticky> stickies) {
        // Appends without clearing, so clearShown must run first or entries repeat; allStickies,
        // by contrast, is replaced.
        shownStickies.addAll(stickies);
        allStickies.clear();
        allStickies.addAll(stickies);
    }

    @Override
    public void clearShown() {
        shownStickies.clear();
    }

    @Override
    public void removeSticky(Sticky s) {
        // Removal uses the Sticky's equals, so the same object is taken out of both lists.
        allStickies.remove(s);
        shownStickies.remove(s);
        updateEmptyState();
    }

    @Override
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the add and the edit request reload the whole list, but only when the editor
        // returned RESULT_OK.
        if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                showRefreshing();
                presenter.loadStickies(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // First press at t=0 gives count 1, a toast and a reset 2 s later; a second press at t=1.5
        // s reaches 2 and exits; a press at t=3 s starts over at 1.
        backPressCount++;
        if (backPressCount == 2) {
            finish();
        } else {
            showToast(R.string.doubleClickExit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }
}
