/*
 * Dialog that asks for a new watchlist name and starts creating the watchlist in the background.
 * On attach it takes the host activity as the IWatchListFragmentHolder that the create task
 * reports to. On create it picks a frameless style, with a tablet or full-screen theme. Its view
 * wires a back button, a confirm button and a cancel button. Shortly after the view is built, a
 * synthetic tap focuses the name field.
 */
package com.sollaro.android.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistCreateAsyncTask;

public class AddWatchListFragment extends DialogFragment {
    /**
     * Host activity as callback target; set in onAttach and handed to the create task on confirm.
     */
    private IWatchListFragmentHolder mHolder;
    private EditText watchListNameEdit;

    public AddWatchListFragment() {
        // Required empty public constructor
    }

    static AddWatchListFragment newInstance(){
        return new AddWatchListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface gets a ClassCastException naming the
            // context, so the dialog fails on attach instead of later on confirm.
            mHolder = (IWatchListFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IWatchListFragmentHolder");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
        // 10-inch tablets get the part-screen dialog style; other devices get a full-screen black
        // theme without a title bar.
        theme = TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar;

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_watchlist, container, false);
        watchListNameEdit = view.findViewById(R.id.watchlistNameEdit);
        // simulate a tap so the name field gets focus and the keyboard opens
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 100 ms later, so the down and up events reach the field after
                // onCreateView has returned the view; both events carry the current uptime and sit
                // at (0, 0).
                watchListNameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                watchListNameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
        ImageView backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back dismisses without hiding the keyboard, unlike cancel.
                AddWatchListFragment.this.dismiss();
            }
        });
        ImageView confirmButton = view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so "   " becomes "" and the click does nothing, leaving the
                // dialog open.
                String wlName = watchListNameEdit.getText().toString().trim();
                if(!wlName.trim().isEmpty()){
                    // The name "watchlist" in any letter case, e.g. "WatchList", is refused with
                    // an alert and the dialog stays open.
                    if(wlName.trim().equalsIgnoreCase("watchlist")){
                        TTAlert.show(getContext(), getContext().getString(R.string.invalid_user_input));
                        return;
                    }
                    // Uses the application context, which stays valid after the dialog is
                    // dismissed on the next line; dismissal does not wait for the task to finish.
                    BackgroundWatchlistCreateAsyncTask createAsyncTask = new BackgroundWatchlistCreateAsyncTask(getActivity().getApplicationContext(), mHolder);
                    createAsyncTask.executeParallel(new String[]{wlName});
                    dismiss();
                }
            }
        });
        ImageView cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the field's window token before the dialog goes
                // away.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(watchListNameEdit.getWindowToken(), 0);
                AddWatchListFragment.this.dismiss();
            }
        });
        return view;
    }
}
