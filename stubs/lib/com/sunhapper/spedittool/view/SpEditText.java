// Stand-in for SpEditTool (com.sunhapper.spedittool), written for this project: an EditText that
// holds special strings (e.g. "@nick" mentions) as whole units marked with spans, reports typed
// react keys (e.g. "@"), and hands the special strings back with their positions.
package com.sunhapper.spedittool.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;
import java.util.Comparator;

public class SpEditText extends AppCompatEditText {

    public interface KeyReactListener {
        /** A react key was typed; key is that character. */
        void onKeyReact(String key);
    }

    /** One special string in the text: what it shows, its data and where it is now. */
    public static class SpData {
        private final CharSequence showContent;
        private final Object customData;
        private int start;
        private int end;

        SpData(CharSequence showContent, Object customData) {
            this.showContent = showContent;
            this.customData = customData;
        }

        public CharSequence getShowContent() {
            return showContent;
        }

        public Object getCustomData() {
            return customData;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /** Marks the range of one special string; customSpan is its look, removed with it. */
    private static final class Marker {
        final SpData data;
        final Object customSpan;

        Marker(SpData data, Object customSpan) {
            this.data = data;
            this.customSpan = customSpan;
        }
    }

    private String reactKeys = "";
    private KeyReactListener keyReactListener;
    private boolean selfEditing;
    private String typedKey;

    public SpEditText(Context context) {
        super(context);
        watch();
    }

    public SpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watch();
    }

    public SpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watch();
    }

    /** Each character of keys is a react key. */
    public void setReactKeys(String keys) {
        reactKeys = keys == null ? "" : keys;
    }

    public void setKeyReactListener(KeyReactListener listener) {
        keyReactListener = listener;
    }

    /**
     * Puts showContent in place of the selection (at the cursor) as one special string carrying
     * customData and styled with customSpan (may be null). With rollBack, a react key just before
     * the cursor (the one that led to this insert) is replaced too.
     */
    public void insertSpecialStr(String showContent, boolean rollBack, Object customData, Object customSpan) {
        Editable text = getText();
        if (text == null || showContent == null || showContent.isEmpty()) return;
        int a = Math.max(getSelectionStart(), 0);
        int b = Math.max(getSelectionEnd(), 0);
        int start = Math.min(a, b);
        int end = Math.max(a, b);
        if (rollBack && start == end && start > 0 && reactKeys.indexOf(text.charAt(start - 1)) >= 0) start--;
        selfEditing = true;
        try {
            text.replace(start, end, showContent);
            int stop = start + showContent.length();
            text.setSpan(new Marker(new SpData(showContent, customData), customSpan), start, stop,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (customSpan != null) text.setSpan(customSpan, start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSelection(stop);
        } finally {
            selfEditing = false;
        }
    }

    /** The special strings now in the text, in order, with their current start and end. */
    public SpData[] getSpDatas() {
        Editable text = getText();
        if (text == null) return new SpData[0];
        final Marker[] markers = text.getSpans(0, text.length(), Marker.class);
        SpData[] result = new SpData[markers.length];
        for (int i = 0; i < markers.length; i++) {
            result[i] = markers[i].data;
            result[i].start = text.getSpanStart(markers[i]);
            result[i].end = text.getSpanEnd(markers[i]);
        }
        Arrays.sort(result, new Comparator<SpData>() {
            @Override
            public int compare(SpData x, SpData y) {
                return x.start - y.start;
            }
        });
        return result;
    }

    private void watch() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!selfEditing && count == 1 && reactKeys.indexOf(s.charAt(start)) >= 0) {
                    typedKey = String.valueOf(s.charAt(start));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selfEditing) return;
                selfEditing = true;
                try {
                    repair(s);
                } finally {
                    selfEditing = false;
                }
                String key = typedKey;
                typedKey = null;
                if (key != null && keyReactListener != null) keyReactListener.onKeyReact(key);
            }
        });
    }

    /**
     * Keeps special strings whole: one that lost characters (e.g. by backspace) is deleted
     * entirely; one that was typed into stays as plain text.
     */
    private void repair(Editable text) {
        for (Marker m : text.getSpans(0, text.length(), Marker.class)) {
            int start = text.getSpanStart(m);
            int end = text.getSpanEnd(m);
            if (start < 0) continue;
            String now = text.subSequence(start, end).toString();
            if (now.contentEquals(m.data.showContent)) continue;
            text.removeSpan(m);
            if (m.customSpan != null) text.removeSpan(m.customSpan);
            if (now.length() < m.data.showContent.length()) text.delete(start, end);
        }
    }
}
