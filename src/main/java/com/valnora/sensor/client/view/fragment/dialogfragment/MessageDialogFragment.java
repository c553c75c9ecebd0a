/*
 * Shows a single-message dialog with OK and Cancel buttons, and their taps reach onClick through a
 * guard wrapper. The fragment reports the choice to an optional MessageDialogListener and then
 * dismisses itself. The message comes from the arguments Bundle that newInstance fills. The static
 * creationAllowed flag checked by the constructor is shared by every instance in the process.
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
import com.valnora.sensor.client.listener.MessageDialogListener;

public class MessageDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Starts true so the system can recreate the fragment with the no-arg constructor in a new
     * process; newInstance also sets it.
     */
    private static boolean creationAllowed = true;

    private TextView messageView;

    private MessageDialogListener callback;

    /**
     * Guards direct construction through the shared creationAllowed flag, which newInstance sets
     * to true just before calling this constructor.
     */
    public MessageDialogFragment() {
        if (!creationAllowed) {
            throw new IllegalArgumentException("要使用newInstance创建MessageDialogFragment！");
        }
    }

    public static MessageDialogFragment newInstance(String message) {
        creationAllowed = true;
        MessageDialogFragment instance = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        instance.setArguments(args);
        return instance;
    }

    public void setCallback(MessageDialogListener call) {
        callback = call;
    }

    @Override
    public void onClick(View view) {
        // The button id picks the listener method, and the callback runs before dismiss. An
        // unknown id returns early, so the dialog stays open.
        switch (view.getId()) {
            case R.id.tv_dialog_btn_ok: {
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            }
            case R.id.tv_dialog_btn_cancel: {
                if (callback != null) {
                    callback.cancel();
                }
                break;
            }
            default:
                return;
        }
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_message, container, false);
        messageView = v.findViewById(R.id.tv_dialog_message);
        TextView ok = v.findViewById(R.id.tv_dialog_btn_ok);
        TextView cancel = v.findViewById(R.id.tv_dialog_btn_cancel);
        // Both buttons share this fragment as their listener, each wrapped in its own
        // ClickGuardListener.
        ok.setOnClickListener(new ClickGuardListener(this));
        cancel.setOnClickListener(new ClickGuardListener(this));
        Bundle args = getArguments();
        // Null arguments or a null message are tolerated here, and the layout's default text then
        // stays.
        if (args != null && args.getString("message") != null) {
            messageView.setText(args.getString("message"));
        }
        return v;
    }

    /**
     * These lifecycle overrides only call the superclass and add no behavior of their own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
