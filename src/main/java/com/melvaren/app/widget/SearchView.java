/*
 * Combines an inflated input field, clear icon and cancel label into one search widget that
 * reports to a single SearchViewListener. By default each text change is debounced through a
 * weakly referencing Handler, and the trimmed text reaches onSearch once typing pauses.
 * setSearchType(1) switches to reporting only on the keyboard's search action. The clear icon
 * empties the field, and the cancel label empties it and then calls onCancel.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;

import java.lang.ref.WeakReference;

/**
 * 包含输入框，取消按钮的搜索框
 */
public class SearchView extends FrameLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private View contentView;
    private EditText input;
    private ImageView deleteIcon;
    private TextView cancelView;

    private LayoutInflater inflater;

    private Handler handler;
    private SearchViewListener searchViewListener;
    /**
     * Debounce window in milliseconds; setSearchDelayed changes it only for messages posted
     * afterwards.
     */
    private long searchDelayMillis = 500;

    /**
     * 控制取消按钮是否初始化可见
     */
    private boolean cancelBtnVisible = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added explicitly; initViews must run before
        // updateCancelVisibility and bindListeners, which dereference the child views.
        contentView = inflater.inflate(R.layout.widget_search_view, this, false);
        // Built with no explicit Looper, so delayed searches run on the looper of the thread that
        // constructs the view.
        handler = new SearchHandler(this);
        addView(contentView);
        initViews();
        updateCancelVisibility();
        bindListeners();
    }

    /**
     * 绑定相关控件
     */
    private void initViews() {
        input = (EditText) contentView.findViewById(R.id.search_view_input_et);
        deleteIcon = (ImageView) contentView.findViewById(R.id.search_view_delete_iv);
        cancelView = (TextView) contentView.findViewById(R.id.search_view_cancel_tv);

    }

    /**
     * 更新取消按钮的可见性
     */
    private void updateCancelVisibility() {
        if (cancelBtnVisible) {
            cancelView.setVisibility(VISIBLE);
        } else {
            cancelView.setVisibility(GONE);
        }
    }

    /**
     * 绑定相关监听器
     */
    private void bindListeners() {
        input.addTextChangedListener(this);
        deleteIcon.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        cancelView.setOnTouchListener(new TouchFeedbackListener());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads and trims the whole field, so whitespace-only input hides the clear icon and is
        // searched as an empty string.
        String searchText = input.getText().toString().trim();
        deleteIcon.setVisibility(TextUtils.isEmpty(searchText) ? GONE : VISIBLE);
        // Cancels any pending search before posting a new one, so only the last edit in a burst
        // fires: with the 500 ms default, edits at 0 ms and 200 ms yield one onSearch at 700 ms
        // carrying the later text.
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        Message message = Message.obtain(handler, 1);
        message.obj = searchText;
        handler.sendMessageDelayed(message, searchDelayMillis);
    }

    /**
     * 设置输入框提示文本
     *
     * @param hintRes 提示
     */
    public void setHint(int hintRes) {
        setHint(getContext().getString(hintRes));
    }

    /**
     * 设置取消控件可见
     *
     * @param enable 是否可见
     */
    public void setCancelBtnVisible(boolean enable) {
        cancelBtnVisible = enable;
        if (cancelView != null) {
            if (cancelBtnVisible) {
                cancelView.setVisibility(VISIBLE);
            } else {
                cancelView.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置输入框提示文本
     *
     * @param hint 提示
     */
    public void setHint(String hint) {
        input.setHint(hint);
    }

    /**
     * 设置搜索类型，去掉实时响应
     *
     * @param type 类型
     */
    public void setSearchType(int type) {
        // Only type 1 changes anything; removing the watcher also stops the clear icon from
        // following the text.
        if (type == 1) {
            input.removeTextChangedListener(this);
            input.setOnEditorActionListener(this);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The same listener is registered on the container and on the inner EditText, so it may
        // receive either view.
        super.setOnFocusChangeListener(onFocusChangeListener);
        input.setOnFocusChangeListener(onFocusChangeListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        input.setOnClickListener(l);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setSearchDelayed(long delayedMillis) {
        this.searchDelayMillis = delayedMillis;
    }

    public void setEditEnabled(boolean enabled) {
        input.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_view_delete_iv) {
            // In real-time mode this passes through the text watcher, so an empty-string onSearch
            // follows after the delay.
            input.setText("");
        } else if (id == R.id.search_view_cancel_tv) {
            // onCancel runs immediately, before any debounced empty search arrives.
            input.setText("");
            if (searchViewListener != null) {
                searchViewListener.onCancel();
            }
        }
    }

    public void setOnSearchViewClickListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    private void notifySearch(String target) {
        if (searchViewListener != null) {
            searchViewListener.onSearch(target);
        }
    }

    public void setText(String text) {
        input.setText(text);
    }

    public Editable getText() {
        return input.getText();
    }

    public void setSelection(int index) {
        input.setSelection(index);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Unlike the debounced path, this reports untrimmed text and skips an empty field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(v.getText().toString())) {
                notifySearch(v.getText().toString());
            }
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs.
        return false;
    }

    /**
     * The weak reference keeps a pending delayed message from holding the view; if the view has
     * been collected, the message is dropped.
     */
    private static class SearchHandler extends Handler {
        WeakReference<SearchView> viewRef;

        public SearchHandler(SearchView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String target = (String) msg.obj;
            SearchView view = viewRef.get();
            if (view != null) {
                view.notifySearch(target);
            }
        }
    }

    public interface SearchViewListener {
        void onCancel();

        void onSearch(String targetText);
    }
}
