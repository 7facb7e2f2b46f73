package com.pririmex.alainalhasadroqia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pririmex.alainalhasadroqia.R;

/**
 * Fragment for storage denied permission
 */
public class StoragePermissionDeniedFragment extends DialogFragment {


    /**
     * Optional listener. Every callback checks it for null, so with none set the dialog just
     * closes and nothing else happens.
     */
    private StoragePermissionDeniedDialogListener mListener;

    /**
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     * or null if this is a freshly created Fragment.
     * @return return an alert dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Built from getActivity(), so the dialog can only be created while the fragment is
        // attached to an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.storage_permission_denied_message)
                .setPositiveButton(R.string.storage_permission_allow, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(mListener != null)
                        {
                            // Passes the fragment itself so the listener can dismiss or inspect
                            // the dialog that fired.
                            mListener.onPositiveButton(StoragePermissionDeniedFragment.this);
                        }
                    }
                })
                .setNegativeButton(R.string.storage_permission_deny, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(mListener != null)
                        {
                            mListener.onNegativeButton(StoragePermissionDeniedFragment.this);
                        }
                    }
                });

        return builder.create();
    }

    /**
     * The interface to do the action
     */
    public interface StoragePermissionDeniedDialogListener
    {

        /**
         * When the user press Allow
         * @param dialog the current displayed dialog
         */
        void onPositiveButton(DialogFragment dialog);

        /**
         * When the user press Deny
         * @param dialog the current displayed dialog
         */
        void onNegativeButton(DialogFragment dialog);

    }

    /**
     * Set a StoragePermissionDeniedDialogListener.
     * Null if you don't want to do any action
     * @param listener the listener
     */
    public void setStoragePermissionDeniedDialogListener(StoragePermissionDeniedDialogListener listener)
    {
        this.mListener = listener;
    }

    /**
     * When the user press back button
     *
     * @param dialog the current dialog being shown.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back press or an outside tap is reported as Deny, so a listener only ever sees the two
        // button outcomes.
        if(mListener != null)
        {
            mListener.onNegativeButton(this);
        }
    }
}
