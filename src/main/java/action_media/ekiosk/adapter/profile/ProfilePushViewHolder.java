/*
 * Profile row that shows the push id stored in preferences and copies it to the clipboard when
 * tapped.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;
import action_media.ekiosk.object.EkioskContext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class ProfilePushViewHolder extends ProfileItemViewHolder {

    private TextView pushTokenText;

    public ProfilePushViewHolder(final View itemView) {
        super(itemView);
        pushTokenText = itemView.findViewById(R.id.profile_push_token);

        // Read once, in the constructor, under the key "pushwit-id", with an empty string as the
        // default. A reused holder keeps this value, because setItem does nothing.
        final String pushId = EkioskContext.readFromPreferences("pushwit-id", "");

        pushTokenText.setText(pushId);

        pushTokenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same captured id under the clip label "Push-Id", then shows a short
                // toast confirming the copy.
                ClipboardManager clipboard = (ClipboardManager) itemView.getContext()
                                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Push-Id", pushId);

                clipboard.setPrimaryClip(clip);

                Toast.makeText(itemView.getContext(), "Push-ID скопирован в буфер обмена", Toast.LENGTH_SHORT)
                     .show();
            }
        });
    }

    @Override
    public void setItem(Object item) {
    }
}
