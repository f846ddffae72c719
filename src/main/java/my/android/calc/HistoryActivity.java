/*
 * Lists stored calculation history records from the "history" table: one instance shows locked
 * records and one shows the rest, chosen by the intent action "locked". A tap goes through
 * onListItemClick to onItemClickAction. Depending on HistoryStore.clickAction, that asks the user
 * for a default action, shows a popup built by populateMenu, or hands the expression or result
 * back. A long press builds the same menu as a context menu, and both routes end in
 * onContextItemSelected. Results go back by writing "data", "res" and "edit" into the map received
 * as the "hash" extra and then finishing, while a "refresh" counter in that map lets each instance
 * notice reloads made by the other.
 */
package my.android.calc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;


import app.calc.HistoryDbHelper;
import app.calc.AppGlobals;
import app.calc.HistoryRowBinder;
import app.calc.HistoryDialogClickListener;
import app.calc.HistoryMenuItemListener;
import app.calc.CommentSaveListener;
import app.calc.DeleteRecordListener;
import app.calc.ClearTextListener;
import app.calc.HistoryStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import my.android.procalc.R;

public class HistoryActivity extends ListActivity {
	/**
	 * Indexed by mode: slot 0 holds the unlocked-history instance and slot 1 the locked one, so a
	 * host can route menu calls to the instance for its current tab.
	 */
	public static final HistoryActivity[] instances = new HistoryActivity[2];

	public ListView listView;
	public SimpleCursorAdapter adapter;
	/**
	 * One-based preselection for the click-action dialog; onItemClickAction sets it to 1, which
	 * selects list index 0.
	 */
	public int clickAction = 0;
	/**
	 * cursor backs the adapter for the activity's lifetime; selectedCursor is the row object
	 * returned for the last tapped position.
	 */
	public Cursor cursor, selectedCursor = null;
	/**
	 * Row index of the last tap; onContextItemSelected falls back to it when a menu item carries
	 * no context-menu info, as popup menu items do.
	 */
	public int position;
	public View selectedView = null;
	public HashMap sharedState;
	public boolean lockedMode = false;
	public boolean realtimeResultPanel = false;
	/**
	 * Value of the shared "refresh" counter as of this instance's last loadHistory; onResume
	 * reloads when the map holds a larger one.
	 */
	public int lastRefresh = 0;

	public static LightingColorFilter colorFilter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		// Any action other than "locked" selects the unlocked list.
		lockedMode = getIntent().getAction().equals("locked");
		instances[lockedMode ? 1 : 0] = this;

		// True only when the "realtime_result_panel" preference is "2", which is also the default
		// when it is unset; false when there are no shared preferences.
		realtimeResultPanel = AppGlobals.sharedPrefs != null && "2".equals(AppGlobals.sharedPrefs.getString("realtime_result_panel", "2"));

		final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);

		listView = getListView();
		listView.setOnCreateContextMenuListener(this);

		final Bundle bundle = getIntent().getExtras();
		// The map must already hold an Integer under "refresh", since loadHistory unboxes it
		// without a null check.
		sharedState = (HashMap)bundle.get("hash");
		loadHistory();
	}
	@Override
	public final void onDestroy() {
		if(cursor != null) cursor.close();
		super.onDestroy();
	}
	@Override
	public final void onListItemClick(ListView listView, View v, int position, long id) {
		selectedView = v;
		selectedCursor = (Cursor) listView.getItemAtPosition(position);
		this.position = position;
		onItemClickAction();
	}
	public final void onItemClickAction() {
		if(selectedView == null || selectedCursor == null) return;
		// the list's shared cursor moves as rows are drawn: back to the clicked row
		selectedCursor.moveToPosition(position);
		// Switches on the global HistoryStore setting, not the clickAction field: 0 asks which
		// action to use, 1 shows the action popup, 2 returns the expression and 3 returns the
		// result.
		switch(HistoryStore.clickAction) {
		case 0: //choose click action
			clickAction = 1;
			// The list choice and the Save button both go to HistoryDialogClickListener,
			// constructed with different codes (0 and 1) to tell them apart.
			new AlertDialog.Builder(this)
				.setTitle(R.string.title_history_click_action)
				.setPositiveButton(R.string.save, new HistoryDialogClickListener(this, 1))
	            .setSingleChoiceItems(R.array.entries_history_click_action, clickAction-1, new HistoryDialogClickListener(this, 0))
	            .show();
			break;
		case 1: //show actions
			try {
				final PopupMenu popupMenu = new PopupMenu(this, selectedView);
				populateMenu(popupMenu.getMenu(), selectedCursor);
				popupMenu.setOnMenuItemClickListener(new HistoryMenuItemListener(this));
				popupMenu.show();
			} catch(Exception e) {
				AppGlobals.showMessageAndVibrate(R.string.unexpected_problem);
				finish();
			}
			break;
		case 2:
			// stripTimePrefix drops everything up to the last ':' before handing the text back,
			// and "res" tells the receiver which field the text came from.
			sharedState.put("data", stripTimePrefix(selectedCursor.getString(selectedCursor.getColumnIndex("expression"))));
			sharedState.put("res", "expr");
			finish();
			break;
		case 3:
			sharedState.put("data", stripTimePrefix(selectedCursor.getString(selectedCursor.getColumnIndex("result"))));
			sharedState.put("res", "res");
			finish();
			break;
		}
	}
	/**
	 * Builds the actions for one record into either a popup menu or a context menu; the item ids
	 * are the cases handled in onContextItemSelected. The direct take items follow the
	 * click-action setting, so a fixed take-expression setting (2) offers only take result and
	 * vice versa, while the comment variants need a non-null comment column.
	 */
	static public void populateMenu(Menu menu, Cursor cursorItem) {
		switch(HistoryStore.clickAction) {
		case 0:
		case 1:
			menu.add(0, 2, 0, R.string.menuitem_take_expression);
			menu.add(0, 1, 0, R.string.menuitem_take_result);
			break;
		case 2:
			menu.add(0, 1, 0, R.string.menuitem_take_result);
			break;
		case 3:
			menu.add(0, 2, 0, R.string.menuitem_take_expression);
			break;
		}
		// the locked column holds "true" for locked records
		final boolean isLockedRecord = HistoryDbHelper.getColumnString(cursorItem, "locked").length() == 4;
		final boolean commentIsNull = cursorItem.isNull(cursorItem.getColumnIndex("comment"));

		// Submenus get id 0, which onContextItemSelected answers with false; the entries inside
		// carry the real ids.
		Menu subMenu = menu.addSubMenu(0, 0, 0, R.string.menuitem_copy);

		subMenu.add(0, 11, 0, R.string.menuitem_fully);
		if(!commentIsNull)
		subMenu.add(0, 12, 0, R.string.menuitem_fully_comment);
			// Ids 13 and 14 are added whatever the comment holds; only 12 and 15 in this submenu
			// depend on it.
			subMenu.add(0, 13, 0, R.string.menuitem_expr);
			subMenu.add(0, 14, 0, R.string.menuitem_result);
		if(!commentIsNull)
		subMenu.add(0, 15, 0, R.string.menuitem_comment);
		subMenu.add(0, 16, 0, R.string.menuitem_time);

		subMenu = menu.addSubMenu(0, 0, 0, R.string.menuitem_send);
		subMenu.add(0, 21, 0, R.string.menuitem_fully);
		if(!commentIsNull)
		subMenu.add(0, 22, 0, R.string.menuitem_fully_comment);
		subMenu.add(0, 23, 0, R.string.menuitem_result);
		if(!commentIsNull)
		subMenu.add(0, 24, 0, R.string.menuitem_result_comment);

		// Id 3 opens the comment dialog in both cases, with its label depending on the locked
		// state; id 5 exists only for locked records.
		menu.add(0, 3, 0, isLockedRecord ? R.string.menuitem_change_comment : R.string.menuitem_lock_n_comment);
		if(isLockedRecord)
			menu.add(0, 5, 0, R.string.menuitem_change_expression);
		menu.add(0, 4, 0, R.string.menuitem_delete);
	}
	/**
	 * Reparses a stored "yyyy-MM-dd HH:mm:ss" timestamp into the default-locale SimpleDateFormat
	 * pattern; text that fails to parse yields an empty string.
	 */
	public static String formatDate(String date, boolean shortToday) {
		String formatted = "";
		try {
			final Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			formatted = new SimpleDateFormat().format(parsed);
			// for today's records only the time part is shown
			if(shortToday && DateUtils.isToday(parsed.getTime()) && formatted.indexOf(' ') > 0) {
				// The text after the first space is taken as the time part and prefixed with the
				// localized "today" word.
				formatted = formatted.substring(formatted.indexOf(' ') + 1);
				return AppGlobals.getString(R.string.today) + " " + formatted;
			}
		} catch(ParseException e) {}
		return formatted;
	}
	/**
	 * Produces the one-line label used for dialog and menu titles. With preferComment and a
	 * comment present, the comment is shown. Otherwise the expression gets "=result" appended when
	 * the result is non-empty, with a line break first when the expression is 21 to 49 characters
	 * long. All spaces are then removed, so "2 + 2" with result "4" becomes "2+2=4".
	 */
	public static String formatExpression(Cursor cursorItem, boolean preferComment) {
		String text;
		if(preferComment && !cursorItem.isNull(cursorItem.getColumnIndex("comment"))) {
			text = HistoryDbHelper.getColumnString(cursorItem, "comment");
		} else {
			String expr = HistoryDbHelper.getColumnString(cursorItem, "expression");
			if(!cursorItem.isNull(cursorItem.getColumnIndex("result")) && HistoryDbHelper.getColumnString(cursorItem, "result").length() > 0) {
				if(expr.length() > 20 && expr.length() < 50) expr = expr.concat("\n");
				expr = expr + "=" + HistoryDbHelper.getColumnString(cursorItem, "result");
			}
			text = expr.replace(" ", "");
		}
		// Text longer than 100 characters is cut to its first 95 characters plus "...", giving 98
		// in total.
		return text.length() > 100 ? text.substring(0, 95) + "..." : text;
	}
	// keeps the part after the last ':' unless the text starts with "time:"
	public static String stripTimePrefix(String text) {
		// Example: "abc:def:5" gives "5", while "time:12:30" is returned unchanged.
		return text.contains(":") && !text.startsWith("time:") && text.indexOf(':') + 1 <= text.length()
				? text.substring(text.lastIndexOf(':') + 1) : text;
	}
	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		// Long-press context menus supply the adapter position; popup menu items do not, so the
		// position saved by onListItemClick is used.
		if(menuInfo != null) position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		final Object cursorAtPosition = listView.getItemAtPosition(position);
		switch (item.getItemId()) {
		case 1: //take result
			sharedState.put("data", stripTimePrefix(HistoryDbHelper.getColumnString(listView.getItemAtPosition(position), "result")));
			sharedState.put("res", "res");
			finish();
			return true;
		case 2: //take expression
		case 5: //edit expression
			// Only in the locked list does id 5 also store the row id from column 0 under "edit";
			// otherwise it acts exactly like take expression.
			if(item.getItemId() == 5 && lockedMode)
				sharedState.put("edit", ((Cursor)listView.getItemAtPosition(position)).getInt(0));
			sharedState.put("data", stripTimePrefix(HistoryDbHelper.getColumnString(listView.getItemAtPosition(position), "expression")));
			sharedState.put("res", "expr");
			finish();
			return true;
		case 3: //edit comment
			final Cursor cursor = (Cursor)cursorAtPosition;
			final int cursorID = cursor.getInt(0);
			final boolean locked = HistoryDbHelper.getColumnString(cursorAtPosition, "locked").length() == 4;
			final EditText commentEdit = new EditText(this);
			commentEdit.setGravity(Gravity.TOP);
			commentEdit.setMinLines(2);
			commentEdit.setMaxLines(5);
			commentEdit.setPadding(25, 25, 25, 25);
			commentEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			commentEdit.setHint("...");
			commentEdit.setText(HistoryDbHelper.getColumnString(cursorAtPosition, "comment"));
			commentEdit.requestFocus();
			
			// The message shows the expression and result rather than the comment; the save
			// listener gets the row id and whether the record is still unlocked.
			final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(commentEdit)
			.setTitle(R.string.comment)
			.setMessage(formatExpression(cursor, false))
			.setPositiveButton("OK", new CommentSaveListener(this, commentEdit, !locked, cursorID))
			.setNeutralButton(R.string.menuitem_clear, null)
			.setNegativeButton(R.string.cancel, null)
			.show();

			// The neutral button exists only after show(), and a listener set directly on its view
			// replaces the dialog's own click handling, which would dismiss the dialog.
			final View clearButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
			if(clearButton != null) {
				clearButton.setOnClickListener(new ClearTextListener(commentEdit));
			}

			final Window window = dialog.getWindow();
			// An empty comment forces the keyboard up; an existing comment only requests it.
			if(commentEdit.getText().length() == 0) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			return true;
			
		case 4: //delete
			// Unlocked records are deleted at once, the list is requeried and the activity may
			// close if nothing is left; locked records first need confirmation through
			// DeleteRecordListener.
			if(HistoryDbHelper.getColumnString(cursorAtPosition, "locked").length() != 4) {
				HistoryStore.delete(((Cursor)listView.getItemAtPosition(position)).getInt(0));
				loadHistory();
				AppGlobals.showMessage(R.string.record_deleted);
				finishIfEmpty();
			} else new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(formatExpression((Cursor)listView.getItemAtPosition(position), true))
			.setMessage(R.string.want_to_delete_record)
			.setPositiveButton(R.string.yes, new DeleteRecordListener(this, position))
			.setNegativeButton(R.string.no, null)
			.show();
			return true;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 21:
		case 22:
		case 23:
		case 24:
			String comment = "";
			// Cases 22, 24 and 12 fill comment and then fall through into 21, 23 and 11, so the
			// comment variants just prepend the comment and a line break to the plain text.
			switch(item.getItemId()) {
			case 22:
				comment = HistoryDbHelper.getColumnString(cursorAtPosition, "comment");
				comment = (comment != null ? comment + "\n" : "");
			case 21:
				final String expr = HistoryDbHelper.getColumnString(cursorAtPosition, "expression");
				final String result = HistoryDbHelper.getColumnString(cursorAtPosition, "result");
				final String fully = comment + expr + " = " + result;

				AppGlobals.shareText(fully + "\n");
				break;
			case 24:
				comment = HistoryDbHelper.getColumnString(cursorAtPosition, "comment") + "\n";
			case 23:
				AppGlobals.shareText(comment + HistoryDbHelper.getColumnString(cursorAtPosition, "result") + "\n");
				break;
			case 13:
				AppGlobals.getClipboard().setText(stripTimePrefix(HistoryDbHelper.getColumnString(cursorAtPosition, "expression")));
				AppGlobals.showMessage(R.string.notification_copied);
				break;
			case 14:
				AppGlobals.getClipboard().setText(stripTimePrefix(HistoryDbHelper.getColumnString(cursorAtPosition, "result")));
				AppGlobals.showMessage(R.string.notification_copied);
				break;
			case 12:
				comment = HistoryDbHelper.getColumnString(cursorAtPosition, "comment");
				comment = (comment != null ? comment + "\n" : "");
			case 11:
				AppGlobals.getClipboard().setText(comment
							+ HistoryDbHelper.getColumnString(cursorAtPosition, "expression")
							+ " = " + HistoryDbHelper.getColumnString(cursorAtPosition, "result"));
				AppGlobals.showMessage(R.string.notification_copied);
				break;
			case 15:
				AppGlobals.getClipboard().setText(HistoryDbHelper.getColumnString(cursorAtPosition, "comment"));
				AppGlobals.showMessage(R.string.notification_copied);
				break;
			case 16:
				// The time is copied in full date form, never shortened to "today".
				final String time = formatDate(HistoryDbHelper.getColumnString(cursorAtPosition, "updated_local"), false);
				AppGlobals.getClipboard().setText(time);
				AppGlobals.showMessage(R.string.notification_copied);
			}
			return true;
		default:
			return false;
		}
	}
	/**
	 * Bumps the shared counter and remembers the new value. Example: the history list loads
	 * (counter 1, lastRefresh 1), the locked list loads (2, 2), and a delete in the locked list
	 * makes it 3; when the history list resumes, 3 > 1, so it reloads.
	 */
	public final void loadHistory() {
		lastRefresh = ((Integer)sharedState.get("refresh")) + 1;
		sharedState.put("refresh", lastRefresh);

		if(cursor != null) {
			// An existing cursor is requeried in place, so the adapter keeps its binding and only
			// the title count is redone.
			cursor.requery();

			setTitle(String.format("%s (%d)", AppGlobals.getString(R.string.menuitem_history), adapter.getCount()));

			return;
		}

		// Locked records hold "true" in the locked column. Both queries add updated converted to
		// local time as updated_local and sort newest first, breaking ties by _id.
		if(lockedMode) {
			cursor = AppGlobals.getDatabase().query("history"
							, new String[] {"*", "datetime(updated, 'localtime') updated_local"}
							, "locked='true'", null, null, null, "updated DESC,_id DESC");
		} else {
			cursor = AppGlobals.getDatabase().query("history"
							, new String[] {"*", "datetime(updated, 'localtime') updated_local"}
							, "locked<>'true'", null, null, null, "updated DESC,_id DESC");
		}
		if(cursor == null) return;
		adapter =
			new SimpleCursorAdapter(this,
					R.layout.history_item,
					cursor,
					new String[] {"result", "expression", "updated_local", "locked", "comment"},
					new int[] {R.id.result, R.id.expression, R.id.updated, R.id.locked, R.id.comment});
		setTitle(String.format("%s (%d)", AppGlobals.getString(R.string.menuitem_history), adapter.getCount()));

		adapter.setViewBinder(new HistoryRowBinder(this, this));
		this.setListAdapter(adapter);
	}

	/**
	 * Closes the activity with a message when the history is empty, and returns whether it did.
	 */
	public final boolean finishIfEmpty() {
		if(HistoryStore.isEmpty()) {
			finish();
			AppGlobals.showMessage(R.string.historyisempty);
			return true;
		}
		return false;
	}
	@Override
	public final void onBackPressed() {
		finish();
	}
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloads only when another load has raised the shared counter past this instance's value.
		if(((Integer)sharedState.get("refresh")) > lastRefresh) loadHistory();
	}
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 0, R.string.menuitem_copy_list).setShortcut('2', 'y')
		.setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(0, 2, 0, R.string.menuitem_send_list).setShortcut('3', 's')
		.setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, 3, 0, R.string.menuitem_delete_all).setShortcut('5', 'c')
		.setIcon(android.R.drawable.ic_menu_delete);

		return true;
	}
	@Override
	public final void onCreateContextMenu(
			ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(formatExpression(
				(Cursor)listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position), true));
		populateMenu(menu, (Cursor)listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position));
	}
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// All three options entries are in group 0, so an empty list disables every one of them.
		menu.setGroupEnabled(0, adapter.getCount() > 0);
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Delete all asks first; HistoryDialogClickListener with code 2 handles the yes.
		case 3:
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.menuitem_delete_all)
			.setMessage(R.string.want_to_delete_all)
			.setPositiveButton(R.string.yes, new HistoryDialogClickListener(this, 2))
			.setNegativeButton(R.string.no, null)
			.show();
			return true;
		case 2:
		case 1:
			// Walks its own cursor rather than the adapter's and closes it in finally, including
			// on the early return for an empty result.
			Cursor listCursor = null;
			try {
				// Locked records are listed newest first; unlocked ones are listed oldest first by
				// starting at the last row and stepping back.
				if(lockedMode) {
					listCursor = AppGlobals.getDatabase().query("history"
							, new String[] {"*", "datetime(updated, 'localtime') updated_local"}
							, "locked='true'", null, null, null, "updated DESC,_id DESC");
					if(!listCursor.moveToFirst()) return true;
				} else {
					listCursor = AppGlobals.getDatabase().query("history"
							, new String[] {"*", "datetime(updated, 'localtime') updated_local"}
							, "locked<>'true'", null, null, null, "updated DESC,_id DESC");
					if(!listCursor.moveToLast()) return true;
				}
				StringBuilder sb = new StringBuilder();
				do {
					sb.append('\n');
					// Each record is a blank line, then the comment if present, then "expression =
					// result". In the comment, doubled line breaks are collapsed and " = " becomes
					// " `= ", so comment lines differ from record lines.
					if(!listCursor.isNull(listCursor.getColumnIndex("comment"))) sb.append(
							HistoryDbHelper.getColumnString(listCursor, "comment")
								.replaceAll("\n\n", "\n").replaceAll(" = ", " `= ")).append('\n');
					sb.append(HistoryDbHelper.getColumnString(listCursor, "expression"))
						.append(" = ")
						.append(HistoryDbHelper.getColumnString(listCursor, "result"))
						.append('\n');
				} while((lockedMode) ? listCursor.moveToNext() : listCursor.moveToPrevious());
				if(item.getItemId() == 1) {
					AppGlobals.getClipboard().setText(sb);
					AppGlobals.showMessage(R.string.notification_copied);
				} else {
					AppGlobals.shareText(sb.toString());
				}
			} finally {
				if(listCursor != null) listCursor.close();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
