package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Dialog that reports each touch landing outside its window to onTouchOutside once, on its down
 * event, and then handles it as usual.
 */
public class BaseCustomDialog extends Dialog{

    public BaseCustomDialog(Context context) {
        super(context);
    }

    protected BaseCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    private boolean isOutOfBounds(Context context, MotionEvent event){
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Touches within the window touch slop of an edge still count as inside. For example, with
        // a slop of 8, an x of -8 is inside and -9 is outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(getContext(), event)) {
            onTouchOutside();
        }
        // super still runs, so the normal outside-touch handling stays in effect.
        return super.onTouchEvent(event);
    }
    protected void onTouchOutside() {
        // Stub which should be overridden by implementations.
    }
}
