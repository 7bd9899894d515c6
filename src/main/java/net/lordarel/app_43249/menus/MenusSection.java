/*
 * Lists the items of one menu section, named by the guid extra that MenusListAdapter sends.
 * onCreate sets up the list and a context menu, then getSectionItems requests the section.
 * onDataReady stores the MenusSectionModel and posts itemsReady, which copies its rows into items
 * and the adapter and hides the progress view. The error runnable only hides the progress view.
 * The context menu reads the guid and name of the pressed row from items.
 */
package net.lordarel.app_43249.menus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

public class MenusSection extends AbstractListActivityII {

	public static final String TAG = MenusSection.class.getName();

	/**
	 * Starts empty and is replaced by the loaded rows; the context menu indexes it by adapter
	 * position.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private MenusSectionModel itemDataModel;

	/* ui elements */
	private MenusSectionListAdapter listAdapter;
	private RelativeLayout progress;

	private String sectionId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		sectionId = extras.getString(IntentExtras.get("guid"));

		// get reference to the ui elements defined in resources
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new MenusSectionListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		
		registerForContextMenu(lv);
		// Turns on the inherited context-menu handling and names the detail controller and comment
		// category it uses.
		this.contextMenuEnabled = true;
		detailController = "MenusDetailViewController";
		commentType = "menus";

		getSectionItems();

	}

	private void getSectionItems() {
		progress.setVisibility(View.VISIBLE);
		super.serviceUrl = confMan.getMenusUrl(Menus.ACTION_SECTION, sectionId);
		DataAccess.newInstance().getData(serviceUrl, "MenusSection", this);
	}

	private Runnable itemsReady = new Runnable() {
		public void run() {
			items = itemDataModel.getData();
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		// Create Model
		itemDataModel = (MenusSectionModel) data;
		handler.post(itemsReady);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// No header view is added to this list, so the menu position is the index in items
		// directly.
		DataRow currentRow = items.get(info.position);
		String currentGuid = currentRow.getValue(MenusItemModel.GUID);
		String currentTitle = currentRow.getValue(MenusItemModel.NAME);
		contextItemAction(item, currentGuid, currentTitle);
		// Returning false lets normal menu processing continue after contextItemAction.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG);
	}

}
