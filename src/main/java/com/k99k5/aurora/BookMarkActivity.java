/*
 * Shows the stored bookmarks in a list, adds new ones through a two-field dialog, edits or deletes
 * them from a long-press menu, and returns a tapped URL to the caller. Rows are read once per
 * onCreate from the DAO into maps keyed "title" and "text" that feed a SimpleAdapter. Each insert,
 * update or delete writes through the same DAO and then calls recreate, so the next onCreate
 * rebuilds the list from the database. The database helper opened in onCreate is closed in
 * onDestroy.
 */
package com.k99k5.aurora;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.k99k5.aurora.dao.Item_BookmarkDao;
import com.k99k5.aurora.dao.SchemaManager;
import com.k99k5.aurora.model.HistoryEntry;
import com.k99k5.aurora.util.SettingsStore;
import com.k99k5.aurora.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMarkActivity extends AppCompatActivity {
    /**
     * Kept in a field so that onDestroy can close the database opened in onCreate.
     */
    SchemaManager.UpgradeOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These calls only work after setSupportActionBar above, which makes the toolbar the
        // support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final ListView lv = (ListView) findViewById(R.id.listView);

        // This opens bookmark.db for writing on every onCreate, and onDestroy closes it.
        helper = new SchemaManager.UpgradeOpenHelper(this, "bookmark.db", null);
        // Every listener below captures this dao, so all reads and writes on this screen go
        // through one session on the writable database.
        final Item_BookmarkDao dao = new SchemaManager(helper.getWritableDb()).createSession().getBookmarkDao();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText et = new EditText(BookMarkActivity.this);
                final EditText et2 = new EditText(BookMarkActivity.this);
                LinearLayout ll = new LinearLayout(BookMarkActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lllp.setMargins(UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 24.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F));
                // The title field gets its own copy of the params, so the margin change on lllp
                // below only affects the address field: title 20,24,20,20 dp, address 20,20,20,16
                // dp (left, top, right, bottom).
                ll.addView(et, new LinearLayout.LayoutParams(lllp));
                lllp.setMargins(UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 16.0F));
                ll.addView(et2, lllp);
                et.setHint(R.string.title);
                et2.setHint(R.string.address);
                new AlertDialog.Builder(BookMarkActivity.this).setTitle(R.string.add_bookmark).setView(ll).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stores the two texts exactly as typed; no check is made for empty title
                        // or address.
                        dao.insert(new HistoryEntry(null, et.getText().toString(), et2.getText().toString()));
                        // The adapter is never changed in place; recreate reruns onCreate, which
                        // reloads every row from the database.
                        recreate();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });

        List<HistoryEntry> entries = dao.loadAll();
        // Row order matches adapter positions, which the long-press and tap handlers use as
        // indexes; the "title" and "text" keys must match the from-array of the adapter.
        final List<Map<String, Object>> rows = new ArrayList<>();
        for (HistoryEntry he : entries) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", he.getTitle());
            map.put("text", he.getUrl());
            rows.add(map);
        }

        lv.setAdapter(new SimpleAdapter(this, rows, R.layout.bookmark_list_layout, new String[]{"title", "text"}, new int[]{R.id.list_title, R.id.list_text}));

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupMenu pop = new PopupMenu(BookMarkActivity.this, view);
                // Item ids 0 and 1 pick the edit and delete branches in the switch below.
                pop.getMenu().add(0, 0, 0, BookMarkActivity.this.getString(R.string.edit));
                pop.getMenu().add(0, 1, 0, BookMarkActivity.this.getString(R.string.delete));
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    List<HistoryEntry> be = null;

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Finds the entity behind the row by equal title and URL, and does so on
                        // each menu click; when several bookmarks share both values, the first
                        // result is the one edited or deleted.
                        be = dao.queryBuilder().where(Item_BookmarkDao.Properties.title.eq(
                                rows.get(position).get("title")), Item_BookmarkDao.Properties.url.eq(rows.get(position).get("text"))).list();
                        switch (item.getItemId()) {
                            case 0:
                                final EditText et = new EditText(BookMarkActivity.this);
                                final EditText et2 = new EditText(BookMarkActivity.this);
                                LinearLayout ll = new LinearLayout(BookMarkActivity.this);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                lllp.setMargins(UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 24.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F));
                                ll.addView(et, new LinearLayout.LayoutParams(lllp));
                                lllp.setMargins(UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 20.0F), UiUtils.dpToPx(BookMarkActivity.this, 16.0F));
                                ll.addView(et2, lllp);
                                // Relies on the query above having returned at least one entity,
                                // which holds while the table matches the loaded rows.
                                et.setText(be.get(0).getTitle());
                                et.setHint(R.string.title);
                                et2.setText(be.get(0).getUrl());
                                et2.setHint(R.string.address);
                                new AlertDialog.Builder(BookMarkActivity.this).setTitle(R.string.edit).setView(ll).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        be.get(0).setTitle(et.getText().toString());
                                        be.get(0).setUrl(et2.getText().toString());
                                        // Writes the changed title and URL back to the entity that
                                        // was found, then recreate reloads the list.
                                        dao.update(be.get(0));
                                        recreate();
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                                break;
                            case 1:
                                dao.delete(be.get(0));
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

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A launch with no action counts as a request for a URL: the tapped row's "text"
                // value is returned as the "url" extra with RESULT_OK. A launch that carries an
                // action only closes the list.
                if (getIntent().getAction() == null) {
                    BookMarkActivity.this.setResult(RESULT_OK, new Intent().putExtra("url", rows.get(position).get("text").toString()));
                    // Giving the intent the action "OK" keeps a later tap from setting the result
                    // again.
                    BookMarkActivity.this.setIntent(new Intent().setAction("OK"));
                }
                BookMarkActivity.this.finish();
            }
        });

        // The theme colour is read from the "ThemecColor" key, which must match the key used where
        // the colour is stored. The default theme colour is used when nothing is stored.
        UiUtils.applyThemeColor(this, new SettingsStore(this).getInt("ThemecColor", SettingsActivity.COLORS[0]));

    }

    @Override
    protected void onDestroy() {
        if (getIntent() != null) {
            this.setResult(RESULT_CANCELED);
        }
        // Closes the database opened in onCreate; the captured dao must not be used after this.
        helper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
