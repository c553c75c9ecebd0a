/*
 * Shows a password prompt whose OK and Cancel buttons report to a caller-supplied
 * CommonDialogListener. onCreateView routes both buttons through onClick. onClick sends a trimmed,
 * non-blank password to onConfirm and otherwise shows a toast. show clears any earlier entry
 * before displaying the dialog. Without a listener, the buttons do nothing beyond that toast.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.CommonDialogListener;
import com.valnora.sensor.client.listener.DebouncedClickListener;

public class InputPasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    private CommonDialogListener listener;
    private EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_input_password, container, false);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_input_psw_cancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_dialog_input_psw_ok);
        passwordInput = (EditText) view.findViewById(R.id.et_dialog_input_psw);
        // Both buttons share this fragment as handler, so onClick tells them apart by view id.
        tvCancel.setOnClickListener(new DebouncedClickListener(this));
        tvOk.setOnClickListener(new DebouncedClickListener(this));
        Dialog dialog = getDialog();
        // Touching outside the window does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return view;
    }

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The field is null until onCreateView has run, so there is nothing to clear on the first
        // show. Later shows wipe the previous entry.
        if (passwordInput != null) {
            passwordInput.setText("");
        }
        return super.show(transaction, tag);
    }

    @Override
    public void dismiss() {
        // Dismissing only happens when a dialog exists and is currently showing.
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                super.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_input_psw_ok:
                String password = passwordInput.getText().toString();
                // Whitespace-only input counts as empty. For example, "  ab " is passed on as
                // "ab".
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password.trim())) {
                    if (listener != null) {
                        listener.onConfirm(password.trim());
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.not_input_password), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_dialog_input_psw_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }

    }
}
