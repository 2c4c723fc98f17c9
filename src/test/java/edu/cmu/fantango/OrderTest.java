/*
 * Buys, lists and cancels tickets through logged-in Browser sessions and checks the pages together
 * with FT_SHOWING.Sold and the FT_ORDER rows. The tests share the database and the sample
 * showings, so they compare Sold with a value read just before, never with a fixed number. Each
 * test logs in a fresh user, so a lookup by Customer finds only that test's orders. Cancels are
 * driven both by links taken from the history page and by hand-built links.
 */
package edu.cmu.fantango;

import static edu.cmu.fantango.Browser.loggedIn;
import static edu.cmu.fantango.Browser.newUsername;
import static edu.cmu.fantango.Browser.query;
import static edu.cmu.fantango.Browser.seatsLeft;
import static edu.cmu.fantango.Browser.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Buying tickets, the order history and cancelling an order. */
public class OrderTest
{
    private static int sold(int showing) throws Exception
    {
        // Fails with NumberFormatException when the showing doesn't exist, because query returns
        // null and parseInt rejects null.
        return Integer.parseInt(query("SELECT Sold FROM FT_SHOWING WHERE ID = ?", showing));
    }

    private static String buy(Browser browser, int showing, String tickets) throws Exception
    {
        // Opens the showing page before posting Purchase, as a user filling in its form would. The
        // posted available value is the number of seats left read from the database at that
        // moment.
        browser.get("movie?showing=" + showing);
        return browser.post("Process", "Purchase", "showing", "" + showing, "tickets", tickets,
                "available", seatsLeft(showing));
    }

    @Test
    public void purchaseWritesTheOrderAndConfirms() throws Exception
    {
        String user = newUsername();
        Browser browser = loggedIn(user);
        int before = sold(1);
        // an order ID past the row count, as after a deleted order
        update("INSERT INTO FT_ORDER SELECT COALESCE(MAX(ID), 0) + 2, ?, now(), now(), 1, 1, 1 FROM FT_ORDER", newUsername());
        // The purchase must still succeed after the gap left by the row inserted above.
        String page = buy(browser, 1, "2");
        assertTrue(page.contains(">Casablanca</td>"));
        assertTrue(page.contains("January 15, 2027 12:00pm"));
        assertTrue(page.contains("Playing in Room 1 at Downtown Cinema"));
        assertTrue(page.contains("Thank you for your purchase."));
        // Sold rises by exactly the tickets bought: before + 2.
        assertEquals(before + 2, sold(1));
        // Expects "1 2 0": showing 1, two tickets, not cancelled.
        assertEquals("1 2 0", query("SELECT CONCAT_WS(' ', ShowingID, Tickets, Cancelled) FROM FT_ORDER WHERE Customer = ?", user));
    }

    @Test
    public void purchaseWithoutLoginAsksToLogInAndReturnsToTheShowing() throws Exception
    {
        String user = newUsername();
        Browser.addCustomer(user);
        Browser browser = new Browser();
        // Without a login, the Purchase post gives the login prompt instead of buying.
        String page = buy(browser, 1, "1");
        assertTrue(page.contains("Please log in first."));
        assertTrue(page.contains("value=\"Login\""));
        // Logging in then returns to the showing's page with its Purchase form. The assertNull
        // below proves no order was written.
        page = browser.post("Process", "Login", "username", user, "password", "secret");
        assertTrue(page.contains("Playing in Room 1 at Downtown Cinema"));
        assertTrue(page.contains("value=\"Purchase\""));
        assertNull(query("SELECT ID FROM FT_ORDER WHERE Customer = ?", user));
    }

    @Test
    public void purchaseRejectsEmptyZeroAndTooManyTickets() throws Exception
    {
        String user = newUsername();
        Browser browser = loggedIn(user);
        // Read once; no case changes Sold, because each one is rejected.
        int available = Integer.parseInt(seatsLeft(4));
        // Each row holds the posted tickets and the expected error. Empty and zero give the same
        // message; the third asks for one seat more than are left.
        String[][] cases = {
            { "", "Please enter a number of tickets greater than zero." },
            { "0", "Please enter a number of tickets greater than zero." },
            { "" + (available + 1), "There are not that many seats available." },
        };
        for (String[] c : cases)
        {
            String page = buy(browser, 4, c[0]);
            assertTrue(c[1], page.contains("class = Error>" + c[1] + "</td>"));
            // The error page shows the same count of available seats again.
            assertTrue(page.contains("(" + available + " Available)"));
        }
        // Even with the posted available field raised to match the request, the purchase must be
        // rejected, so the seat check does not rest on that field alone.
        String page = browser.post("Process", "Purchase", "showing", "4", "tickets", "" + (available + 1),
                "available", "" + (available + 1));
        assertTrue(page.contains("class = Error>There are not that many seats available.</td>"));
        // None of the rejected attempts wrote an order.
        assertNull(query("SELECT ID FROM FT_ORDER WHERE Customer = ?", user));
    }

    @Test
    public void orderHistoryListsTheUsersOrders() throws Exception
    {
        String user = newUsername();
        Browser browser = loggedIn(user);
        assertTrue(browser.get("movie?act=orderhistory").contains("No orders have been made by this user."));
        // Three tickets for showing 7, which the history then lists as Casablanca at Riverside
        // Theater, in Screen A.
        buy(browser, 7, "3");
        String page = browser.get("movie?act=orderhistory");
        assertTrue(page.contains(">Casablanca</td>"));
        assertTrue(page.contains(">Riverside Theater, in Screen A</td>"));
        assertTrue(page.contains("<td class = MovieTime align = center>3</td>"));
        // The cancel link carries the order ID, the showing and the ticket count in its query
        // string.
        assertTrue(page.contains("&showingorder=7&ticketsorder=3\">(Cancel)</a>"));
        // Adds an order of this user for showing 99 under a fresh ID (MAX(ID) + 1); the history
        // page must then show "Undefined error.".
        update("INSERT INTO FT_ORDER SELECT MAX(ID) + 1, ?, now(), now(), 99, 1, 0 FROM FT_ORDER", user);
        assertTrue(browser.get("movie?act=orderhistory").contains("Undefined error."));
    }

    @Test
    public void orderHistoryNeedsLogin() throws Exception
    {
        String user = newUsername();
        Browser.addCustomer(user);
        Browser browser = new Browser();
        String page = browser.get("movie?act=orderhistory");
        assertTrue(page.contains("Please log in first."));
        assertTrue(page.contains("value=\"Login\""));
        page = browser.post("Process", "Login", "username", user, "password", "secret");
        // Logging in from the history prompt answers with a meta refresh back to the order
        // history.
        assertTrue(page.contains("<meta http-equiv=\"refresh\" content=\"0; url=movie?act=orderhistory\">"));
        assertTrue(browser.get("movie?act=orderhistory").contains("No orders have been made by this user."));
    }

    @Test
    public void cancelMarksTheOrderAndFreesTheSeats() throws Exception
    {
        String user = newUsername();
        Browser browser = loggedIn(user);
        int before = sold(7);
        buy(browser, 7, "2");
        String order = query("SELECT ID FROM FT_ORDER WHERE Customer = ?", user);
        String history = browser.get("movie?act=orderhistory");
        // Cuts the cancel link out of the history HTML, from "movie?cancelorder=" up to the quote
        // before "(Cancel)".
        String link = history.substring(history.indexOf("movie?cancelorder="), history.indexOf("\">(Cancel)"));
        assertEquals("movie?cancelorder=" + order + "&showingorder=7&ticketsorder=2", link);
        String page = browser.get(link);
        // After the cancel, the order shows as Cancelled and no longer offers a cancel link.
        assertTrue(page.contains("<td class = Error align = left>Cancelled</td>"));
        assertFalse(page.contains("(Cancel)"));
        assertEquals("1", query("SELECT Cancelled FROM FT_ORDER WHERE ID = ?", order));
        // Two seats were added and two freed, so Sold is back to its value before the purchase.
        assertEquals(before, sold(7));
    }

    @Test
    public void cancelTakesShowingAndTicketsFromTheOrderAndCancelsOnce() throws Exception
    {
        String user = newUsername();
        Browser browser = loggedIn(user);
        int before1 = sold(1), before7 = sold(7);
        buy(browser, 7, "2");
        String order = query("SELECT ID FROM FT_ORDER WHERE Customer = ?", user);
        browser.get("movie?act=orderhistory");
        // This link claims showing 1 and five tickets, but the order is for showing 7 and two
        // tickets.
        browser.get("movie?cancelorder=" + order + "&showingorder=1&ticketsorder=5");
        // The cancel still goes through, using the order's stored showing and tickets: showing 1
        // is untouched and showing 7 drops by 2, back to its value before the purchase.
        assertEquals(before1, sold(1));
        assertEquals(before7, sold(7));
        // Cancelling the same order again must not free another two seats.
        browser.get("movie?cancelorder=" + order + "&showingorder=7&ticketsorder=2");
        assertEquals(before7, sold(7));
    }

    @Test
    public void cancelLeavesAnotherUsersOrderAlone() throws Exception
    {
        String owner = newUsername();
        // The owner buys two tickets for showing 7 in a session of their own.
        buy(loggedIn(owner), 7, "2");
        String order = query("SELECT ID FROM FT_ORDER WHERE Customer = ?", owner);
        int before = sold(7);
        // A different logged-in user follows the owner's cancel link; the order must stay
        // uncancelled and Sold unchanged.
        loggedIn(newUsername()).get("movie?cancelorder=" + order + "&showingorder=7&ticketsorder=2");
        assertEquals("0", query("SELECT Cancelled FROM FT_ORDER WHERE ID = ?", order));
        assertEquals(before, sold(7));
    }
}
