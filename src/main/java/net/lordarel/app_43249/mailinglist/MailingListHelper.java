/*
 * Builds a signup form from a configuration row, checks what was typed and posts it. init must run
 * first: for each field it appends one entry to fields, inputs and dates, so the three lists stay
 * parallel and one index reaches the same field in all of them. A date input opens a
 * DatePickerDialog, and setDate stores and shows what was picked. validateInput walks the lists in
 * field order and returns the first problem. submit does no checking of its own, so callers run
 * validateInput before it.
 */
package net.lordarel.app_43249.mailinglist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Validator;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The mailing list form that the configuration describes (K_MAILING_LIST: title, description,
 * the url the form posts to and its fields, each with a name, a label, a type "text", "email" or
 * "date" and whether it is required). A date field is the birth date: someone under 13 may not sign
 * up, and the list stays locked for them ("lockMailingList").
 */
public class MailingListHelper {
	public static final String TAG = MailingListHelper.class.getName();

	private static final int MIN_AGE = 13;

	/**
	 * Set by init even when the configuration row is null, because pickDate builds its dialog from
	 * it.
	 */
	private Activity activity;
	private String url;
	/**
	 * fields, inputs and dates always have the same length, because init adds to all three
	 * together for every field.
	 */
	private List<DataRow> fields = new ArrayList<DataRow>();
	private List<EditText> inputs = new ArrayList<EditText>();
	/**
	 * The date picked in each date field, {year, month (zero-based), day}; null while none is.
	 */
	private List<int[]> dates = new ArrayList<int[]>();

	/**
	 * Adds the form's title, description and fields to the container.
	 */
	public void init(Activity activity, DataRow mailingList, LinearLayout container) {
		this.activity = activity;
		// With no configuration row nothing is added and the lists stay empty, so validateInput
		// returns 0.
		if (mailingList == null)
			return;
		url = mailingList.getValue(R.string.K_URL);

		String title = mailingList.getValue(R.string.K_TITLE);
		if (!Utils.isEmpty(title)) {
			TextView titleTxt = new TextView(activity);
			ViewBuilder.titleText(titleTxt, title);
			container.addView(titleTxt);
		}
		String description = mailingList.getValue(R.string.K_DESCRIPTION);
		if (!Utils.isEmpty(description)) {
			TextView descriptionTxt = new TextView(activity);
			ViewBuilder.bodyText(descriptionTxt, description);
			descriptionTxt.setPadding(0, Utils.pix(4), 0, Utils.pix(8));
			container.addView(descriptionTxt);
		}

		for (DataRow field : mailingList.getChildren(R.string.K_FIELDS)) {
			String label = field.getValue(R.string.K_LABEL);
			// The required label comes from a format string resource that takes the configured
			// label as its argument.
			if (isRequired(field))
				label = activity.getString(R.string.mailing_list_required_label, label);

			EditText input = ViewBuilder.editText(new EditText(activity), label);
			String type = field.getValue(R.string.K_TYPE);
			// Read before the add below, so it equals the input's future position: the first field
			// captures 0, the second 1, and so on.
			final int index = inputs.size();
			if ("email".equals(type)) {
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("date".equals(type)) {
				// Not focusable, so no keyboard opens; the text is only ever set through the
				// picker and setDate.
				input.setFocusable(false);
				input.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickDate(index);
					}
				});
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = Utils.pix(8);
			container.addView(input, params);

			fields.add(field);
			inputs.add(input);
			// A null placeholder for every field, date or not, keeps dates aligned with inputs.
			dates.add(null);
		}
	}

	private void pickDate(final int index) {
		// Reopening the picker starts at the date picked before; the first time it starts at
		// today.
		int[] date = dates.get(index);
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				setDate(index, year, month, day);
			}
		}, date == null ? today.get(Calendar.YEAR) : date[0], date == null ? today.get(Calendar.MONTH) : date[1],
				date == null ? today.get(Calendar.DAY_OF_MONTH) : date[2]).show();
	}

	/**
	 * Fills the date field with the date, month zero-based, shown as MM/dd/yyyy.
	 */
	private void setDate(int index, int year, int month, int day) {
		dates.set(index, new int[] { year, month, day });
		// The month is stored zero-based and shown one-based: month 0 and day 5 display as 01/05
		// followed by the four-digit year. Locale.US keeps the digits ASCII whatever the device
		// locale.
		inputs.get(index).setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year));
	}

	private static boolean isRequired(DataRow field) {
		return Utils.isTrue(field.getValue(R.string.K_REQUIRED));
	}

	/**
	 * 0 when the form may be sent, otherwise the string resource of the message to show. A birth
	 * date under the minimum age locks the list on this device.
	 */
	public int validateInput() {
		for (int i = 0; i < fields.size(); i++) {
			DataRow field = fields.get(i);
			// Trimmed so a field holding only spaces counts as empty.
			String value = inputs.get(i).getText().toString().trim();
			String type = field.getValue(R.string.K_TYPE);
			// An empty optional field skips every later check, the age check included.
			if (Utils.isEmpty(value)) {
				if (isRequired(field))
					return R.string.mailing_list_field_missing;
				continue;
			}
			// The whole trimmed value must match the platform's email pattern.
			if ("email".equals(type) && !Patterns.EMAIL_ADDRESS.matcher(value).matches())
				return R.string.mailing_list_invalid_email;
			int[] date = dates.get(i);
			// The picked values go to the validator as day, month, year, with the month still
			// zero-based as the picker gave it. A date field with text but no stored date is not
			// age-checked.
			if ("date".equals(type) && date != null && !Validator.validateAge(MIN_AGE, date[2], date[1], date[0])) {
				// The lock flag is written before the message is returned, so it stays set even if
				// the user then changes the date. Nothing in this class reads or clears it.
				PreferenceManager.get().setBoolean("lockMailingList", true);
				return R.string.mailing_list_copa_error_message;
			}
		}
		return 0;
	}

	/**
	 * Posts the fields by name to the form's url; the server's answer, or null when it could not
	 * be reached. Call it off the UI thread.
	 */
	public String submit() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.size(); i++) {
			// Each value goes under the field's K_NAME key, trimmed as in validation. Date fields
			// send their MM/dd/yyyy text, not the stored array.
			params.add(new BasicNameValuePair(fields.get(i).getValue(R.string.K_NAME), inputs.get(i).getText().toString().trim()));
		}
		// A blocking network call that uses the url read in init.
		return HttpClient.get().postRequest(url, params);
	}
}
