/*
 * Builds, in code, a one-line text box with clear and search buttons, and reports to two
 * listeners. A SearchCallback hears each non-empty text change through onSearchStart and each
 * submitted keyword through onSearch. A SearchViewListener hears onClear. The search button and
 * the keyboard search action both go through search, which trims the text and refuses an empty
 * keyword with a toast. setEdText fills the box and searches at once when auto search is on.
 */
package cn.garrotro.sunjk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;

/**
 * 搜索框：输入框 + 清除 + 搜索。空关键字不搜索；清除后回调 onClear.
 */
public class SearchView extends LinearLayout {

    private EditText input;
    private SearchCallback searchCallback;
    private SearchViewListener listener;
    private boolean autoSearch;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        // The children get ids from resources so they can be found with findViewById.
        input.setId(R.id.search_input);
        input.setHint("搜索设备");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A width of 0 with weight 1 lets the box take all the space the two buttons leave.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button clear = new Button(context);
        clear.setId(R.id.search_clear);
        clear.setText("清除");
        addView(clear);
        Button submit = new Button(context);
        submit.setId(R.id.search_submit);
        submit.setText("搜索");
        addView(submit);

        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which is skipped, so only onClear
                // is reported.
                input.setText("");
                if (listener != null) {
                    listener.onClear();
                }
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and on setText, so setEdText reports onSearchStart
                // before any auto search.
                if (searchCallback != null && s.length() > 0) {
                    searchCallback.onSearchStart(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void search() {
        // Because of the trim, a box holding only spaces counts as empty.
        String keyword = input.getText().toString().trim();
        if (keyword.length() == 0) {
            Toast.makeText(getContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (searchCallback != null) {
            searchCallback.onSearch(keyword);
        }
    }

    /**
     * Sets the SearchCallback that receives onSearchStart and onSearch; onClear goes to the
     * listener set through setListener.
     */
    public void setSearchViewListener(SearchCallback callback) {
        this.searchCallback = callback;
    }

    public void setListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    /** Puts the text in the box; with auto search on (a keyword tag was tapped) it is searched at once. */
    public void setEdText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
        if (autoSearch) {
            search();
        }
    }

    public interface SearchCallback {
        void onSearchStart(String keyword);

        void onSearch(String keyword);
    }

    public interface SearchViewListener {
        void onClear();
    }
}
