/*
 * Lets the user edit the SMS template stored in the database as message 1, inserting placeholder
 * tokens at the cursor and saving the result back. onCreate builds the views and the database
 * helper, loads the stored text with the #CANDIDATE# and #SYMBOL# tokens removed, and sets two
 * click listeners. The insert listener writes the token chosen in the spinner into the editor. The
 * save listener adds the two removed tokens back on their own lines and updates the same record,
 * so the user only ever edits the part before them.
 */
package com.cybelio.etech.bjp17;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;

public class SMSConfigActivity extends AppCompatActivity {

    Spinner spinnerTemplates,spinnerInsert;
    EditText editor;
    Button btnInsertChunk ,btnSaveMsg;
    /**
     * Created in onCreate and shared by the initial load and the save listener; it is null until
     * onCreate runs.
     */
    MyDbHelper mydb = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsconfig);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mydb = new MyDbHelper(this);
        spinnerInsert = (Spinner) findViewById(R.id.insertData);
        editor =(EditText)findViewById(R.id.msgEditor);
        btnSaveMsg = (Button)findViewById(R.id.btnSaveMsgTemplate);
        btnInsertChunk =  (Button)findViewById(R.id.btnInsertChunk);



        // The spinner rows come from R.array.msgElementsEn, and the insert listener picks a token
        // by row position, not by row text, so the order of that array must match cases 0 to 8
        // below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SMSConfigActivity.this, R.array.msgElementsEn, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerInsert.setAdapter(adapter);

        try {
            // Removing the two trailing tokens and trimming undoes what the save listener appends.
            // For example, "Hi #NAME#\n#CANDIDATE#\n#SYMBOL#" becomes "Hi #NAME#\n\n" and then "Hi
            // #NAME#". If getMessage throws, or returns null so that replace throws, the editor
            // stays empty.
            editor.setText(mydb.getMessage(1).replace("#CANDIDATE#","").replace("#SYMBOL#","").trim());
        } catch (Exception e) {
            // no stored template: leave the editor empty
        }

        btnInsertChunk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case inserts a different token in the same way; a position outside 0 to 8
                // inserts nothing.
                switch (spinnerInsert.getSelectedItemPosition()) {
                    case 0: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        // getSelectionStart and getSelectionEnd return -1 when the editor has no
                        // cursor, so clamping to 0 puts the token at the start of the text instead
                        // of passing a negative index to replace.
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        // The start of a selection can come after its end when text is selected
                        // backwards, so min and max order the range. Any selected text is replaced
                        // by the token with a space on each side. With text "Dear " and the cursor
                        // at 5, the result is "Dear  #NAME# ".
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #NAME# ", 0, " #NAME# ".length());
                    }
                    break;
                    case 1: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #WARD# ", 0, " #WARD# ".length());
                    }
                     break;
                    case 2: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #BOOTHID# ", 0, " #BOOTHID# ".length());
                    }
                    break;
                    case 3: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #SRNO# ", 0, " #SRNO# ".length());
                    }
                    break;
                    case 4: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #ADDRESS# ", 0, " #ADDRESS# ".length());
                    }
                    break;
                    case 5: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #CARDNO# ", 0, " #CARDNO# ".length());
                    }
                    break;
                    case 6: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #POLLINGSTATION# ", 0, " #POLLINGSTATION# ".length());
                    }
                    break;
                    case 7: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #FAMILY# ", 0, " #FAMILY# ".length());
                    }
                    break;
                    case 8: {
                        int selectionStart = editor.getSelectionStart();
                        int selectionEnd = editor.getSelectionEnd();
                        int start = Math.max(selectionStart, 0);
                        int end = Math.max(selectionEnd, 0);
                        editor.getText().replace(Math.min(start, end), Math.max(start, end),
                                " #ASSEMBLY# ", 0, " #ASSEMBLY# ".length());
                    }
                    break;
                }
            }
        });

        btnSaveMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text made only of whitespace counts as empty, so nothing is saved and the screen
                // stays open.
                if (editor.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please Enter Values in Messgae",Toast.LENGTH_SHORT).show();
                }else{
                    HashMap<String,String> vals = new HashMap<>();
                    // The tokens are added back after the trimmed text, each on its own line,
                    // which gives the layout that the initial load strips off.
                    vals.put("msg",editor.getText().toString().trim()+ "\n#CANDIDATE#\n#SYMBOL#");
                    try{
                        // Writes the new text to the msg column of tbl_msgs, only in the row
                        // matching mid=1, which is the record the initial load reads.
                        mydb.updateRecord(vals,"tbl_msgs","mid=1");
                        Toast.makeText(getApplicationContext(),"Message template saved to Database",Toast.LENGTH_SHORT).show();
                        // The activity closes only after a successful update. On failure it stays
                        // open with the user's text intact, so the save can be tried again.
                        finish();
                    }catch (Exception e){
                        // Some exceptions have a null message, so toString is shown instead to
                        // keep the toast from being blank.
                        Toast.makeText(getApplicationContext(),e.getMessage() != null ? e.getMessage().trim() : e.toString(),Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


    }

}
