/*
 * Launch screen. On a first run (isFirstRun missing or true) it only opens PrivacyPolicyActivity
 * and finishes. Otherwise it shows a grid of apps listed by a remote endpoint, where tapping a
 * cell opens that app's store page, plus buttons to continue to MainActivity or rate the app. The
 * app list is cached in SharedPreferences with the day it was fetched: loadCachedApps reuses it on
 * the same day, and otherwise fetchApps downloads it, stores it together with any app_info object
 * and fills appList. After a fetch, checkAppVersion reads the stored app_info and may offer an
 * alternative app or an update. When no Firebase instance token is stored yet, onCreate requests
 * one and saves it under TOKEN_KEY.
 */
package com.pelrorex.livecricketbettingg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.pelrorex.livecricketbettingg.util.MenuActions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    private AppListAdapter adapter;
    private List<AppInfo> appList = new ArrayList<AppInfo>();
    ProgressBar appLoader;
    GridView appGrid;
    /**
     * Set in onCreate to this app's package name and passed to openStorePage by the update dialog.
     */
    String update_url = "";
    String selectedPackage;
    String app_key = "";
    /**
     * Base of the app-list request: fetchApps adds three encoded path segments to it and then
     * appends ".json".
     */
    public static String apiUrl = "http://api.provider.example/admin/api/getAllApplications/";
    public static String supportEmail = "developer@mail.example";
    /**
     * Preference keys. dateKey holds the formatted day of the last fetch, appDataKey the raw apps
     * JSON array, and appInfoKey the app_info object as a string.
     */
    public static String dateKey = "date";
    public static String appDataKey = "appData";
    public static String appInfoKey = "appInfo";
    Button startButton;
    Button rateButton;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String cachedAppData;
    JSONObject appInfo;
    Intent intent;
    MenuActions appActions;
    /**
     * Created in onCreate with Volley.newRequestQueue and used for the app-list request. It is
     * separate from the queue VolleySingleton builds for icons.
     */
    RequestQueue requestQueue;

    /**
     * Process-wide holder of a RequestQueue and an ImageLoader, used by AppListAdapter to load
     * icons. The first getInstance call fixes the context; later calls ignore their argument.
     */
    public static class VolleySingleton {
        private static VolleySingleton instance;
        private RequestQueue requestQueue;
        private ImageLoader imageLoader;
        private VolleySingleton(Context context) {
            // appContext must be set before getRequestQueue runs, because that method reads its
            // cache directory.
            appContext = context;
            requestQueue = getRequestQueue();
            imageLoader = new ImageLoader(requestQueue,
                    new ImageLoader.ImageCache() {
                        // LruCache with a maximum of 20. Since sizeOf is not overridden, each
                        // bitmap counts as one, so at most 20 bitmaps stay in memory and the least
                        // recently used is evicted first.
                        private final LruCache<String, Bitmap>
                                cache = new LruCache<String, Bitmap>(20);
                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }

        /**
         * Synchronized so that two callers racing on the first call still create only one
         * instance.
         */
        public static synchronized VolleySingleton getInstance(Context context) {
            if (instance == null) {
                instance = new VolleySingleton(context);
            }
            return instance;
        }

        private static Context appContext;

        /**
         * Builds the queue lazily on first use, with a disk cache of 10 * 1024 * 1024 = 10,485,760
         * bytes in the cache directory and an HttpURLConnection-based network, then starts it.
         * Later calls return the same queue.
         */
        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                DiskBasedCache
                        cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024);
                BasicNetwork network = new BasicNetwork(new HurlStack());
                requestQueue = new RequestQueue(cache, network);
                requestQueue.start();
            }
            return requestQueue;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }

    /**
     * Holds one grid entry: name and icon fill the grid cell, and packageName is the store page
     * opened on tap.
     */
    public class AppInfo {
        private String name, packageName;
        private String icon;
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    // Uses the app list cached today, otherwise loads it from the server
    private void loadCachedApps()
    {
        // The stored date is compared as a string with today formatted in the default locale's
        // date style. A value saved on an earlier day, or under a different locale format, never
        // matches, so fetchApps runs.
        String cachedDate = prefs.getString(dateKey, null);
        DateFormat df = DateFormat.getDateInstance();
        String currentDate = df.format(new Date());
        if(cachedDate != null && cachedDate.equals(currentDate))
        {
            appLoader.setVisibility(View.GONE);
            cachedAppData = prefs.getString(appDataKey, null);
            // An empty stored string skips parsing and fetches again.
            if(cachedAppData.length() > 0)
            {
                try
                {
                    JSONArray appsArray = new JSONArray(cachedAppData);
                    for(int i = 0; i < appsArray.length(); i++)
                    {
                        JSONObject app = appsArray.getJSONObject(i);
                        // An empty entry, or an entry with an empty Application object, makes the
                        // cache unusable: entries already added are dropped and the list is
                        // fetched again.
                        if(app.length() <= 0)
                        {
                            appList.clear();
                            fetchApps();
                            return;
                        }
                        app = app.getJSONObject("Application");
                        if(app.length() <= 0)
                        {
                            appList.clear();
                            fetchApps();
                            return;
                        }
                        AppInfo apps = new AppInfo();
                        apps.setName(app.getString("name"));
                        apps.setIcon(app.getString("icon"));
                        apps.setPackageName(app.getString("package_name"));
                        appList.add(apps);
                    }
                }
                catch(JSONException e)
                {
                    // For malformed cached JSON, both keys are removed (putString with null) and
                    // committed before fetching, so the next start does not reuse the same data.
                    prefsEditor.putString(appDataKey, null);
                    prefsEditor.putString(dateKey, null);
                    prefsEditor.commit();
                    appList.clear();
                    fetchApps();
                }
            }
            else
            {
                fetchApps();
            }
        }
        else
        {
            fetchApps();
        }
    }

    private void fetchApps()
    {
        // The path segments are the package name, supportEmail and MenuActions' app-list
        // parameter, in that order.
        String api_url = Uri.parse(apiUrl).buildUpon().appendPath(Uri.encode(appActions.getAppPackageName()))
                .appendPath(Uri.encode(supportEmail)).appendPath(Uri.encode(appActions.getAppListParam())).build().toString();
        // ".json" is appended to the finished string, so it joins the last path segment.
        api_url = api_url + ".json";
        Log.d("api_url", api_url);
        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET, api_url, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        appLoader.setVisibility(View.GONE);
                        try {
                            // A "fail" status or an empty apps array returns early. Cache and list
                            // stay untouched, and the adapter update and checkAppVersion at the
                            // end are skipped as well.
                            if(response.getString("status").equals("fail"))
                            {
                                return;
                            }

                            JSONArray appsArray = response.getJSONArray("apps");
                            if(appsArray.length() <= 0)
                            {
                                return;
                            }
                            // app_info is optional. When it is absent, the previously stored
                            // appInfoKey value stays, and checkAppVersion reads that older value.
                            if(response.has("app_info"))
                            {
                                appInfo = response.getJSONObject("app_info");
                                prefsEditor.putString(appInfoKey, appInfo.toString());
                            }

                            DateFormat df = DateFormat.getDateInstance();
                            String currentDate = df.format(new Date());
                            // commit writes synchronously before the entries are parsed, so the
                            // array is cached for the rest of the day even if parsing fails below.
                            prefsEditor.putString(appDataKey, appsArray.toString());
                            prefsEditor.putString(dateKey, currentDate);
                            prefsEditor.commit();

                            // Entries go into appList, the list the adapter holds. A JSONException
                            // partway through keeps the earlier entries, and execution still
                            // reaches the adapter update after the catch.
                            for(int i=0; i<appsArray.length(); i++)
                            {
                                JSONObject app = appsArray.getJSONObject(i);
                                app = app.getJSONObject("Application");
                                AppInfo apps = new AppInfo();
                                apps.setName(app.getString("name"));
                                apps.setIcon(app.getString("icon"));
                                apps.setPackageName(app.getString("package_name"));
                                appList.add(apps);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        checkAppVersion();
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        appLoader.setVisibility(View.GONE);
                    }
                });
        // Uses the activity's requestQueue, which onCreate creates before loadCachedApps can call
        // this method.
        requestQueue.add(jsonRequest);
    }

    // Offers an alternative app if one is set, otherwise an update when a newer version code is published
    private void checkAppVersion()
    {
        try {
            // Reads app_info from preferences rather than from the appInfo field, so it works on
            // whatever the last fetch stored. A missing or empty value shows no dialog.
            String appInfoStr = prefs.getString(appInfoKey, null);
            if(appInfoStr != null && !appInfoStr.equals(""))
            {
                JSONObject appInfo = new JSONObject(appInfoStr);
                // extra_settings, current_version_code, alternative_package and
                // alternative_message are all required. Any missing key throws, and the exception
                // is only printed, so no dialog appears.
                final JSONObject extraSettings = appInfo.getJSONObject("extra_settings");
                String currentVersionCode = appInfo.getString("current_version_code");
                final String alternative_package = appInfo.getString("alternative_package");
                String alternative_message = appInfo.getString("alternative_message");
                AlertDialog dialog;

                // An empty string or the text "null" counts as no alternative package.
                if(alternative_package != null && !alternative_package.equals("") && !alternative_package.equals("null"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(extraSettings.getString("app_removal_title"));
                    builder.setMessage(alternative_message);
                    // The dialog cannot be cancelled by Back or an outside tap, so only its two
                    // buttons dismiss it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            appActions.openStorePage(alternative_package);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
                else if(!currentVersionCode.equals("") && !currentVersionCode.equals(null) && !currentVersionCode.equals("null"))
                {
                    // The version code text is parsed as an int and compared with 4: "7" shows the
                    // update dialog, while "4" or "3" show nothing.
                    if(Integer.parseInt(currentVersionCode) > 4)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(extraSettings.getString("app_update_title"));
                        builder.setMessage(extraSettings.getString("app_update_message"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // update_url holds this app's package name, so Update opens this
                                // app's own store page.
                                appActions.openStorePage(update_url);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over appList, shared by reference. getView reuses convertView when one is given and
     * loads each icon URL through the ImageLoader shared by VolleySingleton.
     */
    public class AppListAdapter extends BaseAdapter {
        private Activity activity;
        private List<AppInfo> apps;
        private LayoutInflater inflater;
        ImageLoader imageLoader;
        public AppListAdapter(Activity activity, List<AppInfo> apps) {
            this.activity = activity;
            this.apps = apps;
            imageLoader = VolleySingleton.getInstance(activity.getApplicationContext()).getImageLoader();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int location) {
            return apps.get(location);
        }

        @Override
        public long getItemId(int position) {
            // An item's id is simply its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is obtained on the first getView call and kept for later calls.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.app_list, null);
            // The constructor already sets imageLoader, so this only matters if it was null.
            if (imageLoader == null)
                imageLoader = VolleySingleton.getInstance(activity.getApplicationContext()).getImageLoader();
            NetworkImageView thumbNail = (NetworkImageView) convertView
                    .findViewById(R.id.thumbnail);
            TextView name = (TextView) convertView.findViewById(R.id.title);
            AppInfo app = apps.get(position);
            thumbNail.setImageUrl(app.getIcon(), imageLoader);
            name.setText(app.getName());
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        appActions = new MenuActions(this);
        update_url = appActions.getAppPackageName();
        app_key = appActions.getAppLink();
        // The same preferences file the other screens open, named after the package name.
        prefs = getSharedPreferences(appActions.getAppPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The "" default makes a missing key count as empty, so a token is requested only while
        // none is stored.
        if(TextUtils.isEmpty(prefs.getString(ApiConstants.TOKEN_KEY, ""))) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            Log.d("devlog", "newToken received");
                            // Only a non-empty token is stored and committed.
                            if(!TextUtils.isEmpty(newToken) && newToken != null)
                            {
                                prefsEditor.putString(ApiConstants.TOKEN_KEY, newToken);
                                prefsEditor.commit();
                            }
                        }
                    });
        }

        // A missing key defaults to true, and this class never writes isFirstRun.
        boolean isFirstRun = prefs.getBoolean("isFirstRun", true);

        if(isFirstRun)
        {
            startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
            // finish removes this activity, so none of the views, the adapter or the request queue
            // below are set up on this path.
            finish();
        }
        else
        {
            appGrid = (GridView) findViewById(R.id.app_list);
            appLoader = (ProgressBar) findViewById(R.id.app_loader);
            startButton = (Button) findViewById(R.id.start);
            rateButton = (Button) findViewById(R.id.rate);

            prefsEditor = prefs.edit();
            requestQueue = Volley.newRequestQueue(this);
            // The adapter must exist before loadCachedApps, because the fetch callback calls
            // adapter.notifyDataSetChanged.
            adapter = new AppListAdapter(this, appList);
            appGrid.setAdapter(adapter);
            loadCachedApps();

            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // position indexes appList directly, because the adapter reads from that same
                    // list.
                    AppInfo appInfo = appList.get(position);
                    selectedPackage = appInfo.getPackageName();
                    appActions.openStorePage(selectedPackage);
                }
            });

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appActions.rateApp();
                }
            });
        }
    }
}
