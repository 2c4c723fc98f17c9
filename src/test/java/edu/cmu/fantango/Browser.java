package edu.cmu.fantango;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import edu.cmu.fantango.util.PasswordHash;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** A browser session against the deployed app at localhost:8080/movie/, and the app's database. */
class Browser
{
    private static final String APP = "http://localhost:8080/movie/";
    private static int users;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /** GETs a page of the app, e.g. "movie?act=movielist". */
    String get(String path) throws Exception
    {
        return send(HttpRequest.newBuilder(URI.create(APP + path)).GET());
    }

    /** POSTs a form to the servlet; fields are name, value pairs. */
    String post(String... fields) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], UTF_8))
                .append('=').append(URLEncoder.encode(fields[i + 1], UTF_8));
        return send(HttpRequest.newBuilder(URI.create(APP + "movie"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(BodyPublishers.ofString(body.toString())));
    }

    private String send(HttpRequest.Builder request) throws Exception
    {
        HttpResponse<String> response = client.send(request.build(), BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return response.body();
    }

    /** A username no run has used yet. */
    static String newUsername()
    {
        return "user" + System.currentTimeMillis() + "x" + (++users);
    }

    /** Writes a customer with password secret, hashed as the app does, straight into FT_CUSTOMER. */
    static void addCustomer(String username) throws Exception
    {
        update("INSERT INTO FT_CUSTOMER VALUES (?, ?, 'a@b.org', 'Ann', 'Lee', now(), 1)", username,
                PasswordHash.hash("secret", null));
    }

    /** A new customer, logged in through the login form. */
    static Browser loggedIn(String username) throws Exception
    {
        addCustomer(username);
        Browser browser = new Browser();
        browser.post("Process", "Login", "username", username, "password", "secret");
        return browser;
    }

    /** The seats a showing has left, as the beans compute them. */
    static String seatsLeft(int showing) throws Exception
    {
        return query("SELECT r.Seats - s.Sold FROM FT_SHOWING s, FT_ROOM r WHERE s.RoomID = r.ID AND s.ID = ?", showing);
    }

    /** The first column of the first row, or null when there is none. */
    static String query(String sql, Object... params) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = prepare(conn, sql, params);
             ResultSet result = stmt.executeQuery())
        {
            return result.next() ? result.getString(1) : null;
        }
    }

    static void update(String sql, Object... params) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = prepare(conn, sql, params))
        {
            stmt.executeUpdate();
        }
    }

    private static Connection connect() throws Exception
    {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/FanTango", "fantango", "fantango");
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            stmt.setObject(i + 1, params[i]);
        return stmt;
    }
}
