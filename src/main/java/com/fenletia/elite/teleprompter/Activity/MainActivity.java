/*
 * Hosts the app's main pages in one container and sends the script actions from them to the
 * recording screens, the floating prompter and the editor. openPage builds the fragment for a
 * drawer item, replaces the container and resets the toolbar actions; showDelete and hideExport
 * are the flags onCreateOptionsMenu reads each time the menu is invalidated. The delete and export
 * actions and the back key's selection clearing all act on the HomeFragment currently in the
 * container. The recording screens get the script through putScript's CameraUtil extras, which
 * PrompterActivity reads back.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Service.FloatingViewService;
import com.fenletia.elite.teleprompter.Util.CameraUtil;
import com.fenletia.elite.teleprompter.ui.VideoListFragment;
import com.fenletia.elite.teleprompter.ui.gallery.PurchaseFragment;
import com.fenletia.elite.teleprompter.ui.home.HomeFragment;
import com.fenletia.elite.teleprompter.ui.slideshow.SlideshowFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Main screen: a toolbar with the shared heading, a drawer that swaps Home, Video list, Purchase
 * and FAQ in one container, and the fab that adds a script. The fragments set the heading and the
 * fab themselves.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static handles reassigned on each onCreate; the heading text and the fab are left to the
     * page being shown.
     */
    public static TextView toolbarHeading;
    public static FloatingActionButton fab;

    Toolbar toolbar;
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Read by onCreateOptionsMenu; changed through showDeleteIcon, hideExportIcon and openPage,
     * each of which is followed by a menu redraw.
     */
    boolean showDelete = false;
    boolean hideExport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarHeading = findViewById(R.id.toolbar_heading);
        fab = findViewById(R.id.fab);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The same string serves as both the open and the close description; syncState after
        // adding the listener draws the icon for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_home, R.string.menu_home);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Script_Edit.class));
            }
        });

        // On recreation the fragment manager restores the page that was shown, so a page is added
        // only on a fresh start; the PURCHASE extra opens the purchase page instead of Home.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("PURCHASE", false)) {
                openPage(R.id.nav_gallery);
            } else {
                openPage(R.id.nav_home);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        openPage(item.getItemId());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openPage(int itemId) {
        Fragment fragment;
        // Any id without its own case, nav_home included, opens Home.
        switch (itemId) {
            case R.id.nav_video:
                fragment = new VideoListFragment();
                break;
            case R.id.nav_gallery:
                fragment = new PurchaseFragment();
                break;
            case R.id.nav_slideshow:
                fragment = new SlideshowFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        navigationView.setCheckedItem(itemId);
        // A new page starts with no selection; the cleared flag reaches the menu through the
        // redraw in hideExportIcon below.
        showDelete = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        // Runs the replace now, so the new fragment is already in the container when the menu and
        // getHomeFragment next look at it.
        getSupportFragmentManager().executePendingTransactions();
        // The export action belongs to Home only: it shows again with it.
        hideExportIcon(!(fragment instanceof HomeFragment));
    }

    private HomeFragment getHomeFragment() {
        // Returns the fragment in the container as Home; the export action that calls it is
        // visible only while Home is shown.
        return (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        // Runs again after each invalidateOptionsMenu, so these two lines apply the current flags
        // every time.
        menu.findItem(R.id.action_delete).setVisible(showDelete);
        menu.findItem(R.id.action_export).setVisible(!hideExport);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            getHomeFragment().deleteSeleted();
            return true;
        } else if (item.getItemId() == R.id.action_export) {
            getHomeFragment().openExport(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The editor receives the id as the SCRIPTID extra; the fab opens it without one.
     */
    public void editScript(String scriptId) {
        Intent intent = new Intent(MainActivity.this, Script_Edit.class);
        intent.putExtra("SCRIPTID", scriptId);
        startActivity(intent);
    }

    public void showDeleteIcon(boolean show) {
        showDelete = show;
        invalidateOptionsMenu();
    }

    public void hideExportIcon(boolean hide) {
        hideExport = hide;
        invalidateOptionsMenu();
    }

    /**
     * Starts the floating prompter with the script when the app may draw over other apps;
     * otherwise opens the system screen that grants it.
     */
    public void checkStoragePermission(String content) {
        // Below Android 6.0 drawing over other apps needs no runtime grant, so the service starts
        // at once; after a grant on the system screen, the service starts only on a later call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(MainActivity.this, FloatingViewService.class);
            intent.putExtra("SCRIPT_CONTENT", content);
            startService(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    public void startCamera(String content, int id, String heading) {
        Intent intent = new Intent(MainActivity.this, CameraActivity_2.class);
        putScript(intent, content, id, heading);
        startActivity(intent);
    }

    public void startAudioRecorder(String content, int id, String heading) {
        Intent intent = new Intent(MainActivity.this, AudioRecorderActivity.class);
        putScript(intent, content, id, heading);
        startActivity(intent);
    }

    /**
     * PrompterActivity reads the content back under KEY_SCRIPT_NAME as the text to scroll.
     */
    private void putScript(Intent intent, String content, int id, String heading) {
        intent.putExtra(CameraUtil.KEY_SCRIPT_NAME, content);
        intent.putExtra(CameraUtil.KEY_ID, id);
        intent.putExtra(CameraUtil.SCRIPT_HEADNIG, heading);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then an active selection is cleared, and
        // only after that does back leave the page.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (showDelete) {
            getHomeFragment().removeSelection();
            return;
        }
        // super is never called here, so back opens MoreAppActivity instead of finishing this
        // screen.
        startActivity(new Intent(MainActivity.this, MoreAppActivity.class));
    }
}
