package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wellebex.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

public class LoginActivityTest extends AppTestCase {

    /**
     * Returns without waiting for the answer.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsOpenCompanySelectionWithTheSessionStored() {
        final LoginActivity activity = signIn("hr.admin", "Payroll@123");
        // Sign-in answers later, and finishing marks its end.
        Wait.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanySelectionActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> session = new SessionManager(activity).getSessionDetails();
        assertEquals("7", session.get(SessionManager.KEY_USERID));
        assertEquals("hr.admin", session.get(SessionManager.KEY_USERNAME));
        // The password is stored empty; only the id and name are kept.
        assertEquals("", session.get(SessionManager.KEY_PASSWORD));
    }

    @Test
    public void wrongCredentialsShowTheSnackbar() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Started before the click, so the snackbar's text is caught when it is added.
        List<String> shown = Wait.added((ViewGroup) activity.findViewById(R.id.coordinateLayout));
        ((EditText) activity.findViewById(R.id.edtUsername)).setText("hr.admin");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        Wait.until(() -> shown.contains("Invalid Username or Password"));
        // A refusal starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldShowsItsError() {
        // Empty fields are refused at once, with no wait, and each wrapper shows its own message.
        LoginActivity activity = signIn("", "");
        assertEquals("Enter Username", ((TextInputLayout) activity.findViewById(R.id.edtUsernameWrapper)).getError());
        assertEquals("Enter Password", ((TextInputLayout) activity.findViewById(R.id.edtPasswordWrapper)).getError());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
