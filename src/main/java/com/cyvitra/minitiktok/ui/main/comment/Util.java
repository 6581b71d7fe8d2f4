/*
 * Helpers for showing and hiding the soft keyboard in a BaseAty, and for building one TextView out
 * of several text pieces that each get their own click index, color and size. setText joins the
 * pieces into one string, then makes three passes. Each pass finds every piece's range in order
 * and attaches a Clickable, a ForegroundColorSpan or an AbsoluteSizeSpan to it. The text view is
 * then set to route taps to the clickable spans.
 */
package com.cyvitra.minitiktok.ui.main.comment;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvitra.minitiktok.base.BaseAty;

import java.util.ArrayList;

public class Util {


    public static void showInput(final EditText et, BaseAty act){
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInput(BaseAty context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet, and in that case nothing is
        // hidden.
        View v = context.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void hideSoftInputFromWindow(BaseAty baseAty) {
        // Instance method, unlike the others: it uses the focused view's token and does nothing
        // when no view has focus.
        View view = baseAty.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) baseAty.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * color and text_size_list are read by the same index as textlist, so each needs an entry for
     * every piece. For example, ["Tom", ": hi"] needs two colors and two sizes.
     */
    public static void setText(Context context, TextView tv, ArrayList<String> textlist,
                               ArrayList<Integer> color,ArrayList<Float> text_size_list,
                               ClickListener clickListener){
        StringBuffer sb = new StringBuffer();
        //合并文字
        for (int i=0;i<textlist.size();i++){
            String text = textlist.get(i);
            sb.append (text);
        }
        SpannableString spanStr = new SpannableString(sb.toString());

        //添加点击事件
        int from = 0;
        for (int i=0;i<textlist.size();i++){
            String text = textlist.get(i);
            // Each search starts where the previous piece ended, so a piece that repeats earlier
            // text gets its own place. For example, ["ab","b"] gives "abb", and "b" maps to index 2.
            int index = sb.toString().indexOf(text, from);
            int endIndex = index+text.length();
            from = endIndex;
            // The piece's list position, not its character offset, is what the listener receives.
            Clickable clickable = new Clickable(clickListener,i);
            spanStr.setSpan(clickable, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置color
        ArrayList<ForegroundColorSpan> mcolorlist = new ArrayList<>();
        for (int i=0;i<color.size();i++){
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color.get(i));
            mcolorlist.add(foregroundColorSpan);
        }
        // from is reset so this pass finds the same ranges as the click pass.
        from = 0;
        for (int i=0;i<textlist.size();i++){
            String text = textlist.get(i);
            int index = sb.toString().indexOf(text, from);
            int endIndex = index+text.length();
            from = endIndex;
            spanStr.setSpan(mcolorlist.get(i), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置大小
        ArrayList<AbsoluteSizeSpan> textSizeSpanArrayList = new ArrayList<>();
        // This loop runs over color.size() but reads text_size_list, so text_size_list must be at
        // least as long as color.
        for (int i=0;i<color.size();i++){
            AbsoluteSizeSpan size = new AbsoluteSizeSpan(sp2px(context, text_size_list.get(i)));
            textSizeSpanArrayList.add(size);
        }
        from = 0;
        for (int i=0;i<textlist.size();i++){
            String text = textlist.get(i);
            int index = sb.toString().indexOf(text, from);
            int endIndex = index+text.length();
            from = endIndex;
            spanStr.setSpan(textSizeSpanArrayList.get(i), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        tv.setHighlightColor(Color.TRANSPARENT);//去掉点击时的高亮背景
        tv.setClickable(true);
        // LinkMovementMethod is what passes touch events to the clickable spans; without it the
        // taps never reach them.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spanStr);
    }

    /**
     * Returns the value truncated with no density scaling, so 14.7f gives 14, which
     * AbsoluteSizeSpan(int) then treats as pixels.
     */
    public static int sp2px(Context context, float spValue) {
        return (int) spValue;
    }

}
