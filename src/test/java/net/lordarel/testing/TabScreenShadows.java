/*
 * Host, Spec, Tabs and Group have no methods, so they override Robolectric's shadows of those
 * classes and the framework's own code runs. Children takes over LocalActivityManager: it keeps
 * each tab's activity controller by id, with the parent's resumed state and the set of ids already
 * started, and moves the current child through create, start, resume, pause, stop and destroy as
 * the host dispatches these.
 */
package net.lordarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost show no tab content. With
 * these the real classes run, and a tab's activity is started as LocalActivityManager starts it, as
 * a child of the tab screen (getParent()) following its lifecycle, here through Robolectric.
 * AppTestBase uses them all: {@code @Config(shadows = { TabScreenShadows.Host.class,
 * TabScreenShadows.Spec.class, TabScreenShadows.Tabs.class, TabScreenShadows.Group.class,
 * TabScreenShadows.Children.class })}. Under them Shadows.shadowOf(TabActivity) fails on its cast:
 * take a tab screen's shadow as an Activity's, shadowOf((Activity) screen).
 */
public final class TabScreenShadows {

	private TabScreenShadows() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {

		/**
		 * Given to every child as its getParent().
		 */
		private Activity parent;
		/**
		 * Insertion order, so removeAllActivities destroys children in the order they were first
		 * started.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Ids whose child has been through start and postCreate; pause and stop are only sent to
		 * these.
		 */
		private final Set<String> started = new HashSet<String>();
		private String currentId;
		/**
		 * True between the host's dispatchResume and dispatchPause.
		 */
		private boolean resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> child = children.get(id);
			// First use of an id: the class comes from the intent's component
			// (ClassNotFoundException if absent) and the child is only created; later calls with
			// the same id reuse it and ignore the new intent.
			if (child == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				child = Robolectric.buildActivity(type, intent);
				shadowOf(child.get()).setParent(parent);
				children.put(id, child);
				child.create();
			}
			// Switching tabs while the host is resumed pauses the old child; it is not stopped.
			if (currentId != null && !currentId.equals(id) && started.contains(currentId) && resumed)
				children.get(currentId).pause();
			currentId = id;
			// Before the host resumes, the child stays created; dispatchResume resumes the current
			// one later.
			if (resumed)
				resume(id);
			return child.get().getWindow();
		}

		private void resume(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			// add is true only the first time, so for example a tab left and returned to is only
			// resumed again, without a second start.
			if (started.add(id))
				child.start().postCreate(null);
			child.resume();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// No child state is saved.
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (currentId != null)
				resume(currentId);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (currentId != null && started.contains(currentId))
				children.get(currentId).pause();
		}

		@Implementation
		protected void dispatchStop() {
			// Stops every started child, the paused ones as well as the current one.
			for (String id : started)
				children.get(id).stop();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			removeAllActivities();
		}

		@Implementation
		protected void removeAllActivities() {
			for (ActivityController<? extends Activity> child : children.values())
				child.destroy();
			children.clear();
			started.clear();
			currentId = null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> child = children.remove(id);
			// An id with no child gives null and changes nothing.
			if (child == null)
				return null;
			started.remove(id);
			// Removing the current child leaves no current tab.
			if (id.equals(currentId))
				currentId = null;
			child.destroy();
			return child.get().getWindow();
		}
	}
}
