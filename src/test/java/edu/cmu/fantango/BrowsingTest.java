package edu.cmu.fantango;

import static edu.cmu.fantango.Browser.query;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the movie list. */
public class BrowsingTest
{
    private final Browser browser = new Browser();

    @Test
    public void movieListShowsEveryTitle() throws Exception
    {
        String page = browser.get("movie?act=movielist");
        assertTrue(page.contains("Movies available:"));
        int titles = Integer.parseInt(query("SELECT COUNT(*) FROM FT_MOVIE"));
        for (int id = 1; id <= titles; id++)
            assertTrue(page.contains("<br>" + query("SELECT Title FROM FT_MOVIE WHERE ID = ?", id)));
    }
}
