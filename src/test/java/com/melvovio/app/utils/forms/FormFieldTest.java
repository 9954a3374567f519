/*
 * Builds legacy form fields from database-style rows and checks three things: which field class
 * each type id gives, whether required fields validate, and how a default value's placeholder is
 * filled from the fragment's arguments.
 */
package com.melvovio.app.utils.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy form's field types: which type id makes which field, and their validation. */
@RunWith(RobolectricTestRunner.class)
public class FormFieldTest {

    /**
     * Each call builds its own activity and host fragment, so every field starts unshared. The
     * varargs are key/value pairs added to the row; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static FormField field(String type, String... keyValues) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment host = new Fragment();
        // commitNow attaches the host fragment at once, before FormField.create uses it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        DbRow row = new DbRow();
        row.values.put("id", "1");
        row.values.put("formfieldtypeid", type);
        for (int i = 0; i < keyValues.length; i += 2) row.values.put(keyValues[i], keyValues[i + 1]);
        Bundle arguments = new Bundle();
        // The barcode argument is what the %LEAD_CODE% default in the last check turns into.
        arguments.putString("barcode", "LEAD-42");
        return FormField.create(host, row, arguments);
    }

    @Test
    public void typeIdsMakeTheirFieldsAndRequiredOnesValidate() {
        // Type ids 7, 13 and 1 give three different field classes.
        assertTrue(field("7") instanceof TelephoneField);
        assertTrue(field("13") instanceof TextInputField);
        assertTrue(field("1") instanceof TextInputField2);

        // A required e-mail field (type 8): text that is not an address fails validation, while a
        // well-formed address passes.
        FormField email = field("8", "required", "yes");
        ((EditText) email.findViewById(R.id.edittext)).setText("not an address");
        assertFalse(email.isValid());
        ((EditText) email.findViewById(R.id.edittext)).setText("ann@melvovio.example");
        assertTrue(email.isValid());

        // A required text field left empty fails validation; the same field without "required"
        // passes while still empty.
        FormField text = field("1", "required", "yes");
        assertFalse(text.isValid());
        assertTrue(field("1").isValid());

        // Type 16 replaces the %LEAD_CODE% default with the barcode argument "LEAD-42". Its JSON
        // carries the row's id "1" as formfieldid.
        assertEquals("{\"formfieldid\":\"1\",\"value\":\"LEAD-42\"}", field("16", "defaultvalue", "%LEAD_CODE%").getJSONString());
    }
}
