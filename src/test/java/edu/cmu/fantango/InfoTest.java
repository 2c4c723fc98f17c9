/*
 * Calls the servlet and the Movie bean directly as plain objects, with no server or HTTP in
 * between.
 */
package edu.cmu.fantango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.fantango.ejb.MovieEJB;
import edu.cmu.fantango.servlet.MovieServlet;

import java.time.LocalTime;

import org.junit.Test;

/** The servlet's description and the Movie bean's time of day. */
public class InfoTest
{
    @Test
    public void servletInfoIsTheCallTextWithAFullStop()
    {
        assertEquals("FanTango movie ticket controller servlet.", new MovieServlet().getServletInfo());
    }

    private static String partOfDay(int hour)
    {
        // Hours 0 to 11 give morning, 12 to 17 afternoon and 18 to 23 evening; for example 17
        // gives afternoon and 18 gives evening.
        return hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
    }

    @Test
    public void movieBeanTellsThePartOfTheDay() throws Exception
    {
        // Reading the hour before and after the call accepts either answer, so a call that crosses
        // an hour, such as 17:59 to 18:00, still passes.
        int before = LocalTime.now().getHour();
        String time = new MovieEJB().getTime();
        int after = LocalTime.now().getHour();
        assertTrue(time, time.equals(partOfDay(before)) || time.equals(partOfDay(after)));
    }
}
