/*
 * EditText that sees key events before the input method does. Releasing BACK shows a short "IME
 * CLOSE" toast, and the event then goes on to the normal EditText handling. It also stores a
 * View.OnKeyListener given through setOnKeyPreImeListener.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class _CustomEditText extends EditText {

    private View.OnKeyListener preImeListener;

    public _CustomEditText(Context context, AttributeSet attrs
            , int defStyle) {
        super(context, attrs, defStyle);
    }

    public _CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public _CustomEditText(Context context) {
        super(context);
    }

    // EditTextに起こるイベントをオーバーライドで制御
    // ソフトキーボードを閉じるといったキー入力全般を上記オーバーライドで検知
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            Toast.makeText(getContext(), "IME CLOSE", Toast.LENGTH_SHORT).show();
        }
        // Deferring to super keeps the default pre-IME behavior, because the toast does not
        // consume the event.
        return super.onKeyPreIme(keyCode, event);

    }

    public void setOnKeyPreImeListener(
            View.OnKeyListener listener) {
        preImeListener = listener;
    }
}
