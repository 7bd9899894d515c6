/*
 * Looks up integer resource ids by name through reflection on a generated resource class, reading
 * static fields of its nested id, layout, raw and drawable classes. The constructor resolves those
 * four nested classes once. Each getter then finds the named field, caches the Field per kind in a
 * Hashtable and reads its static int value. Every lookup failure is logged and turned into 0,
 * which confirmResourcesExist treats as absent.
 */
package com.cyberen.sdk.ui.internal;

import com.cyberen.sdk.core.internal.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

public class SonicResources {
    private static final String TAG = "SonicResources";
    private Class<?> mResourceClazz;
    private Class<?> mIdClazz;
    private Class<?> mLayoutClazz;
    private Class<?> mRawClazz;
    private Class<?> mDrawableClazz;
    /**
     * Per-kind caches of resolved Field objects keyed by resource name; only successful lookups
     * are stored, so a missing name is resolved again on every call.
     */
    private Hashtable<String, Field> mFieldIdMap = new Hashtable<String, Field>();
    private Hashtable<String, Field> mFieldLayoutMap = new Hashtable<String, Field>();
    private Hashtable<String, Field> mFieldDrawableMap = new Hashtable<String, Field>();
    private Hashtable<String, Field> mFieldRawMap = new Hashtable<String, Field>();

    public SonicResources(Class<?> clazz) {
	mResourceClazz = clazz;
	// Each nested class is resolved in its own try, so a missing kind leaves only that class null;
	// lookups of that kind then fail inside their own try and return 0.
	try {
	    mIdClazz = Class.forName(mResourceClazz.getName() + "$id");
	} catch (Exception e) {
	    Log.e(TAG, "Failed to get ID class", e);
	}
	try {
	    mLayoutClazz = Class.forName(mResourceClazz.getName() + "$layout");
	} catch (Exception e) {
	    Log.e(TAG, "Failed to get LAYOUT class", e);
	}
	try {
	    mRawClazz = Class.forName(mResourceClazz.getName() + "$raw");
	} catch (Exception e) {
	    Log.e(TAG, "Failed to get RAW class", e);
	}
	try {
	    mDrawableClazz = Class.forName(mResourceClazz.getName() + "$drawable");
	} catch (Exception e) {
	    Log.e(TAG, "Failed to get DRAWABLE class", e);
	}
    }

    public void confirmResourcesExist(String... resources) {
	ArrayList<String> missingResources = new ArrayList<String>();
	for (String resource : resources) {
	    // A name counts as present if any of the four kinds yields a nonzero value, so a name that
	    // exists only as a layout passes.
	    if (getResourceId(resource) == 0
		    && getResourceLayout(resource) == 0
		    && getResourceDrawable(resource) == 0
		    && getResourceRaw(resource) == 0) {
		missingResources.add(resource);
		Log.e(TAG, "Unable to find required resource: " + resource);
	    }
	}

	// All missing names are gathered first and reported in one exception, for example "a, b" when
	// two are absent.
	if (missingResources.size() > 0) {
	    StringBuffer sb = new StringBuffer();
	    for (String resource : missingResources) {
		if (sb.length() > 0) {
		    sb.append(", ");
		}
		sb.append(resource);
	    }

	    throw new RuntimeException("Required resource IDs do not exist: " + sb);
	}
    }

    public int getResourceDrawable(String name) {
	int resId = 0;
	try {
	    // look up the cached field first, then resolve it by reflection
	    Field idField = mFieldDrawableMap.get(name);
	    // Double-checked lookup: the unlocked get is the fast path, and the second get under the
	    // lock makes a thread that waited reuse the field another thread just cached.
	    if (idField == null) {
		synchronized (this) {
		    idField = mFieldDrawableMap.get(name);
		    if (idField == null) {
			// getDeclaredField throws NoSuchFieldException for an unknown name rather than
			// returning null, and the outer catch turns that into 0.
			idField = mDrawableClazz.getDeclaredField(name);

			if (idField != null) {
			    mFieldDrawableMap.put(name, idField);
			}
		    }
		}
	    }

	    // Passing null reads the field as a static field; its int value is the resource id
	    // returned.
	    resId = idField.getInt(null);
	    Log.v(TAG, "ResourceDrawable - " + name + ", value - " + resId);
	} catch (Exception e) {
	    Log.e(TAG, "No resource drawable: " + name);
	}

	return resId;
    }

    public int getResourceId(String name) {
	int resId = 0;
	try {
	    // look up the cached field first, then resolve it by reflection
	    Field idField = mFieldIdMap.get(name);
	    if (idField == null) {
		synchronized (this) {
		    idField = mFieldIdMap.get(name);
		    if (idField == null) {
			idField = mIdClazz.getDeclaredField(name);

			if (idField != null) {
			    mFieldIdMap.put(name, idField);
			}
		    }
		}
	    }

	    resId = idField.getInt(null);
	    Log.v(TAG, "ResourceId - " + name + ", value - " + resId);
	} catch (Exception e) {
	    Log.e(TAG, "No resource id: " + name);
	}

	return resId;
    }

    /**
     * Same cached reflective lookup as getResourceDrawable, against the layout class.
     */
    public int getResourceLayout(String name) {
	int resId = 0;
	try {
	    Field idField = mFieldLayoutMap.get(name);
	    if (idField == null) {
		synchronized (this) {
		    idField = mFieldLayoutMap.get(name);
		    if (idField == null) {
			idField = mLayoutClazz.getDeclaredField(name);

			if (idField != null) {
			    mFieldLayoutMap.put(name, idField);
			}
		    }
		}
	    }

	    resId = idField.getInt(null);
	    Log.v(TAG, "ResourceLayout - " + name + ", value - " + resId);
	} catch (Exception e) {
	    Log.e(TAG, "No resource layout: " + name);
	}

	return resId;
    }

    /**
     * Same cached reflective lookup as getResourceDrawable, against the raw class.
     */
    public int getResourceRaw(String name) {
	int resId = 0;
	try {
	    Field idField = mFieldRawMap.get(name);
	    if (idField == null) {
		synchronized (this) {
		    idField = mFieldRawMap.get(name);
		    if (idField == null) {
			idField = mRawClazz.getDeclaredField(name);

			if (idField != null) {
			    mFieldRawMap.put(name, idField);
			}
		    }
		}
	    }

	    resId = idField.getInt(null);
	    Log.v(TAG, "ResourceRaw - " + name + ", value - " + resId);
	} catch (Exception e) {
	    Log.e(TAG, "No resource raw: " + name);
	}

	return resId;
    }
}
