/*
 * Gathers a name, email, subject and message and sends them to the server as feedback. A tap on
 * the send button runs the checks in a fixed order, and the first one that fails shows a toast and
 * stops; the request is sent only when every check passes. A reply with a success status shows a
 * confirmation and clears the form, while any other status shows an error alert and keeps the
 * text. Network errors go to ErrorNetworkHandler. The form is also cleared whenever the fragment
 * is hidden.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.util.DialogUtility;
import com.quanobex.comic.util.StringUtility;

@SuppressLint("NewApi")
public class FeedbackFragment extends Fragment implements View.OnClickListener
{
    private EditText txtName, txtEmail, txtSubject, txtContent;
    private TextView btnSendFeedback;

    /**
     * The arguments bundle is empty; the fragment needs no input to build its form.
     */
    public static FeedbackFragment newInstance()
    {
        Bundle args = new Bundle();

        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        initUI(view);
        initControl();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Only hiding clears the fields, so text typed before the fragment is hidden does not come
        // back when it is shown again.
        if (hidden) clearForm();
    }

    private void clearForm()
    {
        txtName.setText("");
        txtEmail.setText("");
        txtSubject.setText("");
        txtContent.setText("");
    }

    private void initUI(View view)
    {
        btnSendFeedback = (TextView) view.findViewById(R.id.btnSendFeedBack);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtSubject = (EditText) view.findViewById(R.id.txtSubject);
        txtContent = (EditText) view.findViewById(R.id.txtContent);
    }

    private void initControl()
    {
        btnSendFeedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Compared by identity; the send button is the only view this fragment registers as its
        // click listener.
        if (v == btnSendFeedback)
        {
            sendFeedback();
        }
    }

    /**
     * Checks stop at the first failure. For example, an empty name together with a malformed email
     * reports only the name. Email is tested for emptiness before format, so a blank email gets
     * the "empty" message rather than the "wrong format" one.
     */
    private void sendFeedback()
    {
        String name = txtName.getText().toString();
        String email = txtEmail.getText().toString();
        String subject = txtSubject.getText().toString();
        String content = txtContent.getText().toString();

        if (StringUtility.isEmpty(name))
        {
            Toast.makeText(getActivity(), R.string.message_name_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtility.isEmpty(email))
        {
            Toast.makeText(getActivity(), R.string.message_email_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (!StringUtility.isEmailValid(email))
        {
            Toast.makeText(getActivity(), R.string.message_email_wrong_format, Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtility.isEmpty(subject))
        {
            Toast.makeText(getActivity(), R.string.message_subject_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtility.isEmpty(content))
        {
            Toast.makeText(getActivity(), R.string.message_content_empty, Toast.LENGTH_LONG).show();
            return;
        }

        ModelManager.sendFeedback(getActivity(), name, email, subject, content, true, new ModelManagerListener()
        {
            @Override
            public void onError(VolleyError error)
            {
                ErrorNetworkHandler.processError(getActivity(), error);
            }

            @Override
            public void onSuccess(Object object)
            {
                // The reply is read as text for its status. Clearing happens only on success, so
                // after a failed send the user can retry without retyping.
                if (ParserUtility.isSuccessStatus(object.toString()))
                {
                    DialogUtility.alert(getActivity(), R.string.menuFeedback, R.string.message_send_feedback_successfully);
                    clearForm();
                } else DialogUtility.alert(getActivity(), R.string.message_error_send_feedback);
            }
        });
    }

}
