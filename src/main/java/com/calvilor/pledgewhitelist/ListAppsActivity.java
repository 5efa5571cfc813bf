/*
 * Lets an administrator sign in, pick the organization or one of its departments, mark which
 * launchable apps installed on this device are allowed for that scope, and send the list back to a
 * server. onCreate shows a sign-in dialog, and its button starts a LoginThread. That thread signs
 * in, fetches the whitelist for the current scope and fetches the departments once. It then merges
 * the whitelist into the installed apps and posts the display to the UI thread. Changing the
 * spinner runs the same thread for the new scope, first offering to save pending edits. The menu
 * saves through UpdateThread, or hands the selected apps to AppOrderActivity through
 * StaticValueHolder and saves when it returns OK. Each server call is an HTTP GET whose reply is
 * parsed by DomainObject.parseXML.
 */
package com.calvilor.pledgewhitelist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvilor.domain.Department;
import com.calvilor.domain.DepartmentList;
import com.calvilor.domain.DomainObject;
import com.calvilor.domain.ErrorMessage;
import com.calvilor.domain.OrganizationCustomization;
import com.calvilor.domain.StaticValueHolder;
import com.calvilor.domain.User;
import com.calvilor.domain.WhiteListApplication;
import com.calvilor.domain.WhitelistVariables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListAppsActivity extends AppCompatActivity {

	/**
	 * Created when a sign-in is submitted; LoginThread retitles, reshows and dismisses this same
	 * dialog on every later load, so it stays null only until the first attempt.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set to null by LoginThread once sign-in succeeds; the error alert for a failed whitelist
	 * fetch checks for null before reshowing it.
	 */
	private AlertDialog loginDialog;
	/**
	 * Null until a sign-in succeeds; each LoginThread reads it when constructed to decide whether
	 * to sign in again, so later scope switches skip the login request.
	 */
	User user = null;
	/**
	 * Holds the text of the most recent error or message; displayMessage's alert reads it when it
	 * runs.
	 */
	public String messageToDisplay;
	public String titleToDisplay;
	/**
	 * Static and overwritten by every reply parsed in the update, whitelist and department calls;
	 * sendLoginToServer parses into a local of the same name instead.
	 */
	static DomainObject domainObject;
	/**
	 * The whitelist last fetched for the current scope, or null if that fetch failed;
	 * getAllApplications preselects installed apps that match it.
	 */
	public ArrayList<WhiteListApplication> allowedApps = null;
	/**
	 * The merged list of launchable installed apps that LoginThread hands to displayApplications.
	 */
	public ArrayList<WhiteListApplication> installedApps = null;
	/**
	 * Taken from the first whitelist fetched, which is the organization's because no department
	 * can be selected before the spinner is filled.
	 */
	public ArrayList<WhiteListApplication> organizationApps = null;
	/**
	 * Fetched at most once; if the fetch fails it stays null and the next LoginThread tries again.
	 */
	public DepartmentList departmentList = null;
	/**
	 * Null means the whole organization (spinner position 0); otherwise the department whose key
	 * scopes the fetch and save URLs.
	 */
	Department selectedDepartment = null;
	private AppArrayAdapter adapter;
	private ListView lv;
	/**
	 * Spinner position currently loaded; used to ignore reselecting the same entry and to put the
	 * spinner back when the user declines to save.
	 */
	int spinnerSelectedIndex = 0;
	/**
	 * Request code matched in onActivityResult for the app-order screen.
	 */
	int APP_ORDER_RESULT = 1;

	/**
	 * Only the layout and the sign-in dialog are set up here; nothing loads until the dialog's
	 * button starts a LoginThread.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_apps);
		lv = (ListView) findViewById(R.id.listView1);
		// The empty view shows while the list has no adapter or no rows, e.g. before the first
		// load completes.
		lv.setEmptyView(findViewById(R.id.empty));
		if (user == null) {
			loginDialog = createLoginDialog();
			loginDialog.show();
		}
	}

	/**
	 * Get list of the launchable applications installed on the device
	 *
	 */
	private ArrayList<WhiteListApplication> getAllApplications() {

		// Runs on LoginThread after allowedApps has been fetched, since the matching below reads
		// that field.
		ArrayList<WhiteListApplication> applications = new ArrayList<WhiteListApplication>();
		PackageManager pm = this.getPackageManager();

		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo appInfo: packages) {
			// Only packages with a launch intent are kept, so apps that cannot be started from a
			// launcher never appear in the list.
			if (this.getPackageManager().getLaunchIntentForPackage(appInfo.packageName) != null) {
				String label = (String) pm.getApplicationLabel(appInfo);
				Drawable icon = null;
				try {
					// If the package cannot be found the icon stays null and the app is still
					// listed.
					icon = this.getPackageManager().getApplicationIcon(appInfo.packageName);
				} catch (PackageManager.NameNotFoundException e) {
				}
				WhiteListApplication newApp = new WhiteListApplication(label, appInfo.packageName, icon);
				// A failed whitelist fetch leaves allowedApps null, and every installed app then
				// starts unselected.
				if (allowedApps != null) {
					// Every allowed entry is compared, so if two entries share a package the later
					// one's flag and order win.
					for (WhiteListApplication whApp : allowedApps) {
						// An installed app whose package is on the allowed list starts out
						// selected and keeps that entry's interaction flag and order.
						if (newApp.hasSamePackageName(whApp)) {
							newApp.setSelected(true);
							newApp.isInteractionAllowed = whApp.isInteractionAllowed;
							newApp.appOrder = whApp.appOrder;
						}
					}
				}
				applications.add(newApp);
			}
		}
		return applications;
	}

	/**
	 * Display the departments returned from the server
	 * @param list DepartmentList
	 */
	private void displayDepartments(DepartmentList list) {

		Spinner s = (Spinner) findViewById(R.id.spinnerDepartments);
		// Spinner entry 0 is the organization-wide choice and department i sits at position i + 1.
		// With three departments there are four entries, and position 2 maps to
		// departmentList.get(1) in displayAppsForDepartmentOrOrg.
		final String[] depts = list.toStringArray();
		String[] deptsPlusAll = new String[depts.length + 1];
		deptsPlusAll[0] = "All Departments";
		for (int i = 0; i < depts.length; i++) {
			deptsPlusAll[i + 1] = depts[i];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, deptsPlusAll);
		s.setAdapter(adapter);
		// The spinner reports position 0 when first laid out; that equals spinnerSelectedIndex, so
		// it loads nothing.
		s.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						lv = (ListView) findViewById(R.id.listView1);
						AppArrayAdapter adapter = (AppArrayAdapter) lv.getAdapter();
						// Moving to another entry with unsaved edits asks first, and the edits are
						// saved under the scope the current adapter was built for. Reselecting the
						// same entry does nothing.
						if (adapter.haveChangesBeenMade && position != spinnerSelectedIndex)
							confirmChanges(position, adapter.departmentToDisplay);
						else if(spinnerSelectedIndex != position)
							displayAppsForDepartmentOrOrg(position);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);
	}

	/**
	 * Get the White Listed apps for the selected department or org and display
	 * in the list view
	 * @param spinnerSelectedIndex index of the selected spinner entry, 0 for all departments
	 */
	public void displayAppsForDepartmentOrOrg(int spinnerSelectedIndex) {
		// Recorded before the thread starts, so a later "no" in confirmChanges restores the
		// spinner to this position.
		this.spinnerSelectedIndex = spinnerSelectedIndex;
		if (spinnerSelectedIndex > 0) {
			selectedDepartment = this.departmentList.get(spinnerSelectedIndex - 1);
		} else {
			selectedDepartment = null;
		}

		// With user and departmentList already set, this thread skips sign-in and the department
		// fetch and only refetches the whitelist for the new scope.
		new LoginThread().start();
	}

	/**
	 * The save and the load for the new scope run on separate threads started back to back, so
	 * their replies may arrive in either order.
	 */
	private void confirmChanges(final int selectedIndex, final Department selectedDepartmentToUpdate) {
		new AlertDialog.Builder(this)
				.setMessage("Do you want to save your updates?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateWhiteListAppsOnServer(selectedDepartmentToUpdate);
						displayAppsForDepartmentOrOrg(selectedIndex);
						dialog.cancel();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Spinner spinner = (Spinner)findViewById(R.id.spinnerDepartments);
						// spinnerSelectedIndex still holds the old position here, so restoring it
						// makes the listener see an unchanged index and reload nothing; the
						// pending edits stay in the adapter.
						spinner.setSelection(ListAppsActivity.this.spinnerSelectedIndex);
						dialog.cancel();
					}
				})
				.show();
	}

	/**
	 * Display the application icons/names using a custom adapter.
	 */
	private void displayApplications(ArrayList<WhiteListApplication> applications, Department dept) {

		// Shown and dismissed within this one UI-thread call, around filling and sorting the
		// adapter.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(getString(R.string.applist_wait));
		dialog.show();

			try {
				lv = (ListView) findViewById(R.id.listView1);
				// Each load replaces the adapter, and the field adapter is what the menu actions
				// and saves read from.
				adapter = new AppArrayAdapter(getApplicationContext(), R.layout.listitem_app, selectedDepartment);
				if (applications != null) {
					for (WhiteListApplication app : applications) {
						adapter.add(app);
					}
				}
				// sort the list
				adapter.sortList();
				lv.setAdapter(adapter);
			} catch (Exception e) {
			} finally {
				// Dismissed in finally, so an exception while filling the list does not leave the
				// dialog up.
				dialog.dismiss();
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.whitelist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.updateWhitelist:
				// do update
				ArrayList<WhiteListApplication> allowedApps = adapter.getSelectedApplications();
				new UpdateThread(allowedApps, selectedDepartment).start();
				return true;
			case R.id.setAppOrder:
				// The selected apps are sorted by WhiteListApplication's own ordering and passed
				// to AppOrderActivity through a static holder rather than the intent.
				StaticValueHolder.apps = adapter.getSelectedApplications();
				Collections.sort(StaticValueHolder.apps);
				Intent intent = new Intent(ListAppsActivity.this, AppOrderActivity.class);
				// The outcome comes back through onActivityResult with this request code.
				startActivityForResult(intent, APP_ORDER_RESULT);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Get the apps from the adapter and update the server
	 * @param selectedDepartmentToUpdate Department selected in update dialog
	 */
	private void updateWhiteListAppsOnServer(Department selectedDepartmentToUpdate) {

		// The snapshot is taken now from the adapter still on screen, before the load for the
		// newly chosen scope replaces it.
		ArrayList<WhiteListApplication> allowedApps = adapter.getSelectedApplications();
		new UpdateThread(allowedApps, selectedDepartmentToUpdate).start();
	}

	/**
	 * Create the login modal dialog
	 * @return the dialog
	 */
	private AlertDialog createLoginDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		// Not cancelable, so the dialog can only be left by a successful sign-in.
		builder.setTitle(R.string.signin_title).setCancelable(false);
		builder.setView(inflater.inflate(R.layout.login_dialog, null))
				.setPositiveButton(R.string.signin, null);
		loginDialog = builder.create();
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						TextView tvUserName = (TextView) loginDialog.findViewById(R.id.username);
						TextView tvPassword = (TextView) loginDialog.findViewById(R.id.password);
						// Only the user ID is required; an empty password is still sent.
						if (tvUserName.getText().length() == 0) {
							tvUserName.setHint("User ID Required");
							try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								// Failure to play the notification sound is ignored; the hint
								// alone still prompts the user.
								r.play();
							} catch (Exception e) {
							}
						} else {
							// Kept in a field so LoginThread can retitle and dismiss it once the
							// request finishes.
							progressDialog = new ProgressDialog(ListAppsActivity.this);
							progressDialog.setMessage(getString(R.string.signin_wait));
							progressDialog.show();
							new LoginThread(tvUserName.getText().toString(), tvPassword.getText().toString()).start();
						}
					}
				});
			}
		});
		return loginDialog;
	}

	/**
	 * The off-thread call to make the http request
	 *
	 * @return the signed in User, or null on failure
	 */
	public User sendLoginToServer(String userid, String password) {

		// The whole reply is read into this buffer; an empty buffer after the try means no reply
		// was received.
		StringBuffer strResponse = new StringBuffer("");
		BufferedReader rd = null;

		try {

			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			String url = createLoginURL(userid, password);
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);

			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			char[] cbuf = new char[2048];
			int rlen;
			// Reads 2048 characters at a time until read returns -1 at end of stream.
			while( (rlen = rd.read(cbuf, 0, cbuf.length)) > 0) {
				strResponse.append(cbuf, 0, rlen);
			}

			rd.close();

		} catch (URISyntaxException e) {

		} catch (IOException e) {
			// An I/O failure shows its message, and since nothing was read the no-server error is
			// then shown as well, giving two alerts for one failure.
			displayError(e.getMessage());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}

		if (strResponse.length() == 0) {
			// No server
			displayError(getString(R.string.no_server));
			return null;
		}
		// Parsed into a local, so this reply does not overwrite the static domainObject.
		DomainObject domainObject = DomainObject.parseXML(strResponse.toString());
		if (domainObject == null) {
			// A reply that is not XML the app knows: no user
			return null;
		}
		if (domainObject.isErrorMessage()) {
			// The alert reads messageToDisplay when it runs, not the message as it was at this
			// point.
			messageToDisplay = ((ErrorMessage) domainObject).message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ListAppsActivity.this);
					builder.setMessage(messageToDisplay);
					builder.setTitle("Error Message");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK reshows the sign-in dialog so the user can try again; LoginThread
							// sees a null user and only dismisses the progress dialog.
							loginDialog.show();
						}
					});
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

		} else if (domainObject.isUser()) {
			return ((User) domainObject);
		}
		// Any other reply type, or an error reply, yields null, so LoginThread treats it as a
		// failed sign-in.
		return null;
	}

	/**
	 * Runs on an UpdateThread. Errors are shown as alerts; a User reply counts as a successful
	 * save.
	 */
	public void updateWhiteListAppsToServer(ArrayList<WhiteListApplication> allowedApps, Department selectedDepartmentToUpdate) {

		StringBuffer strResponse = new StringBuffer("");
		BufferedReader rd = null;

		try {

			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();

			// createUpdateWhiteListURL can throw UnsupportedEncodingException, which the catch-all
			// below reports like any other failure.
			String url = createUpdateWhiteListURL(allowedApps, selectedDepartmentToUpdate);
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);

			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			char[] cbuf = new char[2048];
			int rlen;
			while( (rlen = rd.read(cbuf, 0, cbuf.length)) > 0) {
				strResponse.append(cbuf, 0, rlen);
			}

			rd.close();

		} catch ( Exception e) {
			displayError(e.getMessage());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}

		// Returns silently; any exception has already been shown by the catch block.
		if (strResponse.length() == 0) {
			// No server and no text is returned
			return ;
		}
		domainObject = DomainObject.parseXML(strResponse.toString());
		if (domainObject == null) {
			// A reply that is not XML the app knows: nothing is shown
			return ;
		}
		if (domainObject.isErrorMessage()) {
			displayError(((ErrorMessage) domainObject).message);
		} else if (domainObject.isUser()) { // saves send back User on success

			((AppArrayAdapter) lv.getAdapter()).haveChangesBeenMade = false;
			displayMessage(getString(R.string.update_ok_title), getString(R.string.update_ok));
		}
	}

	/**
	 * Scope comes from selectedDepartment, falling back to user.adminOrgKey when it is null. An
	 * organization customization reply yields its whiteListApps, and any other outcome yields
	 * null.
	 */
	public ArrayList<WhiteListApplication> getWhitelistAppsFromServer(User user) {
		StringBuffer strResponse = new StringBuffer("");
		BufferedReader rd = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			String url = createGetWhiteListAppsURL();
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);

			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			char[] cbuf = new char[2048];
			int rlen;
			while( (rlen = rd.read(cbuf, 0, cbuf.length)) > 0) {
				strResponse.append(cbuf, 0, rlen);
			}

			rd.close();
		} catch (URISyntaxException e) {
		} catch (IOException e) {
			displayError(e.getMessage());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}
		domainObject = DomainObject.parseXML(strResponse.toString());
		if (domainObject == null) {
			// No server and no text is returned - return null
			return null;
		}
		// Once signed in, the sign-in dialog is gone and OK only closes the alert.
		if (domainObject.isErrorMessage()) {
			// The message is taken now, as the next reply replaces domainObject before the alert
			// is built.
			final String message = ((ErrorMessage) domainObject).message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ListAppsActivity.this);
					builder.setMessage(message);
					builder.setTitle("Error Message");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Once signed in, the sign-in dialog is gone and OK only closes the alert.
							if (loginDialog != null)
								loginDialog.show();
						}
					});
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

		} else if (domainObject.isOrganizationCustomization()) {
			// Only this reply type yields a list; an error or any other type leaves allowedApps
			// null, so nothing is preselected.
			return ((OrganizationCustomization) domainObject).whiteListApps;
		}
		return null;
	}

	/**
	 * An error reply is shown and null returned, which leaves departmentList null so the next
	 * LoginThread fetches again.
	 */
	public DepartmentList getDepartmentsFromServer(User user) {
		StringBuffer strResponse = new StringBuffer("");
		BufferedReader rd = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			String url = createGetDepartmentsURL(user);
			httpGet.setURI(new URI(url));
			HttpResponse response = client.execute(httpGet);

			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			char[] cbuf = new char[2048];
			int rlen;
			while( (rlen = rd.read(cbuf, 0, cbuf.length)) > 0) {
				strResponse.append(cbuf, 0, rlen);
			}

			rd.close();
		} catch (URISyntaxException e) {
		} catch (IOException e) {
			displayError(e.getMessage());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}
		domainObject = DomainObject.parseXML(strResponse.toString());
		if (domainObject == null) {
			// No server and no text is returned - return null
			return null;
		}
		if (domainObject.isErrorMessage()) {
			displayError(((ErrorMessage) domainObject).message);
		} else if (domainObject.isDepartmentList()) {
			return ((DepartmentList) domainObject);
		}
		return null;
	}



	/**
	 * Does all loading for the current scope off the UI thread and posts each display step back
	 * with runOnUiThread. Which steps run is fixed by the fields' state when the thread is
	 * constructed.
	 */
	class LoginThread extends Thread {

		boolean loginUser = true;
		boolean getDepartmentList = true;
		String userid = null;
		String password = null;

		public LoginThread() {
			// Sign-in only happens while no user is held; a thread created for a spinner change
			// reuses the existing user.
			loginUser = (user == null);
			// Departments are fetched only while none are held, so the spinner is filled once.
			getDepartmentList = departmentList == null;
		}

		/**
		 * The credentials are only used when loginUser is true.
		 */
		public LoginThread(String userid, String password) {
			this();
			this.userid = userid;
			this.password = password;
		}

		public void run() {
			if (loginUser)
				user = sendLoginToServer(userid, password);
			// On a failed sign-in everything below is skipped and only the progress dialog is
			// dismissed, leaving the sign-in dialog open for another try.
			if (user != null) {
				if (loginDialog != null)
					loginDialog.dismiss();
				// Null marks the session as signed in for the error callback in
				// getWhitelistAppsFromServer.
				loginDialog = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.setMessage(getString(R.string.applist_wait));
							// On loads after the first, this reshows the dialog dismissed at the
							// end of the previous load.
							if (!progressDialog.isShowing())
								progressDialog.show();
						}
					}
				});
				allowedApps = getWhitelistAppsFromServer(user);
				if (organizationApps == null)
					organizationApps = allowedApps;
				else if (selectedDepartment != null && !selectedDepartment.hasAllowedApps())
					selectedDepartment.allowedApps = allowedApps;
				if(getDepartmentList)
					departmentList = getDepartmentsFromServer(user);
				// Must follow the whitelist fetch, because getAllApplications reads allowedApps to
				// preselect rows.
				installedApps = getAllApplications();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed department fetch leaves the spinner without departments.
						if(getDepartmentList && departmentList != null)
							displayDepartments(departmentList);
						// selectedDepartment is read when this runnable runs on the UI thread.
						displayApplications(installedApps, selectedDepartment);
					}
				});
			}
			// Reached whether or not sign-in succeeded, so a failed attempt also closes the
			// progress dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Carries a snapshot of the apps and the scope to save; a null department saves for the
	 * organization.
	 */
	class UpdateThread extends Thread {
		ArrayList<WhiteListApplication> apps;
		Department selectedDepartmentToUpdate = null;

		public UpdateThread(ArrayList<WhiteListApplication> apps, Department selectedDepartmentToUpdate) {
			this.selectedDepartmentToUpdate = selectedDepartmentToUpdate;
			this.apps = apps;
		}
		public void run() {

			updateWhiteListAppsToServer(apps, selectedDepartmentToUpdate);

		}
	}

	private void displayError(final String message) {

		// The message is also kept in a field, but the alert shows its own, so that two errors in
		// quick succession each keep theirs. The alert can be cancelled and has no follow-up action.
		messageToDisplay = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ListAppsActivity.this);
				builder.setMessage(message);
				builder.setTitle("Error Message");
				builder.setPositiveButton("OK", null);
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * The alert reads messageToDisplay and titleToDisplay when it runs on the UI thread, not the
	 * arguments.
	 */
	private void displayMessage(final String title, String message) {

		messageToDisplay = message;
		titleToDisplay = title;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ListAppsActivity.this);
				builder.setMessage(messageToDisplay);
				builder.setTitle(titleToDisplay);
				builder.setPositiveButton("OK", null);
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private String createLoginURL(String userid, String password) {
		String url = WhitelistVariables.getServerURL();

		try {
			url = url + "spsedictation/LoginServlet?dswu=";
			// The user ID and password each go through Encrypter.encryptString and are then
			// URL-encoded as UTF-8.
			url = url + URLEncoder.encode(Encrypter.encryptString(userid), "utf-8");
			url = url + "&rpctr=" ;
			url = url + URLEncoder.encode(Encrypter.encryptString(password), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			// should never get this
		}

		// These two values are passed through Encrypter.encryptString but, unlike the credentials,
		// are not URL-encoded.
		url += "&ignore=";
		url += Encrypter.encryptString("1");

		String admin = "1";
		url += "&adminLogon=" ;
		url += Encrypter.encryptString(admin);
		return url;

	}

	/**
	 * Apps are numbered from 1. With two apps, the first allowing interaction with appOrder 0 and
	 * the second not, the query gets pk1, ap1, inter1, order1, then pk2, ap2, order2. A missing
	 * inter parameter means interaction is not allowed, and an empty list sends only tu and the
	 * scope key.
	 */
	private String createUpdateWhiteListURL(ArrayList<WhiteListApplication> apps, Department selectedDepartmentToUpdate) throws UnsupportedEncodingException {

		String baseURL = WhitelistVariables.getServerURL();
		StringBuilder builder = new StringBuilder();
		builder.append(baseURL);
		builder.append("spsedictation/ArchiveSMSServlet?tu=");
		builder.append(Encrypter.encryptString("updwhite"));
		// A department key scopes the save to that department; otherwise the signed-in user's
		// adminOrgKey scopes it to the organization.
		if (selectedDepartmentToUpdate != null) {
			builder.append("&deptKey=");
			builder.append(Encrypter.encryptString(selectedDepartmentToUpdate.key));
		} else {
			builder.append("&orgKey=");
			builder.append(Encrypter.encryptString(user.adminOrgKey));
		}

		int i = 1;

		for (WhiteListApplication wl : apps) {
			builder.append("&pk");
			builder.append(i);
			builder.append("=");
			builder.append(URLEncoder.encode(Encrypter.encryptString(wl.getPackageName()), "utf-8"));
			builder.append("&ap");
			builder.append(i);
			builder.append("=");
			builder.append(URLEncoder.encode(Encrypter.encryptString(wl.getName()), "utf-8"));
			if(wl.isInteractionAllowed) {
				builder.append("&inter");
				builder.append(i);
				builder.append("=");
				// The value sent when interaction is allowed is the string "1" passed through
				// Encrypter.encryptString.
				builder.append(URLEncoder.encode(Encrypter.encryptString("1"), "utf-8"));
			}
			builder.append("&order");
			builder.append(i);
			builder.append("=");
			// appOrder is sent as its decimal string, passed through Encrypter.encryptString and
			// URL-encoded.
			builder.append(URLEncoder.encode(Encrypter.encryptString(String.valueOf(wl.appOrder)), "utf-8"));
			i++;
		}
		return builder.toString();

	}

	/**
	 * Uses the same scope rule as the save URL, but reads the selectedDepartment field rather than
	 * a parameter.
	 */
	private String createGetWhiteListAppsURL() throws UnsupportedEncodingException {

		String baseURL = WhitelistVariables.getServerURL();
		StringBuilder builder = new StringBuilder();
		builder.append(baseURL);
		builder.append("spsedictation/ArchiveSMSServlet?tu=");
		builder.append(Encrypter.encryptString("getorg"));
		builder.append("&innov=");
		builder.append(Encrypter.encryptString("i"));
		if(selectedDepartment != null) {
			builder.append("&deptKey=");
			builder.append(Encrypter.encryptString(selectedDepartment.key));
		}else{
			builder.append("&orgKey=");
			builder.append(Encrypter.encryptString(user.adminOrgKey));
		}
		return builder.toString();
	}

	/**
	 * Departments are always requested for the signed-in user's adminOrgKey.
	 */
	private String createGetDepartmentsURL(User user) throws UnsupportedEncodingException {

		String baseURL = WhitelistVariables.getServerURL();
		StringBuilder builder = new StringBuilder();
		builder.append(baseURL);
		builder.append("spsedictation/GetDepartmentsServlet?orgKey=");
		builder.append(Encrypter.encryptString(user.adminOrgKey));
		return builder.toString();
	}
	/**
	 * After the AppOrderActivity returns, need to resave the order
	 * @param requestCode request code passed to startActivityForResult
	 * @param resultCode result code returned by the activity
	 * @param data result data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == APP_ORDER_RESULT) {
			// Only an OK result saves; it sends whatever list StaticValueHolder.apps holds on
			// return, for the scope now selected.
			if (resultCode == RESULT_OK) {
				// save the changes to the server
				new UpdateThread(StaticValueHolder.apps, selectedDepartment).start();
			}
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

}
