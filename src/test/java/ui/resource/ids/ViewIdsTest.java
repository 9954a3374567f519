/*
 * Checks that three ViewIds constants equal the R.id values of the same names.
 */
package ui.resource.ids;

import static org.junit.Assert.assertEquals;

import com.dabpumps.d_events.R;

import org.junit.Test;

public class ViewIdsTest {

    @Test
    public void resourceIdsKeepTheValuesTheCodeNames() {
        assertEquals(ViewIds.ALT, R.id.ALT);
        assertEquals(ViewIds.ivProfileImage, R.id.ivProfileImage);
        assertEquals(ViewIds.container, R.id.container);
    }
}
