/*
 * Holds an option's parts until it is added to the menu. Each constructor sets exactly one of
 * iconResId and icon, so the other keeps its default of 0 or null and a reader must check both.
 * The view and the menuItem start as null and are filled in later through their setters.
 */
package net.lordarel.models;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

import net.lordarel.useractions.MoroActionListener;

/**
 * An action bar option before it is added to the menu (see helpers/MenuHelper): a title, an icon
 * given as a drawable resource id or a drawable, the listener of its clicks and optionally a view
 * to show instead. The MenuItem is set once the option is in the menu.
 */
public class MoroMenuItem {

	private String title;
	private int iconResId;
	private Drawable icon;
	private MoroActionListener listener;
	private View view;
	/**
	 * Stays null until setMenuItem is called, so code that runs before the option is in the menu
	 * must expect null.
	 */
	private MenuItem menuItem;

	public MoroMenuItem(String title, int iconResId, MoroActionListener listener) {
		this.title = title;
		this.iconResId = iconResId;
		this.listener = listener;
	}

	public MoroMenuItem(String title, Drawable icon, MoroActionListener listener) {
		this.title = title;
		this.icon = icon;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 0 when the icon is given as a drawable.
	 */
	public int getIconResId() {
		return iconResId;
	}

	/**
	 * null when the icon is given as a resource id.
	 */
	public Drawable getIcon() {
		return icon;
	}

	public MoroActionListener getListener() {
		return listener;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}
}
