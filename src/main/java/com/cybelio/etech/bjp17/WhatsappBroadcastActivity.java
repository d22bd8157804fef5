/*
 * Sends a WhatsApp share to each voter that the inherited adapter marks as selected, one voter at
 * a time. The send button collects those items into recipients and resets next. For the digital
 * slip type it calls sendNext directly; for any other type it first asks for a file of that MIME
 * family. sendNext saves the voter as a contact, builds the share and launches it with
 * REQUEST_SHARE. onActivityResult then calls sendNext again on each return, so the shared next
 * index walks the list in order until it runs out.
 */
package com.cybelio.etech.bjp17;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.Toast;
import android.support.v4.content.FileProvider;

import com.cybelio.etech.bjp17.sampark.samparkFunctions;

import java.io.File;
import java.util.ArrayList;

public class WhatsappBroadcastActivity extends BroadcastActivity {

    /**
     * Routes the file picker's result to the first share; REQUEST_SHARE routes each return from
     * WhatsApp to the following share.
     */
    private static final int REQUEST_CHOOSE_FILE = 1;
    private static final int REQUEST_SHARE = 2;
    String whatsappType = "DIGITALSLIP";
    /**
     * The one picked file, sent unchanged to every recipient outside slip mode.
     */
    Uri fileUri;
    ArrayList<VoterInfo> recipients = new ArrayList<>();
    /**
     * Index of the next recipient to share to; sendNext advances it.
     */
    int next = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRecipients(R.layout.activity_whatsapp_broadcast);
        if (getIntent().getStringExtra("WHATSAPPTYPE") != null)
            whatsappType = getIntent().getStringExtra("WHATSAPPTYPE");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting both lets a later press restart from the first selected voter.
                recipients.clear();
                next = 0;
                // With no adapter the list stays empty and the toast below is shown.
                if (myallocationAdapter != null) {
                    for (int i = 0; i < myallocationAdapter.getItemCount(); i++) {
                        if (myallocationAdapter.getItem(i).selectedVoter)
                            recipients.add(myallocationAdapter.getItem(i));
                    }
                }
                if (recipients.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Select Voters", Toast.LENGTH_SHORT).show();
                } else if (whatsappType.equals("DIGITALSLIP")) {
                    sendNext();
                } else {
                    Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
                    chooser.setType(whatsappType.toLowerCase() + "/*");
                    startActivityForResult(chooser, REQUEST_CHOOSE_FILE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE) {
            // A cancelled pick or an empty result leaves fileUri as it was and sends nothing.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                fileUri = data.getData();
                sendNext();
            }
        } else if (requestCode == REQUEST_SHARE) {
            // The result code is ignored, so a cancelled share also moves on to the next voter.
            sendNext();
        }
    }

    // Shares to one voter at a time: the slip file is rewritten for each voter, so the next share
    // starts only when WhatsApp returns.
    private void sendNext() {
        if (next >= recipients.size()) {
            Toast.makeText(getApplicationContext(), "Operation Completed", Toast.LENGTH_LONG).show();
            return;
        }
        // The index advances before the share starts, so the callback picks the following voter.
        // If the launch throws, no result comes back and the loop stops at this voter.
        VoterInfo item = recipients.get(next++);
        // Contact failures only show a toast, so the share still goes ahead.
        saveContact(item);
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setPackage("com.whatsapp");
        String number = item.mobile.trim();
        // Ten-digit numbers get the 91 prefix, e.g. "9876543210" becomes "919876543210"; other
        // lengths are used trimmed but otherwise as they are.
        if (number.length() == 10)
            number = "91" + number;
        waIntent.putExtra("jid", number + "@s.whatsapp.net");
        if (whatsappType.equals("DIGITALSLIP")) {
            Bitmap b = new Converter().textAsBitmap(samparkFunctions.whatsappSlip(false, item, ctx), 60, 0f, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
            File imgFile = new File(ctx.getFilesDir() + "/slip.jpg");
            Bitmap bImage = null;
            // A slip.jpg in the app's files folder serves as the background. If it is missing or
            // cannot be decoded, the bundled R.drawable.slip is used.
            if (imgFile.exists())
                bImage = BitmapFactory.decodeFile(imgFile.getPath());
            if (bImage == null)
                bImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
            String path = samparkFunctions.savebitmap(samparkFunctions.mergeBitmap(bImage, b));
            waIntent.setType("image/jpeg");
            // The authority packageName + ".fileprovider" must match a FileProvider declared in
            // the manifest, or getUriForFile throws.
            waIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(path)));
        } else {
            waIntent.setType(whatsappType.toLowerCase() + "/*");
            waIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Lets WhatsApp read the picked content URI.
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(waIntent, REQUEST_SHARE);
        } catch (Exception e) {
            Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the voter as a raw contact with no account, then a name row and a mobile row. Both
     * rows use back reference 0, so the RawContacts insert must stay first in ops. The list goes
     * to ContactOperation.addContactToGroup before applyBatch, so anything it adds runs in the
     * same batch.
     */
    private void saveContact(VoterInfo item) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, item.vname)
                    .build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, item.mobile.trim())
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
            new ContactOperation(ctx).addContactToGroup(ops);
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // Any failure in building or applying the batch ends here with only a toast.
            Toast.makeText(getApplicationContext(), "Cannot Save Contact " + item.vname, Toast.LENGTH_SHORT).show();
        }
    }
}
