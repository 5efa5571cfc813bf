/*
 * Runs ListAppsActivity end to end under Robolectric against a small HTTP server that setUp starts
 * on a loopback port, loads from stubs/organizations.txt and names in a system property. Tests
 * sign in through the login dialog and then use waitFor, which alternately advances the main
 * looper and sleeps so worker threads and the server can reply. Dialogs are found through
 * Robolectric's shadows, rows and check boxes through the ListView, and held reads back the
 * whitelists the server keeps in memory to show what the app sent. Any exception a worker thread
 * throws is collected and fails the test in tearDown.
 */
package com.calvilor.pledgewhitelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.calvilor.pledgewhitelist.AppOrderActivityTest.drag;
import static com.calvilor.pledgewhitelist.AppOrderActivityTest.names;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvilor.domain.StaticValueHolder;
import com.calvilor.domain.WhiteListApplication;
import com.calvilor.domain.WhitelistVariables;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import spsedictation.StandInServer;

/**
 * What the launcher screen does, run against the stand-in server with three launchable apps
 * installed: Mail and Notes are on the organization's whitelist, Maps on the Sales department's.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAppsActivityTest {

    /**
     * Created fresh for every test in setUp and stopped in tearDown; its whitelists live in
     * memory, so edits from one test never reach the next.
     */
    StandInServer server;
    /** What the app's worker threads threw: on a device, each would crash the app. */
    List<Throwable> crashes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; port() then reports the real one for the URL.
        server = new StandInServer(0, "stubs/organizations.txt");
        // Points the app at the server just started; tearDown clears the property again.
        System.setProperty(WhitelistVariables.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        // Catches exceptions from any thread that has no handler of its own, such as the app's
        // worker threads, and records them instead of only printing them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(WhitelistVariables.SERVER_URL_PROPERTY);
        // Reset so that threads of later tests do not report into this test's list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Checked last, after the cleanup above, so a failure here still leaves the server stopped
        // and the property cleared.
        assertEquals(List.of(), crashes);
    }

    /** Points the app at a path of the stand-in that answers with an HTML error page. */
    void serveHtmlErrors() {
        // No context of the server matches /none/, so the JDK HttpServer answers every request
        // with its own 404 page rather than XML.
        System.setProperty(WhitelistVariables.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/none/");
    }

    static void install(String packageName, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // No label is set, only name; the tests expect this value back as the app's name.
        info.applicationInfo.name = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A MAIN activity with a LAUNCHER filter makes the package turn up in a query for
        // launchable apps.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper, with the clock, until the app's worker threads have done their part. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each advancing the looper 20 ms and sleeping 10 ms of real time, so
        // about 5 seconds of real waiting in all before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition never came true.
        assertTrue(done.getAsBoolean());
        // One more pass runs what a worker posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static AlertDialog latestAlert() {
        // The most recent AlertDialog, which can also be a ProgressDialog since that class extends
        // AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void signIn(AlertDialog login, String userId, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(userId);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // The positive button is the one labelled with the signin string.
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the launcher and signs in as the data file's administrator. */
    static ListAppsActivity signedIn() throws InterruptedException {
        ListAppsActivity activity = Robolectric.setupActivity(ListAppsActivity.class);
        AlertDialog login = latestAlert();
        signIn(login, "admin", "secret");
        // The adapter is null until the app list has been filled, so both conditions together mark
        // a finished sign-in.
        waitFor(() -> !login.isShowing() && adapter(activity) != null);
        return activity;
    }

    static AppArrayAdapter adapter(ListAppsActivity activity) {
        // Null before the list is filled.
        return (AppArrayAdapter) ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
    }

    static WhiteListApplication app(ListAppsActivity activity, String packageName) {
        for (WhiteListApplication app : adapter(activity).getApplications()) {
            if (packageName.equals(app.getPackageName())) {
                return app;
            }
        }
        throw new AssertionError(packageName + " is not listed");
    }

    /** Clicks a check box of the app's row in the list, as a user would. */
    static void tick(ListAppsActivity activity, String packageName, int checkBoxId) {
        ListView list = activity.findViewById(R.id.listView1);
        // Only rows currently laid out are searched; with three apps all of them have rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.packagename)).getText().toString().equals(packageName)) {
                // performClick runs the box's listeners as a tap would, unlike setting its checked
                // state directly.
                list.getChildAt(i).findViewById(checkBoxId).performClick();
                return;
            }
        }
        throw new AssertionError(packageName + " has no row");
    }

    static List<String> held(StandInServer server, String key) {
        List<String> apps = new ArrayList<>();
        // Each entry is package, app name, order and inter; a key the server does not hold gives
        // null here and fails the loop.
        for (String[] app : server.whitelist(key)) {
            apps.add(String.join(",", app));
        }
        return apps;
    }

    @Test
    public void startShowsSignInAndMenu() {
        ListAppsActivity activity = Robolectric.setupActivity(ListAppsActivity.class);
        AlertDialog login = latestAlert();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.username));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals(activity.getString(R.string.signin), login.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        RoboMenu menu = new RoboMenu(activity);
        // Returning true lets the menu show; both the update and order entries come from it.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.update_whitelist), menu.findItem(R.id.updateWhitelist).getTitle().toString());
        assertNotNull(menu.findItem(R.id.setAppOrder));
    }

    @Test
    public void signInListsInstalledAppsWithTheOrganizationsWhitelist() throws Exception {
        ListAppsActivity activity = signedIn();
        WhiteListApplication mail = app(activity, "com.example.mail");
        WhiteListApplication notes = app(activity, "com.example.notes");
        WhiteListApplication maps = app(activity, "com.example.maps");
        assertEquals("Mail", mail.getName());
        // Org1's saved whitelist holds Mail with interaction and Notes without; Maps is installed
        // but not listed there.
        assertTrue(mail.isSelected() && mail.isInteractionAllowed);
        assertTrue(notes.isSelected() && !notes.isInteractionAllowed);
        assertFalse(maps.isSelected());
        // Mail's row is the first child, and its box shows the ticked state.
        CheckBox mailBox = ((ListView) activity.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.checkBoxSelected);
        assertTrue(mailBox.isChecked());
    }

    @Test
    public void signInErrors() throws Exception {
        ListAppsActivity activity = Robolectric.setupActivity(ListAppsActivity.class);
        AlertDialog login = latestAlert();

        // Empty user ID: a hint, and no request (no wait dialog takes the sign-in dialog's place).
        signIn(login, "", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User ID Required", ((TextView) login.findViewById(R.id.username)).getHint().toString());
        assertSame(login, ShadowDialog.getLatestDialog());

        // Wrong password: the server's message; its OK brings sign-in back.
        signIn(login, "admin", "wrong");
        // The wait dialog is an AlertDialog too: wait past it for the server's message.
        waitFor(() -> latestAlert() != login && !(latestAlert() instanceof ProgressDialog));
        AlertDialog error = latestAlert();
        assertEquals("Wrong user ID or password", shadowOf(error).getMessage().toString());
        // Dismissed first, so that its showing again afterwards proves the OK reopened sign-in.
        login.dismiss();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isShowing());

        // Signed in, but the server holds no such organization: both fetches give errors, the
        // apps are listed all the same, and OK on the whitelist's error closes it.
        ListAppsActivity former = Robolectric.setupActivity(ListAppsActivity.class);
        signIn(latestAlert(), "former", "secret");
        waitFor(() -> adapter(former) != null);
        assertFalse(app(former, "com.example.mail").isSelected());
        // Searched among all shown dialogs, since the departments error, whose message is Unknown
        // organization, can be the latest one.
        Dialog whitelistError = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Unknown organization or department".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                .findFirst().get();
        ((AlertDialog) whitelistError).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A reply that is no XML: the wait dialog goes and sign-in stays.
        serveHtmlErrors();
        // The first activity's sign-in dialog, still open from the OK above.
        signIn(login, "admin", "secret");
        // Taken right after the click, the latest dialog is the wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertTrue(login.isShowing());

        // No server.
        server.stop();
        signIn(login, "admin", "secret");
        waitFor(() -> latestAlert() != error
                && activity.getString(R.string.no_server).equals(shadowOf(latestAlert()).getMessage().toString()));
        assertTrue(login.isShowing());
    }

    @Test
    public void tickingAnAppOrItsInteractionChangesIt() throws Exception {
        ListAppsActivity activity = signedIn();
        tick(activity, "com.example.maps", R.id.checkBoxSelected);
        tick(activity, "com.example.notes", R.id.checkBoxAllowInteraction);
        assertTrue(app(activity, "com.example.maps").isSelected());
        assertTrue(app(activity, "com.example.notes").isInteractionAllowed);
        // Either kind of tick marks the adapter as changed.
        assertTrue(adapter(activity).haveChangesBeenMade);
    }

    @Test
    public void updateWhitelistSendsTheTickedApps() throws Exception {
        ListAppsActivity activity = signedIn();
        tick(activity, "com.example.maps", R.id.checkBoxSelected);
        tick(activity, "com.example.maps", R.id.checkBoxAllowInteraction);
        tick(activity, "com.example.notes", R.id.checkBoxSelected);
        AlertDialog before = latestAlert();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.updateWhitelist));
        waitFor(() -> latestAlert() != before);
        assertEquals(activity.getString(R.string.update_ok), shadowOf(latestAlert()).getMessage().toString());
        // Notes, unticked, is gone; Mail keeps its saved order 2 and Maps, new, gets 0, with
        // interaction 1 from its second tick.
        assertEquals(List.of("com.example.mail,Mail,2,1", "com.example.maps,Maps,0,1"), held(server, "org1"));
        // A successful update clears the changed flag.
        assertFalse(adapter(activity).haveChangesBeenMade);

        // A reply that is no XML ends the save without a crash.
        serveHtmlErrors();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.updateWhitelist));
        // Waits until no UpdateThread is alive; tearDown's crash check then shows it ended without
        // throwing.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ListAppsActivity.UpdateThread));
    }

    @Test
    public void departmentsLoadTheirWhitelistAndAskBeforeDroppingEdits() throws Exception {
        ListAppsActivity activity = signedIn();
        Spinner spinner = activity.findViewById(R.id.spinnerDepartments);
        // All Departments first, then the organization's departments in the server's order.
        assertEquals(3, spinner.getCount());
        assertArrayEquals(new Object[] {"All Departments", "Sales", "Support"},
                new Object[] {spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)});

        AppArrayAdapter organization = adapter(activity);
        spinner.setSelection(1);
        // Choosing a department replaces the adapter, so a new one marks the load as done.
        waitFor(() -> adapter(activity) != organization);
        assertEquals("sales1", adapter(activity).departmentToDisplay.key);
        assertTrue(app(activity, "com.example.maps").isSelected());
        assertFalse(app(activity, "com.example.mail").isSelected());

        // Unsaved edit, then Support: "no" puts the spinner back on Sales and loads nothing.
        tick(activity, "com.example.notes", R.id.checkBoxSelected);
        AppArrayAdapter sales = adapter(activity);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = latestAlert();
        assertEquals("Do you want to save your updates?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, spinner.getSelectedItemPosition());
        // The same adapter object means no load took place.
        assertSame(sales, adapter(activity));

        // "yes" saves the edit to Sales, then shows Support.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two conditions: Support's adapter has arrived, and the Sales list on the server now
        // holds the saved edit.
        waitFor(() -> adapter(activity) != sales && server.whitelist("sales1").size() == 2);
        assertEquals("support2", adapter(activity).departmentToDisplay.key);
        assertFalse(app(activity, "com.example.notes").isSelected());
        // Maps stays as before; Notes, just ticked, is saved with order 0 and interaction 0.
        assertEquals(List.of("com.example.maps,Maps,0,1", "com.example.notes,Notes,0,0"), held(server, "sales1"));
    }

    @Test
    public void appOrderIsDraggedSavedAndSeenAgainAfterReload() throws Exception {
        ListAppsActivity list = signedIn();
        tick(list, "com.example.maps", R.id.checkBoxSelected);
        AppOrderActivity order = openOrder(list);
        // The saved order: Notes 1, Mail 2; Maps, just ticked, 0.
        assertEquals(List.of("Maps", "Notes", "Mail"), names(StaticValueHolder.apps));

        // Mail in slot 2 dragged over Notes in slot 1: the two swap.
        drag(order, 2, 1);
        assertEquals(List.of("Maps", "Mail", "Notes"), names(StaticValueHolder.apps));
        order.onOptionsItemSelected(new RoboMenuItem(R.id.saveAppOrder));
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertTrue(order.isFinishing());

        AlertDialog before = latestAlert();
        // Hands the result to the list screen by hand, which then uploads the new order.
        shadowOf(list).receiveResult(order.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> latestAlert() != before);
        // Orders now follow the list positions 0, 1, 2, while each interaction flag stays as it
        // was.
        assertEquals(List.of("com.example.maps,Maps,0,0", "com.example.mail,Mail,1,1", "com.example.notes,Notes,2,0"),
                held(server, "org1"));

        openOrder(signedIn());
        // A fresh sign-in fetches the saved whitelist and shows the dragged order.
        assertEquals(List.of("Maps", "Mail", "Notes"), names(StaticValueHolder.apps));
    }

    /** Opens the order screen from the menu, as the app does. */
    static AppOrderActivity openOrder(ListAppsActivity list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.setAppOrder));
        // Robolectric records the started activity but does not launch it, so the test builds it
        // from the recorded intent.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AppOrderActivity order = Robolectric.buildActivity(AppOrderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }
}
