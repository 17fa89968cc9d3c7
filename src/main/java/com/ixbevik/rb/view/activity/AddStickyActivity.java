/*
 * Screen for creating a sticky or editing one passed in the "sticky" intent extra. initData picks
 * the mode: an existing sticky fills the colour, times and text, otherwise the times default to
 * now and one day later. The commit button validates the form, then either calls
 * presenter.addSticky, which reads values back through the StickyEditView getters, or writes the
 * form into the existing sticky and calls updateSticky. The presenter drives showSaving,
 * hideSaving and finishWithResult. The colour index, the two time fields and the text are shared
 * state written by the pickers and popup and read at commit time.
 */
package com.ixbevik.rb.view.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixbevik.rb.BaseActivity;
import com.ixbevik.rb.R;
import com.ixbevik.rb.bean.Content;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.presenter.StickyEditPresenter;
import com.ixbevik.rb.util.AppConstants;
import com.ixbevik.rb.view.StickyEditView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddStickyActivity extends BaseActivity implements StickyEditView {

    private LinearLayout rootLayout;

    private TextView startTimeView;
    private TextView endTimeView;
    private FloatingActionButton commitButton;
    private EditText contentEdit;
    private ImageView contentImage;
    private ProgressDialog saveDialog;

    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    private SimpleDateFormat dateFormat;

    /**
     * Null when creating; non-null selects the update branch in the commit handler.
     */
    private Sticky sticky;

    /**
     * Index into AppConstants.noteColors and textColors; the popup sets 0, 1 or 2, so both arrays
     * need at least three entries.
     */
    private int color;

    /**
     * Epoch milliseconds, shown through dateFormat and checked so that start is not after end.
     */
    private long startTime;
    private long endTime;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, computed in int arithmetic but well inside int range.
     */
    private final long oneDayMillis = 24 * 60 * 60 * 1000;
    private final int startType = 1;
    private final int endType = 2;
    /**
     * Reset to 0 each time the date picker opens and raised once the time picker appears, so a
     * repeated onDateSet for the same dialog opens only one time picker.
     */
    private int pickerStep;
    private PopupWindow colorPopup;

    /**
     * Created during construction, before initViews has bound any view.
     */
    private StickyEditPresenter presenter = new StickyEditPresenter(this);

    public AddStickyActivity() {
        startTime = 0;
        endTime = 0;
        pickerStep = 0;
        color = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_sticky;
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.activity_add_sticky);
        startTimeView = (TextView) findViewById(R.id.tv_start_date_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_date_time);
        commitButton = (FloatingActionButton) findViewById(R.id.fab_commit);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentImage = (ImageView) findViewById(R.id.iv_content);

        LinearLayout startLayout = (LinearLayout) findViewById(R.id.ll_start_date_time);
        LinearLayout endLayout = (LinearLayout) findViewById(R.id.ll_end_date_time);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(startType);
            }
        });
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(endType);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid form has already shown a toast, so the handler just stops.
                if (!validateInput()) {
                    return;
                }
                // Add mode leaves it to the presenter to build the sticky from the getters; edit
                // mode writes the form values into the existing object itself.
                if (sticky == null) {
                    presenter.addSticky(AddStickyActivity.this);
                } else {
                    // getImage returns null here, so the rebuilt content always carries a null
                    // image.
                    Content content = new Content();
                    content.setText(getContent());
                    content.setImage(getImage());
                    sticky.setStartTime(startTime);
                    sticky.setEndTime(endTime);
                    sticky.setContent(content);
                    sticky.setStickyColor(color);
                    presenter.updateSticky(sticky, AddStickyActivity.this);
                }
            }
        });
    }

    @Override
    protected void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Present only when this screen was opened to edit an existing sticky.
        sticky = (Sticky) getIntent().getSerializableExtra("sticky");
        if (sticky != null) {
            color = sticky.getStickyColor();
            // The colour must be restored before the theme is applied, because applyColorTheme
            // reads the color field.
            applyColorTheme();
            updateStartTime(sticky.getStartTime());
            updateEndTime(sticky.getEndTime());
            String text = sticky.getContent().getText();
            contentEdit.setText(text);
            // Puts the cursor after the existing text rather than at the start.
            contentEdit.setSelection(text.length());
        } else {
            // A new sticky starts at the current time and ends one day later.
            setDefaultTimes();
        }
    }

    private void applyColorTheme() {
        // color must be a valid index into both arrays or the lookup throws.
        rootLayout.setBackgroundColor(getResources().getColor(AppConstants.noteColors[color]));
        startTimeView.setTextColor(getResources().getColor(AppConstants.textColors[color]));
        endTimeView.setTextColor(getResources().getColor(AppConstants.textColors[color]));
        contentEdit.setTextColor(getResources().getColor(AppConstants.textColors[color]));
        contentEdit.setHintTextColor(getResources().getColor(AppConstants.textColors[color]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_sticky_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_sticky_menu_change_color:
                showColorPopup();
                break;
            default:
                break;
        }
        return true;
    }

    private void showColorPopup() {
        if (colorPopup == null) {
            // Built on first use only; later calls reuse the same window and its click handlers.
            View view = LayoutInflater.from(this).inflate(R.layout.color_choice, null);
            // Created focusable, so it takes focus while open.
            colorPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            colorPopup.setTouchable(true);
            // Returning false lets touches pass on to the popup's own views unchanged.
            colorPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
            // A non-null background is what lets a PopupWindow dismiss on outside touches on older
            // platform versions.
            colorPopup.setBackgroundDrawable(new BitmapDrawable());
            ImageView itemBg = (ImageView) view.findViewById(R.id.iv_color_itemBg);
            ImageView blueView = (ImageView) view.findViewById(R.id.iv_color_blue);
            ImageView brownView = (ImageView) view.findViewById(R.id.iv_color_brawn);
            itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch stores its fixed index, restyles the screen right away and
                    // closes the popup.
                    color = 0;
                    applyColorTheme();
                    colorPopup.dismiss();
                }
            });
            blueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = 1;
                    applyColorTheme();
                    colorPopup.dismiss();
                }
            });
            brownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = 2;
                    applyColorTheme();
                    colorPopup.dismiss();
                }
            });
        }
        // Anchored under the toolbar inherited from BaseActivity, aligned to the right.
        colorPopup.showAsDropDown(toolbar, 0, 0, Gravity.RIGHT);
    }

    /**
     * Opens a date picker, and once a date is set, a time picker; both start at the current date
     * and time, not at the value already chosen.
     */
    private void showDateTimePicker(final int type) {
        final Calendar calendar = Calendar.getInstance();
        pickerStep = 0;
        datePicker = new DatePickerDialog(AddStickyActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                if (pickerStep <= 0) {
                    timePicker = new TimePickerDialog(AddStickyActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar c = Calendar.getInstance();
                            // The DatePicker month is zero-based like Calendar's, so it passes
                            // straight through; seconds and milliseconds keep the values from now.
                            c.set(year, month, dayOfMonth, hourOfDay, minute);
                            long time = c.getTimeInMillis();
                            // type decides which field the chosen time replaces; no order check
                            // happens here, only at commit.
                            if (type == startType) {
                                updateStartTime(time);
                            } else if (type == endType) {
                                updateEndTime(time);
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    timePicker.show();
                    pickerStep++;
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    private boolean validateInput() {
        // The text is not trimmed, so whitespace-only content passes this check.
        if (getContent().equals("")) {
            showToast(R.string.contentTextIsNull);
        } else if (startTime > endTime) {
            showToast(R.string.endTimeIsSmall);
        } else {
            return true;
        }
        return false;
    }

    private void setDefaultTimes() {
        startTime = System.currentTimeMillis();
        // For example, a start of 1,000,000 ms gives an end of 87,400,000 ms.
        endTime = startTime + oneDayMillis;
        startTimeView.setText(dateFormat.format(new Date(startTime)));
        endTimeView.setText(dateFormat.format(new Date(endTime)));
    }

    private void updateStartTime(long time) {
        startTime = time;
        startTimeView.setText(dateFormat.format(new Date(startTime)));
    }

    private void updateEndTime(long time) {
        endTime = time;
        endTimeView.setText(dateFormat.format(new Date(endTime)));
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.addSticky;
    }

    @Override
    protected boolean shouldShowBackArrow() {
        return true;
    }

    @Override
    public String getContent() {
        return contentEdit.getText().toString();
    }

    @Override
    public String getImage() {
        // No image is ever chosen on this screen, so this is always null.
        return null;
    }

    @Override
    public int getStickyColor() {
        return this.color;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * Same single reusable dialog pattern; the isShowing check prevents a second show.
     */
    @Override
    public void showSaving() {
        if (saveDialog == null) {
            saveDialog = new ProgressDialog(this);
        }
        if (!saveDialog.isShowing()) {
            saveDialog.setTitle(getString(R.string.saveTitle));
            saveDialog.setMessage(getString(R.string.isSave));
            saveDialog.show();
        }
    }

    @Override
    public void hideSaving() {
        // Assumes showSaving ran first and created the dialog.
        if (saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    @Override
    public void finishWithResult() {
        // Reuses the launching intent as the result data and adds a "refresh" marker; the caller
        // reloads on RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("activity_feed_back", "refresh");
        setResult(RESULT_OK, intent);
        finish();
    }
}
