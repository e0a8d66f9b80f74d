/*
 * Drives MobileAppServlet through doGet and doPost with Mockito mocks of the request, response and
 * session. The tests check the HTML page, the 404 when the licence lacks mobile, the login
 * redirects, and the extraction of the mobile theme into each tenant's folder. Each test gets a
 * new servlet and a JUnit temporary folder that becomes telnevio.home through a system property.
 * The licence is opened by replacing the servlet's featureManager field through reflection. The
 * theme is supplied as home/themes/mobile.zip, where ThemeAPI reads the current mobile theme.
 */
package org.telnevio.web.mobile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telnevio.engine.session.APISession;

class MobileAppServletTest {

    private static final String CREDENTIALS_MESSAGE = "Unable to log in. Please check your username and password.";
    private static final String MAINTENANCE_MESSAGE = "This service is offline for maintenance. Please try later.";
    /**
     * STYLE and LOGO are the two entry bodies; extracted files are compared with them byte for
     * byte.
     */
    private static final byte[] STYLE = "body { color: red; }".getBytes(StandardCharsets.UTF_8);
    private static final byte[] LOGO = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3 };

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so extracted files never
     * carry over between tests.
     */
    @TempDir
    Path home;

    private MobileAppServlet servlet;
    private HttpServletRequest req;
    private HttpServletResponse resp;
    private HttpSession session;
    private StringWriter body;

    @BeforeEach
    void setUp() throws Exception {
        servlet = new MobileAppServlet();
        servlet.init(mock(ServletConfig.class));
        req = mock(HttpServletRequest.class);
        resp = mock(HttpServletResponse.class);
        session = mock(HttpSession.class);
        body = new StringWriter();
        // The mocked session answers null to getAttribute("apiSession") unless a test stubs it,
        // which the servlet treats as no logged-in engine session.
        when(req.getSession()).thenReturn(session);
        // One PrintWriter for the whole test, written straight into body, so successive requests
        // in one test add to the same text.
        when(resp.getWriter()).thenReturn(new PrintWriter(body));
    }

    @AfterEach
    void clearHome() {
        // The property is global to the JVM; clearing it keeps one test's home from leaking into
        // the next.
        System.clearProperty("telnevio.home");
    }

    /** Opens the licence for this test only, with a FeatureManager of the test's own. */
    private void licenceWithMobile() throws Exception {
        // Without this the servlet keeps its own featureManager, which the 404 test relies on to
        // refuse mobile.
        final Field field = MobileAppServlet.class.getDeclaredField("featureManager");
        field.setAccessible(true);
        field.set(servlet, new FeatureManager() {

            @Override
            public boolean isMobileAvailable() {
                return true;
            }
        });
    }

    /**
     * Re-stubbing replaces the earlier answers, so each call sees only its own tenant and auth;
     * null stands for an absent parameter.
     */
    private void get(final String tenant, final String auth) throws Exception {
        when(req.getParameter("tenant")).thenReturn(tenant);
        when(req.getParameter("auth")).thenReturn(auth);
        servlet.doGet(req, resp);
    }

    private void mobileThemeZipInHome() throws IOException {
        // Sets home first so that ThemeAPI and the tenant theme folder both resolve under the
        // temporary folder.
        System.setProperty("telnevio.home", home.toString());
        Files.createDirectories(home.resolve("themes"));
        try (OutputStream file = Files.newOutputStream(home.resolve("themes/mobile.zip"));
                ZipOutputStream zip = new ZipOutputStream(file)) {
            // Only file entries and no directory entries, so the extractor must make parent
            // folders itself.
            zip.putNextEntry(new ZipEntry("css/style.css"));
            zip.write(STYLE);
            zip.putNextEntry(new ZipEntry("img/logo.png"));
            zip.write(LOGO);
        }
    }

    /**
     * Same layout as getPortalThemeFolder: home/tenants/<tenant>/portal/theme.
     */
    private Path themeFolder(final int tenant) {
        return home.resolve("tenants/" + tenant + "/portal/theme");
    }

    @Test
    void getWritesThePageWithTheTenantInTheLoginActionAndTheThemeLinks() throws Exception {
        licenceWithMobile();

        get("1", null);

        verify(resp).setContentType("text/html");
        verify(resp).setCharacterEncoding("UTF-8");
        verify(resp, never()).sendError(anyInt(), anyString());
        final String page = body.toString();
        // The tenant appears raw in the action and again URL-encoded inside redirectUrl,
        // mobile/?tenant=1#home becoming mobile%2F%3Ftenant%3D1%23home; the page is the failure
        // message.
        assertTrue(page.contains("<form action=\"../loginservice?tenant=1&redirectUrl=mobile%2F%3Ftenant%3D1%23home"
                + "&loginUrl=%2Fmobile%2F%3Fauth%3Dfail\" method=\"POST\""), page);
        assertTrue(page.contains("href=\"../portal/themeResource?theme=mobile&tenant=1&location=css/style.css\""));
        assertTrue(page.contains("src=\"../portal/themeResource?theme=mobile&tenant=1&location=img/logo.png\""));
        assertTrue(page.contains(CREDENTIALS_MESSAGE));
        assertFalse(page.contains(MAINTENANCE_MESSAGE));
        // Whitespace is collapsed so that indentation and line breaks do not matter; the template
        // markup must reach the page unrendered.
        assertTrue(page.replaceAll("\\s+", " ").contains("{% if process == \"performed\" %} {{ _(\"Performed on\") }} :"
                + " {% else %} {{ _(\"Due date\") }} :"));
    }

    @Test
    void getWithoutTenantAndWithPausedAuthCarriesNoTenantAndGivesTheMaintenanceMessage() throws Exception {
        licenceWithMobile();

        get(null, "paused");

        final String page = body.toString();
        // Without a tenant the redirectUrl drops its query, so mobile/#home becomes
        // mobile%2F%23home.
        assertTrue(page.contains("<form action=\"../loginservice?redirectUrl=mobile%2F%23home"
                + "&loginUrl=%2Fmobile%2F%3Fauth%3Dfail\""), page);
        assertTrue(page.contains("href=\"../portal/themeResource?theme=mobile&location=css/style.css\""));
        assertFalse(page.contains("tenant="));
        assertTrue(page.contains(MAINTENANCE_MESSAGE));
        assertFalse(page.contains(CREDENTIALS_MESSAGE));
    }

    @Test
    void getWithoutTheMobileFeatureInTheLicenceAnswers404AndWritesNoMarkup() throws Exception {
        get("1", null);

        verify(resp).sendError(HttpServletResponse.SC_NOT_FOUND, "Page not found");
        assertEquals("", body.toString());
        // The licence check comes before any session use, so a refused request does no theme work.
        verify(req, never()).getSession();
    }

    @Test
    void postRedirectsToTheLoginPageWithAuthFailAndTheTenant() throws Exception {
        when(req.getContextPath()).thenReturn("/app");
        when(req.getParameter("tenant")).thenReturn("1");

        servlet.doPost(req, resp);

        verify(resp).sendRedirect("/app/mobile/login.jsp?auth=fail&tenant=1");
    }

    @Test
    void postInMaintenanceGivesAuthPausedAndEncodesTheTenantAndWithoutTenantAddsNone() throws Exception {
        when(req.getContextPath()).thenReturn("/app");
        // Any value for this attribute switches auth from fail to paused; the tenant a&b is
        // encoded as a%26b.
        when(req.getAttribute("tenantInMaintenanceMessage")).thenReturn("tenantInMaintenanceMessage");
        when(req.getParameter("tenant")).thenReturn("a&b");
        servlet.doPost(req, resp);
        verify(resp).sendRedirect("/app/mobile/login.jsp?auth=paused&tenant=a%26b");

        // Fresh mocks with no tenant and no maintenance attribute give auth=fail, no tenant
        // parameter, and an empty context path.
        final HttpServletRequest noTenant = mock(HttpServletRequest.class);
        final HttpServletResponse noTenantResp = mock(HttpServletResponse.class);
        when(noTenant.getContextPath()).thenReturn("");
        servlet.doPost(noTenant, noTenantResp);
        verify(noTenantResp).sendRedirect("/mobile/login.jsp?auth=fail");
    }

    @Test
    void getExtractsTheMobileThemeIntoTheTenantsOwnPortalThemeFolder() throws Exception {
        licenceWithMobile();
        mobileThemeZipInHome();
        when(session.getAttribute("apiSession")).thenReturn(new APISession());
        // A stale file in tenant 1's folder shows that a request for tenant 2 leaves it alone and
        // a request for tenant 1 overwrites it.
        final Path staleStyle = themeFolder(1).resolve("css/style.css");
        Files.createDirectories(staleStyle.getParent());
        Files.write(staleStyle, "old".getBytes(StandardCharsets.UTF_8));

        get("2", null);

        assertArrayEquals(STYLE, Files.readAllBytes(themeFolder(2).resolve("css/style.css")));
        assertArrayEquals(LOGO, Files.readAllBytes(themeFolder(2).resolve("img/logo.png")));
        assertFalse(Files.exists(themeFolder(1).resolve("img/logo.png")));

        get("1", null);

        assertArrayEquals(STYLE, Files.readAllBytes(staleStyle));
        assertArrayEquals(LOGO, Files.readAllBytes(themeFolder(1).resolve("img/logo.png")));
        assertTrue(body.toString().contains(CREDENTIALS_MESSAGE));
    }

    @Test
    void getExtractsNothingWithoutAnApiSessionOrWithoutATenant() throws Exception {
        licenceWithMobile();
        mobileThemeZipInHome();

        get("1", null);
        // Without an apiSession nothing is extracted, and not even the tenants folder is made.
        assertFalse(Files.exists(home.resolve("tenants")));

        when(session.getAttribute("apiSession")).thenReturn(new APISession());
        get(null, null);
        assertFalse(Files.exists(home.resolve("tenants")));

        // The limit of -1 keeps trailing empty pieces, so pieces minus one counts the occurrences;
        // 2 means both requests wrote a page.
        assertEquals(2, body.toString().split("<!DOCTYPE html>", -1).length - 1);
    }

    @Test
    void getLogsAThemeFailureWithoutHomeOrThemeZipAndStillWritesThePage() throws Exception {
        licenceWithMobile();
        when(session.getAttribute("apiSession")).thenReturn(new APISession());
        final List<LogRecord> records = new ArrayList<>();
        final Handler handler = new Handler() {

            @Override
            public void publish(final LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler listens on the logger named after the servlet class, where the servlet
        // reports theme failures.
        final Logger logger = Logger.getLogger(MobileAppServlet.class.getName());
        logger.addHandler(handler);
        try {
            get("1", null);
            System.setProperty("telnevio.home", home.toString());
            get("1", null);
        } finally {
            // Removed in finally because the logger outlives the test.
            logger.removeHandler(handler);
        }

        assertEquals(2, records.size());
        for (final LogRecord record : records) {
            assertEquals(Level.SEVERE, record.getLevel());
            assertEquals("Error while extracting Mobile Theme for tenant 1", record.getMessage());
        }
        assertEquals(2, body.toString().split("<!DOCTYPE html>", -1).length - 1);
    }

    @Test
    void getWithANonNumericTenantAndAnApiSessionLetsNumberFormatExceptionLeaveAndWritesNoMarkup() throws Exception {
        licenceWithMobile();
        when(session.getAttribute("apiSession")).thenReturn(new APISession());

        // Parsing the tenant happens only when an apiSession is present; the exception is not
        // caught, and the empty body shows that nothing was written before it.
        assertThrows(NumberFormatException.class, () -> get("abc", null));

        assertEquals("", body.toString());
    }

}
