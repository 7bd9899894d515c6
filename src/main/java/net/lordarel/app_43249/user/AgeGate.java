/*
 * Asks for a birthday before the user may continue, and stores the outcome under the "age_gate"
 * preference. Touching the birthday field opens a BirthdayPicker dialog, which starts at the
 * activity's mYear/mMonth/mDay and reports back through mDateSetListener. The listener updates
 * those fields, enables the submit button and redraws the field text. On submit, the age is
 * checked against 13: a pass stores "passed" and finishes the activity, while a fail stores
 * "failed" and hides the form. A stored "failed" value makes later onCreate calls show the failure
 * message instead of the form.
 */
package net.lordarel.app_43249.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Validator;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;

public class AgeGate extends AbstractActivityII {
    public static final String TAG = AgeGate.class.getName();
    
    private EditText birthday;
    private TextView message;
    private MoroButton submitButton;
    private LinearLayout formContainer;
    private TextView label;
    
    /**
     * Holds the chosen date, with the month zero-based as Calendar and DatePicker use it; until
     * the picker reports a date, these hold today's date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.age_gate);
        this.configActionBar(context.getString(R.string.age_gate));
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        // The overlay is made visible only when a background image exists, and a semi-transparent
        // drawable is layered over that image.
        if (hasBackgroundImage()) {
            ImageView backgroundOverlay = (ImageView)this.findViewById(R.id.background_image_overlay);
            backgroundOverlay.setVisibility(View.VISIBLE);
            backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
        }                
        this.message = (TextView)findViewById(R.id.message);
        this.label = (TextView)findViewById(R.id.label);
        ViewBuilder.titleText(this.label, getString(R.string.birthday));
        this.formContainer = (LinearLayout)findViewById(R.id.form_container);
        this.birthday = (EditText)findViewById(R.id.birthday);
        this.birthday = ViewBuilder.editText(this.birthday, this.getString(R.string.required));
        // Input type 0 keeps the soft keyboard away, so the text changes only through the date
        // picker.
        this.birthday.setInputType(0); //disable keyboard
        this.birthday.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening the dialog only on ACTION_UP means one tap opens it once, and returning
                // true for every event stops the field's own touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showDatePickerDialog();
                return true;
            }
        });
        
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);        
        
        this.submitButton = (MoroButton)findViewById(R.id.continue_button);
        // Submit stays disabled until onDateSet runs, so the default of today's date can never be
        // submitted.
        this.submitButton.setEnabled(false);
        ViewBuilder.button(this.submitButton, this.getString(R.string.submit), new Runnable() {
            
            @Override
            public void run() {
                if (validateBirthday()) {
                    prefMan.setString("age_gate", "passed");
                    finish();
                } else {
                    prefMan.setString("age_gate", "failed");
                    showFailMessage();
                }
            }
        });
        
        // A stored failure persists, so the form is not offered again on later launches.
        if ("failed".equals(prefMan.getString("age_gate"))) {
            showFailMessage();
        } else {
            showAgeGate();
        }
    }
    
    private void showAgeGate() {
        ViewBuilder.onboardingMessage(this.message, this.getString(R.string.age_gate_message));
        this.formContainer.setVisibility(View.VISIBLE);
        this.submitButton.setVisibility(View.VISIBLE);
    }
    private void showFailMessage() {
        ViewBuilder.onboardingMessage(this.message, this.getString(R.string.mailing_list_copa_error_message));
        this.formContainer.setVisibility(View.GONE);
        this.submitButton.setVisibility(View.GONE);
    }
    private boolean validateBirthday() {
        // Passes 13 as the age limit, together with the zero-based month exactly as stored.
        return Validator.validateAge(13, mDay, mMonth, mYear);
    }
    private void updateBirthday() {
        // Adds 1 to turn the zero-based month into the 1–12 value that the MM pattern expects; for
        // example, March is held as 2 and written as 3.
        String _dob = Strings.build(new String[]{String.valueOf(mMonth+1),"/",String.valueOf(mDay),"/",String.valueOf(mYear)});
        
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(_dob);
        } catch (Exception ex) {}
        
        // Formats the date only for display, in the device's date format; validation still uses
        // the int fields, not this text.
        DateFormat _df = android.text.format.DateFormat.getDateFormat(context);
        this.birthday.setText(_df.format(date));
    }    
 // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    // These fields feed both validateBirthday and the starting date of the next
                    // picker dialog.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    submitButton.setEnabled(true);
                    updateBirthday();
                }
            };    
    private void showDatePickerDialog() {
        DialogFragment newFragment = new BirthdayPicker();
        newFragment.show(getSupportFragmentManager(), "birthday");
    }    

    /**
     * Public and static, so that it is made again when the screen is rebuilt.
     */
    public static class BirthdayPicker extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the host activity's fields on every creation, so a rebuilt dialog reopens at
            // the last chosen date; the cast requires that the host is an AgeGate.
            AgeGate gate = (AgeGate) getActivity();
            return new DatePickerDialog(gate, gate.mDateSetListener, gate.mYear, gate.mMonth, gate.mDay);
        }
    }
    
    @Override
    protected String getBackgroundImageUrl() {
        // Gives the base class the theme background URL stored under the K_TOPUSER_BG key.
        return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
    }
    
}
