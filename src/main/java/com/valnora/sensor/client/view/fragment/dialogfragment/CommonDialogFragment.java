/*
 * Builds a confirm/cancel dialog from a message held in its arguments Bundle. A factory fills the
 * Bundle, and onCreateView reads it to set the text and, when the confirm-only flag is set, to
 * hide the cancel button and its divider line. Button taps go to a DialogListener set through
 * setCallback. The dialog does not dismiss itself, so the listener has to close it.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.ClickGuardListener;
import com.valnora.sensor.client.listener.DialogListener;

/**
 * 通用确认取消Dialog
 */
public class CommonDialogFragment extends BaseDialogFragment {
    private DialogListener callback;

    /**
     * Stores false for the confirm-only flag, so both buttons are shown.
     */
    public static CommonDialogFragment newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        args.putBoolean("isOnlyConfirm", false);
        CommonDialogFragment f = new CommonDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Stores true for the confirm-only flag, so the cancel button and the divider next to it are
     * hidden.
     */
    public static CommonDialogFragment newInstanceConfirmOnly(String msg, boolean isOnlyConfirm) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        args.putBoolean("isOnlyConfirm", true);
        CommonDialogFragment f = new CommonDialogFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallback(DialogListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment made without either factory has no arguments and fails here with
        // IllegalArgumentException before any view is inflated.
        Bundle arg = getArguments();
        if (arg == null) {
            throw new IllegalArgumentException("未使用newInstance方法创建实例！");
        }
        View v = inflater.inflate(R.layout.dialog_reset, container, false);
        TextView tv_refuse = v.findViewById(R.id.tv_reset_refuse);
        TextView tv_ok = v.findViewById(R.id.tv_reset_ok);
        TextView tv_message = v.findViewById(R.id.tv_message);
        View view_line_3 = v.findViewById(R.id.view_line_3);

        // When the message is null, the layout's own text stays in place.
        if (arg.getString("message") != null) {
            tv_message.setText(arg.getString("message"));
        }

        if (arg.getBoolean("isOnlyConfirm")) {
            tv_refuse.setVisibility(View.GONE);
            view_line_3.setVisibility(View.GONE);
        }

        tv_refuse.setOnClickListener(new ClickGuardListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback a tap does nothing, and neither button closes the dialog
                // here.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }));
        tv_ok.setOnClickListener(new ClickGuardListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Confirm always passes an empty string to the listener.
                    callback.onConfirm("");
                }
            }
        }));

        return v;
    }
}
