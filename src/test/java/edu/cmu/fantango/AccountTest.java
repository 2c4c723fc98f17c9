/*
 * Drives the register and login forms of the running app through Browser sessions and checks both
 * the returned HTML and the rows in FT_CUSTOMER. Each test makes fresh usernames with newUsername
 * so that runs don't collide. A page with no "<form" counts as success. A failure must show the
 * error paragraph and the same form again. The browser field keeps cookies, so a login made in one
 * request shows up in later GETs of the order history.
 */
package edu.cmu.fantango;

import static edu.cmu.fantango.Browser.newUsername;
import static edu.cmu.fantango.Browser.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logging in and registering. */
public class AccountTest
{
    /**
     * One cookie-keeping session per test; JUnit 4 builds a new instance for each test method, so
     * a login in one test never carries into another.
     */
    private final Browser browser = new Browser();

    private String register(String username, String password, String repeat, String email) throws Exception
    {
        // First and last names are always "Ann" and "Lee", which the first test expects to find in
        // the stored row.
        return browser.post("Process", "Register", "username", username, "password", password,
                "passwordrepeat", repeat, "email", email, "fname", "Ann", "lname", "Lee");
    }

    private String login(String username, String password) throws Exception
    {
        return browser.post("Process", "Login", "username", username, "password", password);
    }

    @Test
    public void registerWritesTheCustomerAndLogsIn() throws Exception
    {
        // The "<3" suffix puts a "<" into the username, so the order history check below expects
        // it escaped as "&lt;".
        String user = newUsername() + "<3";
        String page = register(user, "pw", "pw", "ann@example.org");
        assertFalse(page.contains("<form"));
        assertEquals("ann@example.org Ann Lee 1", query(
                "SELECT CONCAT_WS(' ', Email, FName, LName, Active) FROM FT_CUSTOMER WHERE Username = ? AND Password <> 'pw'", user));
        assertTrue(browser.get("movie?act=orderhistory").contains("Order History for <b>" + user.replace("<", "&lt;") + "</b>"));
        // A second, cookie-free Browser proves the new account can log in with its password, apart
        // from the session that registration opened.
        assertFalse(new Browser().post("Process", "Login", "username", user, "password", "pw").contains("<form"));
    }

    @Test
    public void registerRejectsBadFormsOnTheRegisterPage() throws Exception
    {
        String taken = newUsername();
        // Registering this name first gives the duplicate case below a real name to collide with.
        register(taken, "pw", "pw", "ann@example.org");
        // Each row holds username, password, repeated password, e-mail and the expected error
        // message.
        String[][] cases = {
            { "", "pw", "pw", "a@b.org", "Please enter a username." },
            { newUsername(), "pw", "pw", "a@b", "Please enter a valid e-mail address." },
            { newUsername(), "pw", "wp", "a@b.org", "The two passwords do not match." },
            { taken, "pw", "pw", "a@b.org", "That username is already taken. Please choose another." },
        };
        for (String[] c : cases)
        {
            String page = register(c[0], c[1], c[2], c[3]);
            assertTrue(c[4], page.contains("<p class=\"Error\">" + c[4] + "</p>"));
            // The Register button must be shown again, so the user stays on the register page.
            assertTrue(page.contains("value=\"Register\""));
        }
        // The rejected duplicate must not have added a second row.
        assertEquals("1", query("SELECT COUNT(*) FROM FT_CUSTOMER WHERE Username = ?", taken));
    }

    @Test
    public void loginLogsTheUserIn() throws Exception
    {
        String user = newUsername();
        // addCustomer writes the row directly with password "secret", hashed by PasswordHash, so
        // the login is checked against a hash made outside the app.
        Browser.addCustomer(user);
        assertFalse(login(user, "secret").contains("<form"));
        assertTrue(browser.get("movie?act=orderhistory").contains("Order History for <b>" + user + "</b>"));
    }

    @Test
    public void loginRejectsBadFormsOnTheLoginPage() throws Exception
    {
        String user = newUsername();
        Browser.addCustomer(user);
        // Each row holds username, password and the expected error message.
        String[][] cases = {
            { "", "secret", "Please enter a username." },
            { user, "", "Please enter a password." },
            { newUsername(), "secret", "There is no user with that username." },
            { user, "wrong", "The password is incorrect." },
        };
        for (String[] c : cases)
        {
            String page = login(c[0], c[1]);
            assertTrue(c[2], page.contains("<p class=\"Error\">" + c[2] + "</p>"));
            assertTrue(page.contains("value=\"Login\""));
        }
        // After only failed logins, this session must still be logged out.
        assertTrue(browser.get("movie?act=orderhistory").contains("Please log in first."));
    }
}
