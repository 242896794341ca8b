/*
 * Builds the About dialog from the about layout and writes a hard-coded version string into its
 * version line. It also prepares a mailto intent with a fixed recipient and a subject made of the
 * app name plus that version. When some app can handle that intent, the feedback text becomes a
 * link that opens it. The dialog's OK button calls back into onClick, which dismisses the
 * fragment.
 */
package ua.ellerel.btdevinfoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public final class AboutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button is given this listener in onCreateDialog, so this check matches
        // the OK button.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            dismiss();
        }
    }
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The root is null because the AlertDialog supplies its own parent for a custom view, and
        // the lint warning about that is suppressed.
        @SuppressLint("InflateParams")
        View about = activity.getLayoutInflater().inflate(R.layout.about, null);
        TextView appVersion = about.findViewById(R.id.version);
        String version = "1.03";
        // The version fills the placeholder in the version format string, and the same value is
        // reused in the feedback subject.
        appVersion.setText(String.format(getString(R.string.version), version));

        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        String subject = getString(R.string.app_name) + " " + version;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The link and click handler are set only when an activity can resolve the intent, so
        // startActivity is never reached on a device with no mail handler.
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            final TextView linkedText = about.findViewById(R.id.feedback);
            Linkify.addLinks(linkedText, Linkify.EMAIL_ADDRESSES);
            linkedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(emailIntent);
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, this);
        builder.setView(about);
        return builder.create();
    }
}
