/*
 * Shows the settings screen from the pref_settings XML, with an up arrow that closes it. Tapping
 * the ThemecColor preference opens a dialog listing colour names. The tapped row index picks the
 * value at the same position in COLORS, which is then written through SettingsStore under the same
 * ThemecColor key.
 */
package com.k99k5.aurora;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.k99k5.aurora.util.SettingsStore;

public class SettingsActivity extends AppCompatPreferenceActivity {

    // Same order as R.array.pref_color_entries; the first is the default theme colour.
    static final int[] COLORS = {0xff3f51b5, 0xff009688, 0xfff44336, 0xff4caf50, 0xff212121};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
        getSupportActionBar2().setDisplayHomeAsUpEnabled(true);
        // The key looked up here must match the key written in the dialog. Returning true marks
        // the click as handled, so the preference's own click handling does not run.
        findPreference("ThemecColor").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.pref_theme_color)
                        .setItems(R.array.pref_color_entries, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // i is the tapped row of pref_color_entries, so that array and
                                // COLORS must list the same colours in the same order. A sixth row
                                // would index past the five-element array.
                                new SettingsStore(SettingsActivity.this).putInt("ThemecColor", COLORS[i]);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar reports android.R.id.home. Finishing here returns to the
        // screen below, and every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
