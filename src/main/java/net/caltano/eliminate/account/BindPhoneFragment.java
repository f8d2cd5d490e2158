/*
 * Binds a phone number to the account. One button asks the server to text a verification code to
 * the typed number. Another sends the number and code through UserApi.reportLogin. Both paths
 * check only lengths: the number must be exactly 11 characters and the code exactly 4. Otherwise a
 * toast is shown and no request is made. The input fields are looked up in onViewCreated, so
 * onClick relies on that having run first.
 */
package net.caltano.eliminate.account;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.user.UserApi;
import net.caltano.hlzzx.R;
import net.caltano.ui.BaseFragment;
import net.caltano.util.ViewHelper;

public final class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;

    @Override
    protected final int getLayoutResId() {
        return R.layout.as;
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title) {
            close();
        } else if (viewId == R.id.g9) {
            Editable phoneNumber = phoneInput.getEditableText();
            // Only the character count is checked, not the content, so any 11 characters are sent
            // as the phone.
            if (phoneNumber.length() == 11) {
                UserApi api = new UserApi(getContext());
                String phone = phoneNumber.toString();
                // request an SMS verification code for the entered number
                Map<String, String> params = api.userContext.getCommonParams();
                params.put("phone", phone);
                api.post(ApiUrls.SMS_URL, params);
            } else {
                showToast("请输入11位手机号码");
            }
        } else if (viewId == R.id.fa) {
            Editable phoneNumber = phoneInput.getEditableText();
            Editable code = codeInput.getEditableText();
            if (phoneNumber.length() != 11) {
                showToast("请输入11位手机号码");
            } else if (code.length() != 4) {
                showToast("请输入4位验证码");
            } else {
                UserApi api = new UserApi(getContext());
                // The shared login report is reused with type "phone", passing the number as the
                // username and the typed code as the code.
                api.reportLogin("phone", phoneNumber.toString(), code.toString());
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewHelper.setTextIfNotEmpty(view, R.id.title, "绑定手机号");
        // The title view doubles as a close control: onClick closes the fragment when it is
        // tapped.
        view.findViewById(R.id.title).setOnClickListener(this);
        view.findViewById(R.id.g9).setOnClickListener(this);
        view.findViewById(R.id.fa).setOnClickListener(this);
        phoneInput = view.findViewById(R.id.g7);
        codeInput = view.findViewById(R.id.g8);
    }
}
