package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.wellebex.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class CompanySelectionActivityTest extends AppTestCase {

    @Test
    public void theUsersCompaniesAreListedAndThePickOpensTheForm() {
        // The seed's user 8 has a single company, as the count below asserts.
        new SessionManager(RuntimeEnvironment.getApplication()).setUserDetails("8", "site.officer", "Site@2024");
        CompanySelectionActivity activity = Robolectric.setupActivity(CompanySelectionActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lvCompany);
        // The list is filled by a later answer, so the adapter stays null until it arrives.
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wellebex Security", list.getAdapter().getItem(0));

        // The pick stores the company's id, name and database in the session, then starts the
        // dashboard.
        shadowOf(list).performItemClick(0);
        HashMap<String, String> session = new SessionManager(activity).getSessionDetails();
        assertEquals("2", session.get(SessionManager.KEY_COMPANY_ID));
        assertEquals("Wellebex Security", session.get(SessionManager.KEY_COMPANY_NAME));
        assertEquals("wellebex_sec", session.get(SessionManager.KEY_COMPANY_DATABASE));
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
