/*
 * Checks the read-only pages (movie list, theater list, a theater's search result and a single
 * showing) against the database and the sample data. Titles and theater names are looked up by
 * looping IDs from 1 to COUNT(*), so those tables must use IDs 1 to n with no gaps. Other checks
 * rest on the sample rows: theater 1 is Downtown Cinema, showing 3 is sold out and theater 3 has
 * no showings. Seat counts are read with seatsLeft at assertion time, because OrderTest purchases
 * change Sold.
 */
package edu.cmu.fantango;

import static edu.cmu.fantango.Browser.query;
import static edu.cmu.fantango.Browser.seatsLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The movie list, the theater list, a theater's showings and a showing's page. */
public class BrowsingTest
{
    private final Browser browser = new Browser();

    @Test
    public void movieListShowsEveryTitle() throws Exception
    {
        String page = browser.get("movie?act=movielist");
        assertTrue(page.contains("Movies available:"));
        int titles = Integer.parseInt(query("SELECT COUNT(*) FROM FT_MOVIE"));
        // With a gap in the IDs, query returns null for a missing row and the expected text
        // becomes "<br>null", which fails.
        for (int id = 1; id <= titles; id++)
            assertTrue(page.contains("<br>" + query("SELECT Title FROM FT_MOVIE WHERE ID = ?", id)));
    }

    @Test
    public void theaterListOffersEveryTheater() throws Exception
    {
        String page = browser.get("movie?act=theaterlist");
        assertTrue(page.contains("<select name=\"TheaterID\">"));
        assertTrue(page.contains("name=\"Process\" value=\"Search Theater\""));
        int theaters = Integer.parseInt(query("SELECT COUNT(*) FROM FT_THEATER"));
        for (int id = 1; id <= theaters; id++)
            assertTrue(page.contains("value = \"" + id + "\" />" + query("SELECT Name FROM FT_THEATER WHERE ID = ?", id) + "</option>"));
    }

    @Test
    public void searchShowsEachMovieOnceWithItsTimesAndSeats() throws Exception
    {
        // Posting Process with the button's value "Search Theater" is how the search form is
        // submitted.
        String page = browser.post("Process", "Search Theater", "TheaterID", "1");
        assertTrue(page.contains(">Downtown Cinema</td>"));
        // Splitting on the cell text and subtracting one counts its occurrences: one Casablanca
        // cell gives two pieces, and 2 - 1 = 1, so the movie is listed once however many times it
        // plays.
        assertEquals(1, page.split(">Casablanca</td>").length - 1);
        assertTrue(page.contains("href = movie?showing=2>07:45pm</a> <span class = MovieTime>(" + seatsLeft(2) + ")"));
        assertFalse(page.contains("Vertigo"));
        assertTrue(page.contains("&nbsp;&nbsp;</td></tr></table>"));
    }

    @Test
    public void searchShowsSoldOutTimesWithoutLinkAndNoonAndMidnightInTwelveHourForm() throws Exception
    {
        String page = browser.post("Process", "Search Theater", "TheaterID", "1");
        // A sold-out time is shown in a SoldOut span and without a link to its showing.
        assertTrue(page.contains("<span class = \"SoldOut\">02:30pm</span>"));
        assertFalse(page.contains("movie?showing=3>"));
        // Noon prints as 12:00pm and a showing just after midnight as 12:15am, so hours 12 and 0
        // both appear as 12.
        assertTrue(page.contains("movie?showing=1>12:00pm</a>"));
        assertTrue(page.contains("movie?showing=5>12:15am</a>"));
    }

    @Test
    public void searchForATheaterWithoutShowingsShowsNoTable() throws Exception
    {
        // Theater 3 has no showings, so the page keeps the select form but shows no table.
        String page = browser.post("Process", "Search Theater", "TheaterID", "3");
        assertTrue(page.contains("<select name=\"TheaterID\">"));
        assertFalse(page.contains("<table"));
    }

    @Test
    public void showingPageShowsTheShowingAndThePurchaseForm() throws Exception
    {
        String page = browser.get("movie?showing=6");
        assertTrue(page.contains(">Vertigo</td>"));
        assertTrue(page.contains("January 15, 2027 09:30am"));
        assertTrue(page.contains("Playing in Screen A at Riverside Theater"));
        // A running time of 128 minutes prints as 2h 8m.
        assertTrue(page.contains("2h 8m"));
        assertTrue(page.contains("(" + seatsLeft(6) + " Available)"));
        assertTrue(page.contains("name=\"tickets\""));
        // The hidden field carries the showing ID into the Purchase post.
        assertTrue(page.contains("<input type=\"hidden\" name=\"showing\" value=\"6\">"));
    }
}
