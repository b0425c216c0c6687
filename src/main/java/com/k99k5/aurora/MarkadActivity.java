/*
 * Lists the stored markad entries, each a domain with a value, from markad.db and lets the user
 * edit or delete them from a long-press menu. There is no way to add an entry on this screen. Rows
 * are loaded once per onCreate into "title"/"text" maps for a SimpleAdapter that reuses the
 * bookmark row layout. After an update or delete, recreate reruns onCreate, which reloads the
 * list. The helper opened in onCreate is closed in onDestroy.
 */
package com.k99k5.aurora;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.k99k5.aurora.dao.Item_MarkadDao;
import com.k99k5.aurora.dao.SchemaManager;
import com.k99k5.aurora.util.SettingsStore;
import com.k99k5.aurora.util.UiUtils;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkadActivity extends AppCompatActivity {
    /**
     * Kept so that onDestroy can close the database opened in onCreate.
     */
    SchemaManager.UpgradeOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markad);

        // No toolbar is set here, so these calls rely on the activity theme to supply the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final ListView lv = (ListView) findViewById(R.id.listView);
        // This opens markad.db for writing on every onCreate, and onDestroy closes it.
        helper = new SchemaManager.UpgradeOpenHelper(this, "markad.db", null);
        // The long-press handlers capture this dao, so every edit and delete uses this one
        // session.
        final Item_MarkadDao dao = new SchemaManager(helper.getWritableDb()).createSession().getMarkadDao();

        List<MarkadEntity> entries = dao.loadAll();
        final List<Map<String, Object>> rows = new ArrayList<>();
        for (MarkadEntity me : entries) {
            Map<String, Object> map = new HashMap<>();
            // The domain goes under "title" and the value under "text", so one row layout serves
            // both bookmarks and these entries.
            map.put("title", me.getDomain());
            map.put("text", me.getValue());
            rows.add(map);
        }

        lv.setAdapter(new SimpleAdapter(this, rows, R.layout.bookmark_list_layout, new String[]{"title", "text"}, new int[]{R.id.list_title, R.id.list_text}));

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupMenu pop = new PopupMenu(MarkadActivity.this, view);
                pop.getMenu().add(0, 0, 0, MarkadActivity.this.getString(R.string.edit));
                pop.getMenu().add(0, 1, 0, MarkadActivity.this.getString(R.string.delete));
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    List<MarkadEntity> me = null;

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Finds the entity by equal domain and value on each menu click; if two
                        // entries match both, only the first returned is changed.
                        me = dao.queryBuilder().where(Item_MarkadDao.Properties.domain.eq(
                                rows.get(position).get("title")), Item_MarkadDao.Properties.value.eq(rows.get(position).get("text"))).list();
                        switch (item.getItemId()) {
                            case 0:
                                final EditText et = new EditText(MarkadActivity.this);
                                final EditText et2 = new EditText(MarkadActivity.this);
                                LinearLayout ll = new LinearLayout(MarkadActivity.this);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                lllp.setMargins(UiUtils.dpToPx(MarkadActivity.this, 20.0F), UiUtils.dpToPx(MarkadActivity.this, 24.0F), UiUtils.dpToPx(MarkadActivity.this, 20.0F), UiUtils.dpToPx(MarkadActivity.this, 20.0F));
                                // Copying the params gives the domain field margins of 20,24,20,20
                                // dp, while the value field keeps the later 20,20,20,16 dp.
                                ll.addView(et, new LinearLayout.LayoutParams(lllp));
                                lllp.setMargins(UiUtils.dpToPx(MarkadActivity.this, 20.0F), UiUtils.dpToPx(MarkadActivity.this, 20.0F), UiUtils.dpToPx(MarkadActivity.this, 20.0F), UiUtils.dpToPx(MarkadActivity.this, 16.0F));
                                ll.addView(et2, lllp);
                                // Relies on the lookup above having found at least one entity for
                                // the long-pressed row.
                                et.setText(me.get(0).getDomain());
                                et.setHint(R.string.domain);
                                et2.setText(me.get(0).getValue());
                                et2.setHint(R.string.mark_ad_sign);
                                new AlertDialog.Builder(MarkadActivity.this).setTitle(R.string.edit).setView(ll).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        me.get(0).setDomain(et.getText().toString());
                                        me.get(0).setValue(et2.getText().toString());
                                        // Saves the edited domain and value on the entity that was
                                        // found; the list is refreshed only by the recreate that
                                        // follows.
                                        dao.update(me.get(0));
                                        recreate();
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                                break;
                            case 1:
                                // Removes the matched entity and rebuilds the screen so that the
                                // row disappears.
                                dao.delete(me.get(0));
                                recreate();
                                break;
                        }
                        return true;
                    }
                });
                pop.show();
                return true;
            }
        });

        // Reads the same "ThemecColor" key as the bookmark screen, so both screens show the same
        // stored colour.
        UiUtils.applyThemeColor(this, new SettingsStore(this).getInt("ThemecColor", SettingsActivity.COLORS[0]));

    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        helper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
